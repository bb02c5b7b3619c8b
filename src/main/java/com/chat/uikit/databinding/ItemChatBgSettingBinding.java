/*
 * Binds the item_chat_bg_setting layout, whose FrameLayout root is exposed as fryChatBg and whose
 * single child, ivChatBg, is found by id. Both inflate methods inflate the layout and delegate to
 * bind, which throws if ivChatBg is missing.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ItemChatBgSettingBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout fryChatBg;

    @NonNull
    public final ImageView ivChatBg;

    private ItemChatBgSettingBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout fryChatBg,
            @NonNull ImageView ivChatBg) {
        this.rootView = rootView;
        this.fryChatBg = fryChatBg;
        this.ivChatBg = ivChatBg;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemChatBgSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemChatBgSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that bind receives the root itself. It is added to parent only
        // when attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.item_chat_bg_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemChatBgSettingBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // fryChatBg is the root cast again, not a searched child, so it and rootView refer to
            // the same FrameLayout.
            FrameLayout fryChatBg = (FrameLayout) rootView;

            id = R.id.ivChatBg;
            ImageView ivChatBg = ViewBindings.findChildViewById(rootView, id);
            if (ivChatBg == null) {
                break missingId;
            }

            return new ItemChatBgSettingBinding((FrameLayout) rootView, fryChatBg, ivChatBg);
        }
        // Only ivChatBg can be missing, so id always holds R.id.ivChatBg here, and its resource
        // name goes into the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
