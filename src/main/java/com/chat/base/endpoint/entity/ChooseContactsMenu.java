package com.chat.base.endpoint.entity;

import com.xinbida.wukongim.entity.WKChannel;

import java.util.List;

/**
 * Asks the main screens' module (endpoint "choose_contacts") to let the user pick friends: at most
 * maxCount, starting from the selected ones (which canDeselect lets the user uncheck); with
 * singleChoice the first pick is the answer.
 */
public class ChooseContactsMenu {
    public final int maxCount;
    public final boolean canDeselect;
    public final boolean singleChoice;
    /**
     * The pre-checked channels. The list is stored as passed, not copied, so later changes by the
     * caller show through.
     */
    public final List<WKChannel> selected;
    public final IChooseBack chooseBack;

    public ChooseContactsMenu(int maxCount, boolean canDeselect, boolean singleChoice,
                              List<WKChannel> selected, IChooseBack chooseBack) {
        this.maxCount = maxCount;
        this.canDeselect = canDeselect;
        this.singleChoice = singleChoice;
        this.selected = selected;
        this.chooseBack = chooseBack;
    }

    public interface IChooseBack {
        void onBack(List<WKChannel> channels);
    }
}
