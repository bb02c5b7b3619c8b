/*
 * Pads the bottom of an activity's root content view by the navigation bar height so the bar does
 * not cover it. Setup is tried at pre-create, create, post-create and resume. Each attempt stops
 * early until the content view has a child, and a decor-view tag limits setup to one time per
 * activity. Insets pass through WindowInsetsSanitizer first, and a posted fallback reads the
 * height from WindowInsetsHelper afterwards.
 */
package com.chat.base.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.chat.base.R

/**
 * Activity生命周期回调，自动处理WindowInsets和导航栏高度
 */
class WindowInsetsActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        applyWindowInsets(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        applyWindowInsets(activity)
    }

    /**
     * Before setContentView the content view is usually empty, so this call normally returns
     * early; the later callbacks retry.
     */
    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
        applyWindowInsets(activity)
    }

    override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
        applyWindowInsets(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * 为Activity的根布局应用WindowInsets
     */
    private fun applyWindowInsets(activity: Activity) {
        val window = activity.window
        val decorView = window.decorView
        val contentView: ViewGroup? = activity.findViewById<ViewGroup>(android.R.id.content)
        // Returning here leaves the applied tag unset, so a later lifecycle callback can still
        // attach the listener.
        if (contentView == null || contentView.childCount == 0) {
            return
        }

        // 找到根布局（contentView的第一个子View）
        val rootView: View = contentView.getChildAt(0) ?: return

        // 检查是否已经设置过WindowInsets
        if (decorView.getTag(R.id.tag_window_insets_applied) == true) {
            // Without this check, every resume would attach a new listener and request another
            // insets pass.
            return
        }

        // 检查是否已经有自定义的WindowInsets监听器
        if (decorView.getTag(R.id.tag_custom_window_insets_listener) == true) {
            // An activity that sets this tag on its decor view opts out of the automatic padding
            // entirely.
            return
        }

        // 标记已应用
        decorView.setTag(R.id.tag_window_insets_applied, true)

        // 设置WindowInsets监听器
        ViewCompat.setOnApplyWindowInsetsListener(decorView) { _, insets ->
            // 处理异常的WindowInsets
            val sanitizedInsets = WindowInsetsSanitizer.sanitize(insets)
            
            // 获取安全的导航栏高度
            val safeNavBarHeight = sanitizedInsets.getInsets(
                WindowInsetsCompat.Type.navigationBars()
            ).bottom
            
            // 应用底部距离，避免导航栏遮挡内容
            rootView.setPadding(
                rootView.paddingLeft,
                rootView.paddingTop,
                rootView.paddingRight,
                safeNavBarHeight
            )
            
            // 返回处理过的WindowInsets
            sanitizedInsets
        }
        
        // 触发WindowInsets分发，确保应用了底部距离
        ViewCompat.requestApplyInsets(decorView)
        
        // 单独获取导航栏高度，大于0时再次设置底部距离
        rootView.post {
            // This runs after the insets pass and, when positive, overwrites whatever bottom
            // padding the listener set.
            val navBarHeight = WindowInsetsHelper.getNavigationBarHeight(activity)
            if (navBarHeight > 0) {
                // The root's original bottom padding is replaced, not added to; left, top and
                // right are kept.
                rootView.setPadding(
                    rootView.paddingLeft,
                    rootView.paddingTop,
                    rootView.paddingRight,
                    navBarHeight
                )
            }
        }
    }
}
