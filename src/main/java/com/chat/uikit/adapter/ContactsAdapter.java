package com.chat.uikit.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.views.sidebar.QuickSideBarTipsView;
import com.chat.base.views.sidebar.QuickSideBarView;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ItemGroupContactBinding;
import com.xinbida.wukongim.entity.WKChannel;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Friend rows sorted by the side index's letters (A to Z, then #); the first row of a letter shows it
 * as a section title.
 */
public class ContactsAdapter extends BaseQuickAdapter<WKChannel, BaseViewHolder> {
    public ContactsAdapter() {
        super(R.layout.item_group_contact);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, WKChannel item) {
        ItemGroupContactBinding binding = ItemGroupContactBinding.bind(holder.itemView);
        String letter = letter(item);
        // A row not found gives -1 and is treated as the first of its letter.
        int position = getItemPosition(item);
        // The title shows only when the row above has a different letter, so the data must be
        // ordered as sort() returns it.
        boolean first = position <= 0 || !letter.equals(letter(getData().get(position - 1)));
        binding.sectionLayout.setVisibility(first ? View.VISIBLE : View.GONE);
        binding.sectionTitleTv.setText(letter);
        binding.nameTv.setText(ChatConversationAdapter.displayName(item, item.channelID));
        binding.avatarView.showAvatar(item.channelID, item.channelType);
    }

    /** The first row under the letter, or -1. */
    public int positionOf(String letter) {
        for (int i = 0; i < getData().size(); i++) {
            if (letter.equals(letter(getData().get(i)))) return i;
        }
        return -1;
    }

    /** The side index scrolls the list to the first row of the letter touched, shown large in the tips view meanwhile. */
    public void attachSideBar(QuickSideBarView sideBar, QuickSideBarTipsView tipsView, RecyclerView recyclerView) {
        sideBar.setOnQuickSideBarTouchListener(new QuickSideBarView.OnQuickSideBarTouchListener() {
            @Override
            public void onLetterChanged(String letter) {
                tipsView.setText(letter);
                int position = positionOf(letter);
                // A letter with no friends leaves the list where it is. The cast below requires a
                // LinearLayoutManager.
                if (position >= 0) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                }
            }

            @Override
            public void onLetterTouching(boolean touching) {
                tipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /** The friends sorted by letter, then by name within a letter. */
    public static List<WKChannel> sort(List<WKChannel> friends) {
        List<WKChannel> list = new ArrayList<>(friends);
        // Names under the same letter are compared by the Chinese locale's collation rules.
        Collator collator = Collator.getInstance(Locale.CHINA);
        list.sort((a, b) -> {
            String la = letter(a);
            String lb = letter(b);
            // "#" always sorts after the letters; e.g. "B" < "Z" < "#".
            if (!la.equals(lb)) return "#".equals(la) ? 1 : "#".equals(lb) ? -1 : la.compareTo(lb);
            return collator.compare(ChatConversationAdapter.displayName(a, a.channelID),
                    ChatConversationAdapter.displayName(b, b.channelID));
        });
        return list;
    }

    /** The upper-case first letter of the shown name (of its pinyin for a Chinese character), or # for others. */
    static String letter(WKChannel channel) {
        String name = ChatConversationAdapter.displayName(channel, channel.channelID);
        // An empty name falls into the "#" group.
        char c = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        // Null for a character that is not Chinese. For a Chinese character with several readings,
        // only the first reading is used.
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0) c = Character.toUpperCase(pinyin[0].charAt(0));
        // Digits, symbols and letters outside A to Z all go under "#".
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
