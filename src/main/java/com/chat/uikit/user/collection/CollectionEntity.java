/*
 * Holds one collected item for the list and detail screens: type selects layout and actions,
 * payload holds the content as JSON, and Serializable lets it travel as an intent extra.
 */
package com.chat.uikit.user.collection;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class CollectionEntity implements MultiItemEntity, Serializable {
    public int type;
    @Override
    public String toString() {
        return " type: "+type+
                " channel_id: "+channel_id+
                " author_name: "+author_name+
                " author_uid:"+author_uid+
                " payload:"+payload;
    }

    public String unique_key;
    public String channel_id;
    public byte channel_type;
    public String author_name;
    public String author_uid;
    public String payload;
    public String created_at;




    /**
     * Returns type unchanged, so the adapter's registered types (1, 2, 4, 5, 8, 9) pick each row's
     * layout.
     */
    @Override
    public int getItemType() {
        return type;
    }
}
