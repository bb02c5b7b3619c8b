/*
 * Shows the user's custom stickers in a four-column grid inside the sticker keyboard. On view
 * creation it takes the list cached by StickerManager; if none is cached it asks
 * CustomStickerPresenter to load one, which arrives in onGetCustomStickers. A list waits in
 * stickerList until initData hands it to the adapter, and initData then clears the field so
 * onResume does not apply it twice. While the fragment lives, the "sticker_custom_update" endpoint
 * refills the grid from StickerManager's cache, and onDestroy removes that endpoint.
 */
package com.chat.uikit.chat.sticker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chat.base.base.WKBaseFragment;
import com.chat.base.endpoint.EndpointHandler;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.utils.AndroidUtilities;
import com.chat.uikit.chat.sticker.adapter.CustomStickerAdapter;
import com.chat.uikit.chat.sticker.entity.Sticker;
import com.chat.uikit.chat.sticker.service.CustomStickerPresenter;
import com.chat.uikit.chat.sticker.service.StickerContract;
import com.chat.uikit.databinding.FragStickerKeyboardBinding;

import java.util.ArrayList;
import java.util.List;

public class CustomStickerFragment extends WKBaseFragment<FragStickerKeyboardBinding> implements StickerContract.ICustomStickerView {

    private StickerContract.ICustomStickerPresenter presenter;
    private CustomStickerAdapter adapter;
    /**
     * Pending list not yet given to the adapter; null means nothing is pending, because initData
     * clears it after use.
     */
    List<Sticker> stickerList;

    @Override
    protected FragStickerKeyboardBinding getViewBinding() {
        return FragStickerKeyboardBinding.inflate(getLayoutInflater());
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    /**
     * Returns a fixed category string, unlike StickerFragment, which reads its category from its
     * arguments.
     */
    public String getCategory() {
        return "sticker_custom";
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void initView() {
        // Each cell is sized at 75dp, converted to pixels by AndroidUtilities.dp.
        adapter = new CustomStickerAdapter(AndroidUtilities.dp(75));
        wkVBinding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        wkVBinding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new CustomStickerPresenter(this);
        // Only a null cache triggers a load; any non-null list, even an empty one, is shown
        // directly.
        stickerList = StickerManager.getInstance().getCustomRef();
        if (stickerList == null) {
            presenter.getCustomStickers();
        } else {
            initData();
        }
    }

    @Override
    protected void initData() {
        if (stickerList != null) {
            adapter.setNewInstance(stickerList);
        }

        // Position 0 is treated as the entry that opens CustomStickerManagerActivity; any other
        // position sends the tapped Sticker to whatever handles "custom_sticker_click".
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (position == 0) {
                    startActivity(new Intent(getContext(), CustomStickerManagerActivity.class));
                } else {
                    Sticker sticker = (Sticker) adapter.getData().get(position);
                    EndpointManager.getInstance().invoke("custom_sticker_click", sticker);
                }
            }
        });
        // Clearing marks the list as applied, so a later onResume does not reset the adapter
        // again.
        stickerList = null;

        //绑定更新
        EndpointManager.getInstance().setMethod("sticker_custom_update", new EndpointHandler() {
            @Override
            public Object invoke(Object object) {
                // The object passed with the notification is ignored; the grid is always refilled
                // from StickerManager's current cache.
                adapter.setNewInstance(StickerManager.getInstance().getCustomRef());
                adapter.notifyDataSetChanged();
                return null;
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, "sticker_custom_update" notifications no longer reach this fragment's
        // adapter.
        EndpointManager.getInstance().remove("sticker_custom_update");
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onGetCustomStickers(ArrayList<Sticker> list) {
        // A null result is ignored, leaving whatever the adapter already shows.
        if (list != null) {
            // The list is kept; while hidden it is applied from onResume instead.
            stickerList = list;
            if (this.isVisible()) {
                initData();
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        super.onResume();
        // Applies a list that arrived while the fragment was hidden; initData also sets the click
        // listener and the update endpoint again.
        if (stickerList != null) {
            initData();
        }
    }

    @Override
    public void onAddCustomSticker() {

    }

    @Override
    public void onRemoveCustomSticker() {

    }
}
