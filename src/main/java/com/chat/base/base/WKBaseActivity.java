/*
 * Gives each screen a shared title bar and one lifecycle. onCreate either binds the title bar
 * found inside the screen's layout, or wraps the layout in a vertical LinearLayout below a freshly
 * inflated bar. It then wires the bar's views to overridable hooks and routes both the back arrow
 * and the system back through backListener. Helpers change the bar's right side and show one
 * lazily built loading dialog, which onDestroy dismisses. Other helpers open toasts, web pages and
 * vertical lists.
 */
package com.chat.base.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.chat.base.R;
import com.chat.base.act.WKWebViewActivity;
import com.chat.base.databinding.WkTitleBarLayoutBinding;
import com.chat.base.ui.components.RadialProgressView;
import com.chat.base.utils.WKToastUtils;
import com.chat.base.utils.WindowInsetsHelper;

/**
 * Base of the app's screens: shows the screen's view binding under the title bar
 * (wk_title_bar_layout, unless the layout holds its own) and runs the hooks in order:
 * initPresenter, setTitle, initView, initListener, initData.
 * The right side of the title bar shows what getRightIvResourceId, getRightTvText or
 * getRightBtnText give.
 */
public abstract class WKBaseActivity<WKVBinding extends ViewBinding> extends AppCompatActivity {
    /**
     * Set in onCreate before any hook runs, so initView and the later hooks can read it.
     */
    protected WKVBinding wkVBinding;
    private WkTitleBarLayoutBinding titleBar;
    /** The title bar's right side (button, text, icon). */
    protected View titleRightLayout;
    private Dialog loadingDialog;

