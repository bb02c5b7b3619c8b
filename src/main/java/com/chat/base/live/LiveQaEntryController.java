/*
 * Adds a hidden button to a host layout when package metadata and LiveQaEntryPolicy allow it, and
 * shows it only while a probe returns a current grant. A generation counter ties each asynchronous
 * probe result to the moment it was started. clear() bumps the counter, cancels the probe and
 * hides the button, so results arriving after pause, close or a newer refresh are dropped. A click
 * runs a second probe and, if its grant is still current, opens the web activity with a token
 * issued by that grant.
 */
package com.chat.base.live;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.chat.base.act.WKWebViewActivity;

public final class LiveQaEntryController {
    private final Activity activity; private final Handler main = new Handler(Looper.getMainLooper());
    private Button button; private LiveQaEntryScope visibleGrant; private LiveQaEntryProbe probe;
    private long generation; private boolean foreground, closed;
    /**
     * Rechecks the shown grant every second, or sooner if less time remains, and clears everything
     * once the grant stops being current.
     */
    private final Runnable checkExpiry = new Runnable() {
        @Override public void run() {
            if (closed || !foreground || visibleGrant == null) return;
            if (!visibleGrant.current()) { clear(); return; }
            main.postDelayed(this, Math.min(1000L, visibleGrant.remaining()));
        }
    };

    public LiveQaEntryController(Activity activity, ViewGroup mine) {
        this.activity = activity;
        // When disabled, button stays null and resume() never starts a probe.
        if (!enabled(activity)) return;
        button = new Button(activity); button.setText("直播"); button.setVisibility(View.GONE);
        button.setOnClickListener(v -> open());
        // The button is inserted before the last child (index 0 when empty); a container that is
        // not a LinearLayout never receives it.
        if (mine instanceof LinearLayout) ((LinearLayout) mine).addView(button,
                Math.max(0, mine.getChildCount() - 1),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private static boolean enabled(Activity activity) {
        try {
            // Any exception here, including a failed package or metadata lookup, disables the
            // entry.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            boolean metadata = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getBoolean("com.chat.live.MUSIC_QA_ENTRY", false);
            // getLongVersionCode exists from API 28; older systems use the int versionCode.
            long version = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
            return LiveQaEntryPolicy.candidate(metadata, activity.getPackageName(),
                    info.versionName, version);
        } catch (Exception ignored) { return false; }
    }
    private boolean current(long observed) {
        // A result applies only if nothing has cleared the controller since it started and the
        // activity is still alive and in front.
        return !closed && foreground && observed == generation && !activity.isFinishing()
                && !activity.isDestroyed();
    }

    public void resume() {
        foreground = true;
        if (button != null && !closed) refresh();
    }
    public void pause() { foreground = false; clear(); }
    public void close() { closed = true; pause(); }

    private void clear() {
        // Bumping generation invalidates every earlier captured callback, even one whose probe
        // ignores cancel.
        generation++; visibleGrant = null;
        if (probe != null) probe.cancel(); probe = null;
        main.removeCallbacks(checkExpiry);
        if (button != null) { button.setVisibility(View.GONE); button.setEnabled(true); }
    }

    private void refresh() {
        clear();
        if (!foreground || closed) return;
        long captured = generation;
        final LiveQaEntryProbe current = new LiveQaEntryProbe();
        probe = current;
        current.start("view", grant -> {
            if (!current(captured) || probe != current) return;
            visibleGrant = grant;
            // A null or expired grant keeps the button hidden; the posted expiry check then exits
            // at once if no grant is held.
            button.setVisibility(grant != null && grant.current() ? View.VISIBLE : View.GONE);
            main.postDelayed(checkExpiry, 1_000L);
        });
    }

    private void open() {
        LiveQaEntryScope grant = visibleGrant;
        if (grant == null || !grant.current()) { clear(); return; }
        // Disabling the button blocks repeat clicks until the open probe answers, and the pending
        // view probe is cancelled in its favour.
        long captured = generation; button.setEnabled(false);
        LiveQaEntryProbe previous = probe; if (previous != null) previous.cancel();
        final LiveQaEntryProbe current = new LiveQaEntryProbe();
        probe = current;
        current.start("open", fresh -> {
            if (!current(captured) || probe != current) return;
            button.setEnabled(true);
            if (fresh == null || !fresh.current()) { clear(); return; }
            String url = "https://live.streamhub.example/";
            // An empty token clears the entry instead of opening the page.
            String token = fresh.issue(url); if (token.isEmpty()) { clear(); return; }
            Intent web = new Intent(activity, WKWebViewActivity.class);
            web.putExtra("url", url); web.putExtra("simple_navigation", true);
            web.putExtra("module_name", "直播"); web.putExtra("live_entry_token", token);
            activity.startActivity(web);
        });
    }
}
