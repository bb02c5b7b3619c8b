package com.chat.uikit.enity;

public class VercodeEntity {
    public String invite_code;
    public String invite_url;
    public int status;
    public int invite_status;

    /** Uses invite_status when set, otherwise falls back to status. */
    public int getEffectiveStatus() {
        // A zero invite_status counts as unset, so invite_status 0 with status 2 gives 2.
        return invite_status == 0 ? status : invite_status;
    }
}