    protected abstract WKVBinding getViewBinding();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getViewBinding runs after super.onCreate, so a subclass can inflate with
        // getLayoutInflater; it must not return null, because getRoot is called on the result
        // right away.
        wkVBinding = getViewBinding();
        View content = wkVBinding.getRoot();
        // findViewById gives null unless the layout includes its own title bar; that case decides
        // which of the two branches builds the screen.
        View ownTitleBar = content.findViewById(R.id.titleBarLayout);
        if (ownTitleBar != null) {
            // The found view is a child of the included bar, so the binding is made on its parent,
            // the bar's root.
            titleBar = WkTitleBarLayoutBinding.bind((View) ownTitleBar.getParent());
            setContentView(content);
        } else {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            // Passing true attaches the bar as root's first child, so the content added next sits
            // below it.
            titleBar = WkTitleBarLayoutBinding.inflate(getLayoutInflater(), root, true);
            // A height of 0 with weight 1 makes the content fill whatever height the bar leaves.
            root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            setContentView(root);
        }
        titleRightLayout = titleBar.titleRightLayout;
        initTitleBar();
        applyWindowInsets();
        // The callback is tied to this activity's lifecycle and always enabled, so every system
        // back goes to backListener instead of the default finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backListener(1);
            }
        });
        // The hooks run only after the title bar is wired, with initPresenter first so the later
        // hooks can use what it sets up.
        initPresenter();
        setTitle(titleBar.titleCenterTv);
        initView();
        initListener();
        initData();
    }

    private void initTitleBar() {
        int backResId = getBackResourceID(titleBar.backIv);
        // A subclass that returns 0 keeps the image the layout already has.
        if (backResId != 0) titleBar.backIv.setImageResource(backResId);
        titleBar.backIv.setOnClickListener(v -> backListener(0));
        int rightIv = getRightIvResourceId(titleBar.titleRightIv);
        // Each right view is made visible only when its hook gives an image or a non-empty text;
        // otherwise it keeps the visibility the layout gives it.
        if (rightIv > 0) {
            titleBar.titleRightIv.setImageResource(rightIv);
            titleBar.titleRightIv.setVisibility(View.VISIBLE);
        }
        String rightText = getRightTvText(titleBar.titleRightTv);
        if (!TextUtils.isEmpty(rightText)) {
            titleBar.titleRightTv.setText(rightText);
            titleBar.titleRightTv.setVisibility(View.VISIBLE);
        }
        String rightBtnText = getRightBtnText(titleBar.titleRightBtn);
        if (!TextUtils.isEmpty(rightBtnText)) {
            titleBar.titleRightBtn.setText(rightBtnText);
            titleBar.titleRightBtn.setVisibility(View.VISIBLE);
        }
        // Listeners are set even on views that stay hidden; the image and the text share
        // rightLayoutClick, and the button has its own.
        titleBar.titleRightIv.setOnClickListener(v -> rightLayoutClick());
        titleBar.titleRightTv.setOnClickListener(v -> rightLayoutClick());
        titleBar.titleRightBtn.setOnClickListener(v -> rightButtonClick());
    }

    protected void initPresenter() {
    }

    protected void setTitle(TextView titleTv) {
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    /** Pads the screen for the status and navigation bars. */
    protected void applyWindowInsets() {
        WindowInsetsHelper.applyGlobalWindowInsets(this);
    }

    protected int getBackResourceID(ImageView backIv) {
        return R.mipmap.ic_ab_back;
    }

    /** Called when the screen is swiped away; a screen that should not just close overrides it. */
    protected void scrollToFinishActivity() {
        finish();
    }

    /** The back arrow (0) or the system back (1); closes the screen. */
    protected void backListener(int type) {
        finish();
    }

    /** Whether the screen may be closed by sliding from the edge; the base has no such gesture. */
    protected boolean supportSlideBack() {
        return true;
    }

    /** 0 or less: no image on the right. */
    protected int getRightIvResourceId(ImageView rightIv) {
        return -1;
    }

    protected String getRightTvText(TextView rightTv) {
        return "";
    }

    protected String getRightBtnText(Button rightBtn) {
        return "";
    }

    protected void rightLayoutClick() {
    }

    protected void rightButtonClick() {
    }

    protected void showTitleRightView() {
        titleBar.titleRightLayout.setVisibility(View.VISIBLE);
    }

    protected void hideTitleRightView() {
        titleBar.titleRightLayout.setVisibility(View.GONE);
    }

    /**
     * Disabled text and button fade to 40% alpha, while the image only stops taking clicks and
     * keeps its full alpha.
     */
    protected void setRightViewEnabled(boolean enabled) {
        titleBar.titleRightTv.setEnabled(enabled);
        titleBar.titleRightBtn.setEnabled(enabled);
        titleBar.titleRightIv.setEnabled(enabled);
        titleBar.titleRightTv.setAlpha(enabled ? 1f : 0.4f);
        titleBar.titleRightBtn.setAlpha(enabled ? 1f : 0.4f);
    }

    /** Puts a spinner in place of the right view while a request runs. */
    protected void showTitleRightLoading() {
        // hideTitleRightLoading enables the text and button again even if setRightViewEnabled had
        // disabled them, so the enabled state must be set again after loading ends.
        titleBar.titleRightLoadingIv.setVisibility(View.VISIBLE);
        titleBar.titleRightBtn.setEnabled(false);
        titleBar.titleRightTv.setEnabled(false);
    }

    protected void hideTitleRightLoading() {
        titleBar.titleRightLoadingIv.setVisibility(View.GONE);
        titleBar.titleRightBtn.setEnabled(true);
        titleBar.titleRightTv.setEnabled(true);
    }

    /**
     * The dialog is built on first use and then reused; it cannot be cancelled by back or an
     * outside touch, so dismissLoading or onDestroy must close it. A call while it is showing does
     * nothing.
     */
    protected void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new RadialProgressView(this, null));
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    protected void dismissLoading() {
        // Does nothing when no dialog was ever built or it is already hidden, so every exit path
        // can call it.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    protected void showToast(String msg) {
        WKToastUtils.getInstance().showToast(msg);
    }

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    /** Opens the url in the app's web container. */
    protected void showWebView(String url) {
        startActivity(new Intent(this, WKWebViewActivity.class).putExtra("url", url));
    }

    protected void initAdapter(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that it does not outlive the window it
        // belongs to.
        dismissLoading();
        super.onDestroy();
    }
}
