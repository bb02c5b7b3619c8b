/*
 * Shows one sticker pack from the store: its stickers in a five-column staggered grid, its title
 * and description, and an add button. The category comes from the "category" intent extra;
 * initData asks StickerPresenter for the detail only when that extra is non-empty, and the result
 * arrives in onStickerDetail. The add button sends the pack's category to
 * "sticker_add_by_category", and onAdd, when reported, disables the button and invokes
 * "sticker_category_load".
 */
package com.chat.uikit.chat.sticker;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.utils.AndroidUtilities;
import com.chat.uikit.R;
import com.chat.uikit.chat.sticker.adapter.StickerKeyboardAdapter;
import com.chat.uikit.chat.sticker.entity.Sticker;
import com.chat.uikit.chat.sticker.entity.StickerDetail;
import com.chat.uikit.chat.sticker.entity.StoreEntity;
import com.chat.uikit.chat.sticker.service.StickerContract;
import com.chat.uikit.chat.sticker.service.StickerPresenter;
import com.chat.uikit.databinding.ActStickerDetailLayoutBinding;

import java.util.List;

public class StickerDetailActivity extends WKBaseActivity<ActStickerDetailLayoutBinding> implements StickerContract.IStickerView {

    RecyclerView recyclerView;
    StickerKeyboardAdapter stickerAdapter;

    private StickerContract.IStickerPresenter presenter;

    @Override
    protected ActStickerDetailLayoutBinding getViewBinding() {
        return ActStickerDetailLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.sticker_store);
    }

    @Override
    protected void initData() {
        String category = getIntent().getStringExtra("category");
        if (!TextUtils.isEmpty(category)) {
            presenter = new StickerPresenter(this);
            presenter.getStickerDetail(category);

        }
    }

    @Override
    protected void initView() {
        recyclerView = wkVBinding.rcyStickerDetail;
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, OrientationHelper.VERTICAL));

        // Cell width is the screen width less 60, split five ways: for a 1080-pixel screen, (1080
        // − 60) / 5 = 204.
        int width = (int) Math.ceil((AndroidUtilities.getScreenWidth() - 60) / 5);

        // The adapter is attached to the list only in onStickerDetail, once a non-empty sticker
        // list arrives.
        stickerAdapter = new StickerKeyboardAdapter(width);
        hideTitleRightView();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);

    }

    @Override
    public void onStickerDetail(String category, StickerDetail detail) {
        List<Sticker> list = detail.stickers;
        // With a null or empty list the grid stays without an adapter.
        if (list != null && list.size() > 0) {
            stickerAdapter.setNewInstance(list);
            recyclerView.setAdapter(stickerAdapter);
        }
        // An already added pack gets a disabled button showing "added" in the disabled accent
        // color, and a no-op listener replaces any earlier one.
        if (detail.added) {
            wkVBinding.addBtn.setEnabled(false);
            wkVBinding.addBtn.setText(R.string.str_added);
            wkVBinding.addBtn.setBackgroundColor(super.getApplicationContext().getColor(R.color.colorAccentDisabled));
            wkVBinding.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }
        else {
            // A pack not yet added gets the "add" text in the accent color and a listener that
            // sends the pack's category.
            wkVBinding.addBtn.setText(R.string.str_add);
            wkVBinding.addBtn.setBackgroundColor(super.getApplicationContext().getColor(R.color.colorAccent));
            wkVBinding.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EndpointManager.getInstance().invoke("sticker_add_by_category", detail.category);
                }
            });
        }
        // The pack title fills both the title bar's center text and nameTv.
        TextView title = wkVBinding.rootLayout.findViewById(R.id.titleCenterTv);
        title.setText(detail.title);
        wkVBinding.nameTv.setText(detail.title);
        wkVBinding.descTv.setText(detail.desc);

    }

    @Override
    public void onAdd(String id) {
        // The button stays disabled after an add; "sticker_category_load" lets other screens
        // refresh their category lists.
        wkVBinding.addBtn.setEnabled(false);
        EndpointManager.getInstance().invoke("sticker_category_load", null);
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
