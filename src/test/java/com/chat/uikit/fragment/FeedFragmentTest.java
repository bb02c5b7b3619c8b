/*
 * Drives the embedded feed fragment in a Robolectric activity against posts seeded through
 * ApiStandIn. It checks paging, pull-to-refresh and the taps on image, video and link cards. The
 * helpers build a post object, attach the fragment, find the feed list and bring one adapter
 * position on screen. row needs show to have run first, because it finds the list through the
 * activity and waits on the main looper until that position is bound.
 */
package com.chat.uikit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.TestSession;
import com.chat.base.act.WKWebViewActivity;
import com.chat.base.config.WKApiConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.PlayVideoMenu;
import com.chat.uikit.R;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    /**
     * Builds the smallest post the feed renders: an id, the text and a fixed creation time.
     * Callers add the link, video or image fields to it before seeding it.
     */
    public static JSONObject post(long id, String content) {
        JSONObject post = new JSONObject();
        post.put("id", id);
        post.put("content", content);
        post.put("created_at", "2026-12-12 10:00");
        return post;
    }

    /** The feed as the chat tab embeds it, in a plain activity. */
    public static AppCompatActivity show(FeedFragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow rather than commit, so the fragment's view, including feedRv, is attached
        // before this returns and list() can find it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    public static RecyclerView list(AppCompatActivity activity) {
        return activity.findViewById(R.id.feedRv);
    }

    public static View row(AppCompatActivity activity, int position) {
        list(activity).scrollToPosition(position);
        // Scrolling alone does not bind a holder while the main looper is paused, so each poll
        // advances the looper 20 ms and then checks for the holder at that position.
        TestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list(activity).findViewHolderForAdapterPosition(position) != null;
        });
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theFeedPagesRefreshesAndOpensLinksVideosAndImages() {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        // Twenty-four plain posts plus the link, video and picture posts make 27, more than the 20
        // of the first page, so a second page exists.
        for (int id = 1; id <= 24; id++) api.addFeedPost(post(id, "post " + id));
        JSONObject link = post(25, "a link");
        link.put("link_url", "https://example.org/news");
        link.put("link_title", "News");
        api.addFeedPost(link);
        JSONObject video = post(26, "a video");
        video.put("video_url", "file/preview/v.mp4");
        video.put("duration_ms", 61_000);
        api.addFeedPost(video);
        JSONObject pictures = post(27, "two pictures");
        pictures.put("imgs", new JSONArray(Arrays.asList("file/preview/a.png", "file/preview/b.png")));
        api.addFeedPost(pictures);
        List<PlayVideoMenu> played = new ArrayList<>();
        EndpointManager.getInstance().setMethod("play_video", menu -> played.add((PlayVideoMenu) menu));

        AppCompatActivity activity = show(FeedFragment.newEmbeddedInstance());
        RecyclerView list = list(activity);
        // The first page holds 20 items, newest first. That is why rows 0, 1 and 2 below are posts
        // 27, 26 and 25: the pictures, the video and the link.
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == 20);
        // The embedded instance keeps the feed's own header gone.
        assertEquals(View.GONE, activity.findViewById(R.id.feedHeader).getVisibility());

        // images: the viewer opens on the tapped one, with both pictures
        RecyclerView images = row(activity, 0).findViewById(R.id.imagesRv);
        // The inner image list binds its holders in its own layout pass, so the second picture's
        // holder is awaited before it is tapped.
        TestSession.waitFor(() -> images.findViewHolderForAdapterPosition(1) != null);
        images.findViewHolderForAdapterPosition(1).itemView.performClick();
        ImageViewerPopupView viewer = (ImageViewerPopupView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        // Relative image paths are shown prefixed with WKApiConfig.baseUrl, in post order. The
        // viewer starts at index 1, the picture that was tapped.
        assertEquals(Arrays.asList(WKApiConfig.baseUrl + "file/preview/a.png", WKApiConfig.baseUrl + "file/preview/b.png"),
                viewer.getImageUrls());
        assertEquals(1, viewer.getCurrentPosition());
        viewer.dismiss();

        // video card: "play_video" with the full URL
        View card = row(activity, 1).findViewById(R.id.videoLayout);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        // The play_video method registered above records each menu it gets, so entry 0 comes from
        // this tap. Its video path is expanded with baseUrl as well, and the menu is marked
        // socialMedia.
        assertEquals(WKApiConfig.baseUrl + "file/preview/v.mp4", played.get(0).url);
        assertTrue(played.get(0).socialMedia);

        // link: the web container with the post's link
        row(activity, 2).findViewById(R.id.linkLayout).performClick();
        // The web page is started through the application, so the intent is read from the
        // application's shadow.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WKWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/news", web.getStringExtra("url"));

        // scrolling to the end loads page 2
        row(activity, 15);
        list.scrollBy(0, 5000);
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == 27);

        // pull to refresh starts again from page 1 with the new post on top
        api.addFeedPost(post(28, "fresh"));
        ((SmartRefreshLayout) activity.findViewById(R.id.refreshLayout)).autoRefresh();
        // Each poll advances the main looper 100 ms for the refresh to run. The count drops back
        // to 20 because page 1 replaces the list instead of being appended to it.
        TestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getItemCount() == 20;
        });
        // The newest post, 28, is now at the top.
        assertEquals("fresh", ((android.widget.TextView) row(activity, 0).findViewById(R.id.contentTv)).getText().toString());
    }
}
