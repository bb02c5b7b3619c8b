/*
 * Bottom popup that shows the stickers of one category in a five-column staggered grid, with a
 * title and an add/remove toggle button. When it is built with a non-empty category, onCreate
 * creates a presenter and asks it for that category's detail. The detail arrives in
 * onStickerDetail, which fills the grid and sets the button state from detail.added. Button clicks
 * go to the presenter's add or remove calls, and their callbacks onAdd/onRemove flip the button
 * and invoke the "sticker_category_load" endpoint. The root layout's height and bottom padding are
 * grown by the navigation-bar inset; insets are requested on create and again on every show.
 */
package com.chat.uikit.chat.sticker.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chat.base.endpoint.EndpointManager;
import com.chat.base.utils.AndroidUtilities;
import com.chat.base.utils.WKLogUtils;
import com.chat.uikit.R;
import com.chat.uikit.chat.sticker.adapter.StickerKeyboardAdapter;
import com.chat.uikit.chat.sticker.entity.Sticker;
import com.chat.uikit.chat.sticker.entity.StickerDetail;
import com.chat.uikit.chat.sticker.entity.StoreEntity;
import com.chat.uikit.chat.sticker.service.StickerContract;
import com.chat.uikit.chat.sticker.service.StickerPresenter;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.List;

public class StickerPopupView extends BottomPopupView implements StickerContract.IStickerView {

    RecyclerView recyclerView;
    StickerKeyboardAdapter stickerAdapter;
    private StickerContract.IStickerPresenter presenter;
    private String category;
    TextView tvTitle;
    Button button;
    ImageView imgShare;
    ImageView imgClose;
    /**
     * Sticker count from detail.num, shown in the button text; onAdd and onRemove reuse it, so it
     * must be set by onStickerDetail first.
     */
    int count;
    private View rootLayout;
    /**
     * Base height in dp. The navigation-bar inset is added to this base each time, not to the
     * current height, so repeated inset passes never stack.
     */
    private int originalHeight = 450;

    public StickerPopupView(Context context) {
        super(context);
    }

    public StickerPopupView(Context context, String category) {
        super(context);
        this.category = category;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_sticker_layout;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        rootLayout = findViewById(R.id.rootLayout);
        setupNavigationBarPadding();
        recyclerView = findViewById(R.id.rcyStickerPop);
        final StaggeredGridLayoutManager sgm = new StaggeredGridLayoutManager(
                5, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(sgm);
        // Cell side for five columns, e.g. a 1080 wide screen gives (1080 - 60) / 5 = 204.
        int imageSize = (int) Math.ceil((AndroidUtilities.getScreenWidth() - 60) / 5);
        stickerAdapter = new StickerKeyboardAdapter(imageSize);

        // With a null or empty category no presenter is created and no detail is requested, so the
        // grid, title and button stay unfilled.
        if (!TextUtils.isEmpty(category)) {
            presenter = new StickerPresenter(this);
            presenter.getStickerDetail(category);
        }
        imgShare = findViewById(R.id.ivShare);
        imgClose = findViewById(R.id.ivClose);
        imgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        button = findViewById(R.id.btnAdd);
        tvTitle = findViewById(R.id.tvTitle);

    }

    @Override
    public void onStickerDetail(String category, StickerDetail detail) {
        List<Sticker> stickers = detail.stickers;
        // The adapter is attached only when the list has stickers, so a null or empty list leaves
        // the grid without an adapter; the title and button are still updated below.
        if (stickers != null && stickers.size() > 0) {
            stickerAdapter.setNewInstance(stickers);
            recyclerView.setAdapter(stickerAdapter);
        }
        tvTitle.setText(detail.title);
        count = detail.num;

        // An already added category gets the reminder colour, the "remove" text and a remove
        // click; otherwise the accent colour, the "add" text and an add click.
        if (detail.added) {
            button.setBackgroundColor(getResources().getColor(R.color.reminderColor));
            button.setText(getResources().getString(R.string.remove_num_sticker,count));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.removeByCategory(category);
                }
            });
        } else {
            button.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            button.setText(getResources().getString(R.string.add_num_sticker,count));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.addByCategory(category);
                }
            });
        }
    }

    @Override
    public void onGetStories(List<StoreEntity> storeEntities) {

    }

    @Override
    public void onGetCategories(List<StoreEntity> storeEntities) {

    }

    @Override
    public void onAdd(String category) {
        // After a successful add, other listeners are told through the "sticker_category_load"
        // endpoint; the button then switches to the same remove state as the added branch of
        // onStickerDetail.
        EndpointManager.getInstance().invoke("sticker_category_load", null);
        button.setBackgroundColor(getResources().getColor(R.color.reminderColor));
        button.setText(getResources().getString(R.string.remove_num_sticker,count));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.removeByCategory(category);
            }
        });
    }

    @Override
    public void onRemove(String category) {
        // Mirror of onAdd: notifies the same endpoint, then restores the add state.
        EndpointManager.getInstance().invoke("sticker_category_load", null);
        button.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        button.setText(getResources().getString(R.string.add_num_sticker,count));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addByCategory(category);
            }
        });
    }
    /**
     * 根据导航栏动态调整布局高度
     */
    private void setupNavigationBarPadding() {
        View popupView = getPopupView();

        // Runs on every insets dispatch; only a non-zero bottom navigation-bar inset changes the
        // layout. The insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(popupView, (view, windowInsets) -> {
            int bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            if (bottomInset > 0) {
                increaseLayoutHeight(bottomInset);
                setupPadding(bottomInset);
            }
            return windowInsets;
        });

        // Forces a dispatch so the listener runs without waiting for another insets change.
        ViewCompat.requestApplyInsets(popupView);
    }

    /**
     * 增加布局高度以适应导航栏
     */
    private void increaseLayoutHeight( int navigationBarHeight) {
        if (rootLayout != null) {
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            // Example: with dp(450) at 900 px and a 96 px navigation bar, the height becomes 996
            // px.
            int newHeight = AndroidUtilities.dp(originalHeight) + navigationBarHeight;
            params.height = newHeight;
            rootLayout.setLayoutParams(params);

            WKLogUtils.d("StickerPopupView", "Height adjusted from " + AndroidUtilities.dp(originalHeight) + " to " + newHeight + " (navBar: " + navigationBarHeight + ")");
        }
    }

    /**
     * 设置内边距
     */
    private void setupPadding(int bottomInset) {
        if (rootLayout != null) {
            // Only the bottom padding is replaced, with the inset, so the grid sits above the
            // navigation bar inside the extra height; the other sides keep their values.
            rootLayout.setPadding(
                    rootLayout.getPaddingLeft(),
                    rootLayout.getPaddingTop(),
                    rootLayout.getPaddingRight(),
                    bottomInset
            );
        }
    }

    /**
     * Looks up the same view as rootLayout; the insets listener is attached to it.
     */
    private View getPopupView() {
        return findViewById(R.id.rootLayout);
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Insets are requested again on each show, so height and padding are reapplied every time
        // the popup opens.
        ViewCompat.requestApplyInsets(getPopupView());
    }
}
