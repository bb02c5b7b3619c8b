/*
 * One category page of the sticker keyboard: a five-column staggered grid filled with the sticker
 * detail for the category held in its arguments. onViewCreated requests that detail from
 * StickerPresenter when the category is non-empty. onStickerDetail applies the result at once if
 * the fragment is visible, or keeps it in stickerList for onResume to apply. Tapping a sticker
 * passes it to the "sticker_click" endpoint.
 */
package com.chat.uikit.chat.sticker;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chat.base.base.WKBaseFragment;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.utils.AndroidUtilities;
import com.chat.base.utils.WKLogUtils;
import com.chat.uikit.chat.sticker.adapter.StickerKeyboardAdapter;
import com.chat.uikit.chat.sticker.entity.Sticker;
import com.chat.uikit.chat.sticker.entity.StickerDetail;
import com.chat.uikit.chat.sticker.entity.StoreEntity;
import com.chat.uikit.chat.sticker.service.StickerContract;
import com.chat.uikit.chat.sticker.service.StickerPresenter;
import com.chat.uikit.databinding.FragStickerKeyboardBinding;

import java.util.List;

public class StickerFragment extends WKBaseFragment<FragStickerKeyboardBinding> implements StickerContract.IStickerView {
    /**
     * Arguments key for the category; arguments survive re-creation through the no-argument
     * constructor.
     */
    private static final String ARG_CATEGORY = "sticker_category";
    private StickerKeyboardAdapter adapter;
    private StickerContract.IStickerPresenter presenter;

    /**
     * Used by the framework when re-creating the fragment; the category then comes from the
     * restored arguments.
     */
    public StickerFragment() {
    }

    public StickerFragment(String category) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY, category);
        setArguments(bundle);
    }

    public static StickerFragment newInstance(String category) {
        return new StickerFragment(category);
    }

    @Override
    protected FragStickerKeyboardBinding getViewBinding() {
        return FragStickerKeyboardBinding.inflate(getLayoutInflater());
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    public String getCategory() {
        Bundle bundle = getArguments();
        // Missing arguments or key give "", which onViewCreated treats as nothing to load.
        return bundle != null ? bundle.getString(ARG_CATEGORY, "") : "";
    }

    @Override
    protected void initView() {


        // Cell width is the screen width less 100, split five ways: for a 1080-pixel screen, (1080
        // − 100) / 5 = 196.
        int width = (int) Math.ceil((AndroidUtilities.getScreenWidth() - 100) / 5);

        adapter = new StickerKeyboardAdapter(width);
        wkVBinding.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, OrientationHelper.VERTICAL));
        wkVBinding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new StickerPresenter(this);
        if (!TextUtils.isEmpty(getCategory()))
            presenter.getStickerDetail(getCategory());

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The tapped item is read from the adapter's data and sent as the click payload.
                Sticker sticker = (Sticker) adapter.getData().get(position);
                WKLogUtils.e("dev -StickerKeyboardAdapter---onItemChildClick-  " + sticker.path);
                EndpointManager.getInstance().invoke("sticker_click", sticker);
            }
        });
    }

    @Override
    public void onStickerDetail(String category, StickerDetail detail) {
        // A result is dropped unless it carries this page's own non-empty category and a sticker
        // list; a detail for "b" reaching the "a" page changes nothing.
        if (TextUtils.isEmpty(category) || !TextUtils.equals(category, getCategory()) || detail == null
                || detail.stickers == null) {
            return;
        }
        if (this.isVisible()) {
            adapter.setNewInstance(detail.stickers);

        } else {
            // Kept while hidden and applied by onResume.
            stickerList = detail.stickers;
        }

    }

    /**
     * Pending sticker list; null means nothing is waiting.
     */
    List<Sticker> stickerList;

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        super.onResume();
        // Applies the pending list and clears it so it is applied only once.
        if (stickerList != null) {
            adapter.setNewInstance(stickerList);
            stickerList = null;
        }


    }

    @Override
    public void onAdd(String id) {

    }

    @Override
    public void onRemove(String id) {

    }

    @Override
    public void onGetCategories(List<StoreEntity> list) {

    }

    @Override
    public void onGetStories(List<StoreEntity> list) {

    }
}
