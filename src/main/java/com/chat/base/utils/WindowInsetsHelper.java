/*
 * Pushes system-bar heights from WindowInsets into view padding for activities, dialogs, popups
 * and single views. Each apply method installs an OnApplyWindowInsetsListener that first runs
 * WindowInsetsSanitizer.sanitize. It then writes the navigation-bar bottom into padding, plus the
 * system-bar top in the global variant, and keeps the other sides. A view holds only one such
 * listener, so a later call on the same view replaces the earlier one. The dialog, popup and view
 * variants also skip repeat calls using the tag_window_insets_applied tag. Most variants call
 * requestApplyInsets so padding is set on the next insets pass rather than waiting for a system
 * change.
 */
package com.chat.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.chat.base.R;

/**
 * 窗口Insets帮助类
 *
 * 监听器中收到的 WindowInsets 先经过 WindowInsetsSanitizer.sanitize 裁剪负值，再用于设置 Padding。
 */
public class WindowInsetsHelper {

    /**
     * 为指定的底部容器应用导航栏高度的底部padding
     * @param activity Activity实例
     * @param bottomContainerId 底部容器的ID
     */
    public static void applyNavigationBarPadding(final Activity activity, int bottomContainerId) {
        // Uses the activity's android.R.id.content view as the root that receives the insets.
        applyNavigationBarPadding(activity, android.R.id.content, bottomContainerId);
    }

    /**
     * 为指定的底部容器应用导航栏高度的底部padding
     *
     * @param activity           Activity实例
     * @param rootContainerId    根容器ID
     * @param bottomContainerId  底部容器ID
     */
    public static void applyNavigationBarPadding(final Activity activity, int rootContainerId, int bottomContainerId) {
        // Both views are looked up in the activity's current hierarchy, so this has to run after
        // setContentView; if either is missing, nothing is installed.
        final View rootView = activity.findViewById(rootContainerId);
        final View bottomContainer = activity.findViewById(bottomContainerId);

        if (rootView == null || bottomContainer == null) {
            return;
        }

        // There is no requestApplyInsets here, so padding first appears on the next insets
        // dispatch to rootView. Only the bottom side changes: with a 126 px navigation bar,
        // padding (16, 8, 16, 0) becomes (16, 8, 16, 126), and a later dispatch overwrites that
        // value rather than adding to it.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // 裁剪负值
                insets = WindowInsetsSanitizer.sanitize(insets);
                // 获取系统导航栏(底部)高度
                int navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;

                // 仅处理底部padding
                bottomContainer.setPadding(
                        bottomContainer.getPaddingLeft(),
                        bottomContainer.getPaddingTop(),
                        bottomContainer.getPaddingRight(),
                        navigationBarHeight);

                // Returning CONSUMED stops these insets from reaching rootView's children, so no
                // descendant pads itself again for the same bar.
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }

