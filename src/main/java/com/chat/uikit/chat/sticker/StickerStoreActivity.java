/*
 * initView creates the adapter before initData registers two endpoint handlers and asks for the
 * store list, which comes back in onGetStories. The handlers sit in the categories that
 * StickerManager invokes after a pack is added or removed, so a row updates whichever screen made
 * the change. onDestroy removes them again by their ids.
 */
package com.chat.uikit.chat.sticker;

import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.endpoint.EndpointManager;
import com.chat.uikit.R;
import com.chat.uikit.chat.sticker.adapter.StickerStoreAdapter;
import com.chat.uikit.chat.sticker.entity.StickerDetail;
import com.chat.uikit.chat.sticker.entity.StoreEntity;
import com.chat.uikit.chat.sticker.service.StickerContract;
import com.chat.uikit.chat.sticker.service.StickerPresenter;
import com.chat.uikit.databinding.ActStickerStoreLayoutBinding;

import java.util.List;

/**
 * The sticker store: every pack with its add or remove button; a row changes when StickerManager
 * reports the pack added or removed.
 */
public class StickerStoreActivity extends WKBaseActivity<ActStickerStoreLayoutBinding> implements StickerContract.IStickerView {
    /**
     * Created in initView; the endpoint handlers and onGetStories use it, so they rely on initView
     * having run first.
     */
    private StickerStoreAdapter adapter;

    @Override
    protected ActStickerStoreLayoutBinding getViewBinding() {
        return ActStickerStoreLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.sticker_store);
    }

    @Override
    protected void initView() {
        adapter = new StickerStoreAdapter();
        initAdapter(wkVBinding.recyclerView, adapter);
    }

    @Override
    protected void initData() {
        // StickerManager.onAdd invokes the "sticker_pack_added" category with the pack's category,
        // and this handler marks that row as added.
        EndpointManager.getInstance().setMethod("sticker_store_added", "sticker_pack_added", object -> {
            adapter.notifyItem((String) object, true);
            return null;
        });
        // The removal counterpart, fed by StickerManager.onRemove.
        EndpointManager.getInstance().setMethod("sticker_store_removed", "sticker_pack_removed", object -> {
            adapter.notifyItem((String) object, false);
            return null;
        });
        // The presenter reports back to this screen, so the list arrives in onGetStories.
        new StickerPresenter(this).getStories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing by id stops the handlers from touching the adapter of a destroyed screen.
        EndpointManager.getInstance().remove("sticker_store_added");
        EndpointManager.getInstance().remove("sticker_store_removed");
    }

    @Override
    public void onGetStories(List<StoreEntity> list) {
        // setList replaces every row with the store's packs.
        adapter.setList(list);
    }

    /**
     * The store only lists packs, so the other callbacks of the contract are left empty.
     */
    @Override
    public void onStickerDetail(String category, StickerDetail detail) {
    }

    @Override
    public void onAdd(String category) {
    }

    @Override
    public void onRemove(String category) {
    }

    @Override
    public void onGetCategories(List<StoreEntity> list) {
    }
}
