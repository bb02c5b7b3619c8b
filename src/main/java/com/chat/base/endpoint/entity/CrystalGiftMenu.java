package com.chat.base.endpoint.entity;

import android.app.Activity;

/**
 * Asks the crystal gift module to open a gift's detail screen.
 */
public class CrystalGiftMenu {
    public final Activity activity;
    /**
     * The bill id of the gift whose detail screen opens.
     */
    public final String billId;

    public CrystalGiftMenu(Activity activity, String billId) {
        this.activity = activity;
        this.billId = billId;
    }
}