    /**
     * 为全局容器应用状态栏和导航栏 WindowInsets
     * @param activity Activity实例，用于获取系统导航栏高度和状态栏高度
     */
    public static void applyGlobalWindowInsets(Activity activity) {
        // The listener goes on the decor view, while the padding goes on the first child of the
        // content frame.
        final View decorView = activity.getWindow().getDecorView();
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        // With no content frame or no child in it there is nothing to pad, so no listener is
        // installed and the call has no effect.
        if (contentView == null || contentView.getChildCount() == 0) {
            return;
        }
        final View rootView = contentView.getChildAt(0);
        // Top padding comes from the systemBars top, which merges status, caption and navigation
        // bars, and bottom padding from navigationBars only. Left and right are kept. This
        // listener and the one from applyNavigationBarInsets share the decor view's single slot
        // and replace each other.
        ViewCompat.setOnApplyWindowInsetsListener(decorView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // 裁剪负值
                insets = WindowInsetsSanitizer.sanitize(insets);
                // 获取导航栏高度
                int navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                // 获取状态栏高度
                int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                // 为根布局添加顶部和底部insets padding
                rootView.setPadding(
                        rootView.getPaddingLeft(),
                        statusBarHeight,
                        rootView.getPaddingRight(),
                        navigationBarHeight);
                // The insets are returned unconsumed, so views below the decor view still receive
                // them after this padding is set.
                return insets;
            }
        });
        
        // Asks for a fresh dispatch so the padding is set without waiting for the system to change
        // the insets.
        ViewCompat.requestApplyInsets(decorView);
    }

    /**
     * 为全局容器应用导航栏 WindowInsets
     * @param activity Activity实例
     */
    public static void applyNavigationBarInsets(Activity activity) {
        // Same setup as applyGlobalWindowInsets, except the root's top padding is left as it is
        // and only the bottom follows the navigation bar.
        final View decorView = activity.getWindow().getDecorView();
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        if (contentView == null || contentView.getChildCount() == 0) {
            return;
        }
        final View rootView = contentView.getChildAt(0);
        ViewCompat.setOnApplyWindowInsetsListener(decorView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // 裁剪负值
                insets = WindowInsetsSanitizer.sanitize(insets);
                // 获取导航栏高度
                int navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                // 为根布局添加底部insets padding
                rootView.setPadding(
                        rootView.getPaddingLeft(),
                        rootView.getPaddingTop(),
                        rootView.getPaddingRight(),
                        navigationBarHeight);
                return insets;
            }
        });
        
        ViewCompat.requestApplyInsets(decorView);
    }

    /**
     * 获取当前系统导航栏高度
     * @param activity Activity实例
     * @return 导航栏高度(像素)，无法获取时返回0
     */
    public static int getNavigationBarHeight(Activity activity) {
        // getRootWindowInsets yields null while the decor view is not attached, which gives 0.
        // These insets are read directly and do not pass through WindowInsetsSanitizer.
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
        if (insets != null) {
            return insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        }
        return 0;
    }

    /**
     * 设置窗口insets监听器
     * @param view 要监听的视图
     * @param listener 回调监听器
     */
    public static void setWindowInsetsListener(View view, final OnWindowInsetsChangedListener listener) {
        // Even with a null listener, the insets listener is installed, replacing any earlier one
        // on the view, and just passes the insets through.
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // 裁剪负值
                insets = WindowInsetsSanitizer.sanitize(insets);
                if (listener != null) {
                    // Reports the systemBars top, navigationBars bottom and ime bottom, all
                    // already clamped to zero or more, on every dispatch, including the one
                    // requested below.
                    listener.onWindowInsetsChanged(
                        insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
                        insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
                        insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                    );
                }
                return insets;
            }
        });
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * 为Dialog的Window应用insets到Content View的根布局（处理一次）
     * @param dialog Dialog实例
     */
    public static void applyDialogWindowInsets(final Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        final View decorView = window.getDecorView();
        // The content frame is looked up in the dialog's own window, so the dialog's content must
        // already be set.
        ViewGroup contentView = window.findViewById(android.R.id.content);
        if (contentView == null || contentView.getChildCount() == 0) {
            return;
        }
        
        // Content View 的根布局
        final View rootView = contentView.getChildAt(0);
        
        // 检查是否已处理过insets，避免重复处理
        if (decorView.getTag(R.id.tag_window_insets_applied) == Boolean.TRUE) {
            return;
        }
        // The check above compares with Boolean.TRUE by reference, which matches because setTag
        // autoboxes true to that same instance. The tag sits on the decor view, so a second call
        // for the same dialog window returns early.
        decorView.setTag(R.id.tag_window_insets_applied, true);

        // 为decorView设置 WindowInsets 监听器，用于处理 insets 变化
        ViewCompat.setOnApplyWindowInsetsListener(decorView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // 裁剪负值
                insets = WindowInsetsSanitizer.sanitize(insets);
                // Only the root's bottom padding tracks the navigation bar; top, left and right
                // keep their current values.
                int navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                rootView.setPadding(
                        rootView.getPaddingLeft(),
                        rootView.getPaddingTop(),
                        rootView.getPaddingRight(),
                        navigationBarHeight);
                return insets;
            }
        });
        
        // Requests a dispatch now, and the posted runnable below sets the bottom padding once
        // more, later on the UI thread.
        ViewCompat.requestApplyInsets(decorView);
        
        // 布局完成后再应用一次以确保第一次显示时也能生效
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // This pass runs only when the dialog's context is an Activity. It reads that
                // Activity window's root insets, not the dialog's, without sanitizing, and sets
                // bottom padding to 0 if no root insets exist yet.
                Context context = dialog.getContext();
                if (context instanceof Activity) {
                    // 通过 getRootWindowInsets 获取导航栏高度
                    int navigationBarHeight = getNavigationBarHeight((Activity) context);

                    rootView.setPadding(
                            rootView.getPaddingLeft(),
                            rootView.getPaddingTop(),
                            rootView.getPaddingRight(),
                            navigationBarHeight);
                }
            }
        });
    }

    /**
     * 为PopupWindow应用insets
     * @param popupWindow PopupWindow实例
     */
    public static void applyPopupWindowInsets(PopupWindow popupWindow) {
        // The popup's content view both receives the insets and gets the padding; a null content
        // view means nothing is installed.
        View contentView = popupWindow.getContentView();
        if (contentView == null) {
            return;
        }

        // 检查是否已处理过insets，避免重复处理
        if (contentView.getTag(R.id.tag_window_insets_applied) == Boolean.TRUE) {
            return;
        }
        // Marking the content view makes later calls for the same popup content return early.
        contentView.setTag(R.id.tag_window_insets_applied, true);

        ViewCompat.setOnApplyWindowInsetsListener(contentView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // 裁剪负值
                insets = WindowInsetsSanitizer.sanitize(insets);
                int navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                // v is the content view itself, so its own bottom padding becomes the
                // navigation-bar height.
                v.setPadding(
                        v.getPaddingLeft(),
                        v.getPaddingTop(),
                        v.getPaddingRight(),
                        navigationBarHeight);
                return insets;
            }
        });

        ViewCompat.requestApplyInsets(contentView);
    }

    /**
     * 为View应用insets
     * @param view 要应用insets的View
     */
    public static void applyViewWindowInsets(View view) {
        // Same pattern as applyPopupWindowInsets for any view: one guarded listener that sets the
        // view's own bottom padding to the navigation-bar height.
        if (view == null) {
            return;
        }

        // 检查是否已处理过insets，避免重复处理
        if (view.getTag(R.id.tag_window_insets_applied) == Boolean.TRUE) {
            return;
        }
        view.setTag(R.id.tag_window_insets_applied, true);

        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // 裁剪负值
                insets = WindowInsetsSanitizer.sanitize(insets);
                int navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                v.setPadding(
                        v.getPaddingLeft(),
                        v.getPaddingTop(),
                        v.getPaddingRight(),
                        navigationBarHeight);
                return insets;
            }
        });

        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Callback for setWindowInsetsListener; all three values are pixel heights already clamped to
     * zero or more.
     */
    public interface OnWindowInsetsChangedListener {
        void onWindowInsetsChanged(int statusBarHeight, int navigationBarHeight, int imeHeight);
    }
}
