/*
 * Tests the main tab screen for a signed-in session. The bottom bar and the ViewPager2 must stay
 * in step. The chat page lists IM conversations, newest first, with unread counts, and the
 * contacts page lists followed friends grouped by letter. The connect tab appears only when both
 * the server switch and the user's choice are on. Helpers find pages among the attached fragments,
 * bind list rows to their item bindings and tap the bar by slot. The static tabOn is what the
 * rerouted app config returns, so changing it takes effect on the next config fetch.
 */
package com.chat.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.TestSession;
import com.chat.base.config.WKConfig;
import com.chat.base.config.ZhiwangPreference;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.LoginMenu;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.entity.UserInfoSetting;
import com.chat.uikit.databinding.ItemChatConvLayoutBinding;
import com.chat.uikit.databinding.ItemGroupContactBinding;
import com.chat.uikit.fragment.ChatConversationFragment;
import com.chat.uikit.fragment.FeedFragment;
import com.chat.uikit.fragment.ConnectFragment;
import com.chat.uikit.fragment.ContactsFragment;
import com.chat.uikit.fragment.FindFragment;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKTextContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {
    /** zhiwang_tab_on that the stand-in's common/appconfig answers while a test runs. */
    private static volatile int tabOn;

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs 500 ms of simulated main looper time, enough for posted UI work. Every open and every
     * tap ends with this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static TabActivity open(Intent intent) {
        TabActivity activity = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static TabActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), TabActivity.class));
    }

    /**
     * Returns the first attached fragment of the given type, and fails the test instead of
     * returning null when that page was never created.
     */
    private static <F extends Fragment> F page(TabActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Only rows that are already laid out have a view holder; a row off screen would give null
     * here.
     */
    private static View row(Fragment page, int position) {
        RecyclerView list = page.requireView().findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the bottom bar in the slot of the visible tab at index. */
    private static void tapTab(ReferenceNavigationView bar, int index, int visibleCount) {
        // Aims at the centre of the slot. For example, with a 300 px bar and 3 visible tabs, index
        // 1 gives 300 × 1.5 / 3 = 150. The y of 10 only has to fall inside the bar.
        float x = bar.getWidth() * (index + 0.5f) / visibleCount;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time count as a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        idle();
    }

    @Test
    public void theLoginMenuOpensTheTabsWhereTapsAndSwipesMoveBarAndPagerTogether() {
        TestSession.signIn("u1", "Ann");
        // invokes collects the menus from every registered "login_menus" endpoint; clicking the
        // first one must open the tab screen.
        List<LoginMenu> menus = EndpointManager.getInstance().invokes("login_menus", null);
        menus.get(0).iMenuClick.onClick();
        Intent intent = nextStarted();
        assertEquals(TabActivity.class.getName(), intent.getComponent().getClassName());

        TabActivity activity = open(intent);
        ReferenceNavigationView bar = activity.findViewById(R.id.bottom_navigation);
        androidx.viewpager2.widget.ViewPager2 vp = activity.findViewById(R.id.vp);
        // Default app config: zhiwang_tab_on is 0, so there is no connect tab and three pages.
        assertFalse(bar.getMenu().findItem(R.id.i_connect).isVisible());
        assertEquals(3, vp.getAdapter().getItemCount());
        assertEquals(R.id.i_chat, bar.getSelectedItemId());

        tapTab(bar, 1, 3);
        assertEquals(R.id.i_contacts, bar.getSelectedItemId());
        assertEquals(1, vp.getCurrentItem());
        page(activity, ContactsFragment.class);

        // Dragging left by 60% of the pager's width passes the page threshold, so the pager
        // settles on page 2. The bar must follow to the find item.
        vp.beginFakeDrag();
        vp.fakeDragBy(-vp.getWidth() * 0.6f);
        vp.endFakeDrag();
        idle();
        assertEquals(2, vp.getCurrentItem());
        assertEquals(R.id.i_find, bar.getSelectedItemId());
        page(activity, FindFragment.class);
    }

    @Test
    public void theChatListShowsTheImConversationsAndATapOpensTheChat() {
        TestSession.signIn("u1", "Ann");
        WKChannel group = new WKChannel("g_tab_team", WKChannelType.GROUP);
        group.channelName = "Team";
        WKIM.getInstance().getChannelManager().saveOrUpdateChannel(group);
        // Two group messages arrive, then one personal message. The personal one is newest and so
        // sits at the top.
        receive("g_tab_team", WKChannelType.GROUP, "lunch?");
        receive("g_tab_team", WKChannelType.GROUP, "at noon");
        receive("u_tab_bob", WKChannelType.PERSONAL, "hi Ann");

        TabActivity activity = open();
        ChatConversationFragment chat = page(activity, ChatConversationFragment.class);
        ItemChatConvLayoutBinding top = ItemChatConvLayoutBinding.bind(row(chat, 0));
        // Unknown channel: its id stands for the name.
        assertEquals("u_tab_bob", top.nameTv.getText().toString());
        assertEquals("hi Ann", top.contentTv.getText().toString());
        // Each row shows the unread count for its conversation: one for the personal chat and two
        // for the group.
        assertEquals("1", top.msgCountTv.getText().toString());
        ItemChatConvLayoutBinding second = ItemChatConvLayoutBinding.bind(row(chat, 1));
        assertEquals("Team", second.nameTv.getText().toString());
        assertEquals("at noon", second.contentTv.getText().toString());
        assertEquals("2", second.msgCountTv.getText().toString());
        // The chat page hosts the feed as a child fragment inside its own container.
        assertTrue(chat.getChildFragmentManager().findFragmentById(R.id.feedContainer)
                instanceof FeedFragment);
        // No live module in the app config: the live row stays hidden.
        assertEquals(View.GONE, chat.requireView().findViewById(R.id.liveHighlightsScroll).getVisibility());

        // A message arriving while the list shows moves its conversation to the top.
        receive("g_tab_team", WKChannelType.GROUP, "ok");
        idle();
        ItemChatConvLayoutBinding moved = ItemChatConvLayoutBinding.bind(row(chat, 0));
        assertEquals("Team", moved.nameTv.getText().toString());
        // The group now has three unread messages and has moved above the personal chat.
        assertEquals("3", moved.msgCountTv.getText().toString());

        row(chat, 0).performClick();
        Intent chatIntent = nextStarted();
        assertEquals("com.chat.uikit.chat.ChatActivity", chatIntent.getComponent().getClassName());
        assertEquals("g_tab_team", chatIntent.getStringExtra("channelId"));
        // The chat screen receives the channel id plus its type, passed as a byte extra.
        assertEquals(WKChannelType.GROUP, chatIntent.getByteExtra("channelType", (byte) 0));
    }

    @Test
    public void contactsAreTheFriendsSortedByLetterAndATapOpensTheDetail() {
        TestSession.signIn("u1", "Ann");
        // The last argument is follow. Only channels with 1 are listed, so u_c_dan with 0 is left
        // out, which gives four rows.
        friend("u_c_amy", "amy", null, 1);
        friend("u_c_zhang", "张三", null, 1);
        friend("u_c_carl", "Carl", "Al", 1);
        friend("u_c_dan", "Dan", null, 0);
        friend("u_c_8", "8ball", null, 1);

        TabActivity activity = open();
        ReferenceNavigationView bar = activity.findViewById(R.id.bottom_navigation);
        tapTab(bar, 1, 3);
        ContactsFragment contacts = page(activity, ContactsFragment.class);
        RecyclerView list = contacts.requireView().findViewById(R.id.recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        // Rows are sorted by the shown name, with the remark taking precedence. "Al" for u_c_carl
        // sorts before "amy", which shares section A, so only the first row shows the header. The
        // Han-character name is listed under Z, and a name that starts with a digit goes under
        // "#".
        String[] names = {"Al", "amy", "张三", "8ball"};
        String[] sections = {"A", null, "Z", "#"};
        for (int i = 0; i < names.length; i++) {
            ItemGroupContactBinding item = ItemGroupContactBinding.bind(row(contacts, i));
            assertEquals(names[i], item.nameTv.getText().toString());
            assertEquals(sections[i] != null, item.sectionLayout.getVisibility() == View.VISIBLE);
            if (sections[i] != null) assertEquals(sections[i], item.sectionTitleTv.getText().toString());
        }

        // Row 2 is u_c_zhang, whose uid must travel in the "uid" extra.
        row(contacts, 2).performClick();
        Intent detail = nextStarted();
        assertEquals("com.chat.uikit.user.UserDetailActivity", detail.getComponent().getClassName());
        assertEquals("u_c_zhang", detail.getStringExtra("uid"));
    }

    @Test
    public void theConnectTabShowsOnlyWithTheServerSwitchAndTheUsersChoice() {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        // Replaces the app config answer, so each fetch reports the current tabOn with no links
        // and no modules.
        api.routePublic("GET", "common/appconfig", r -> {
            JSONObject config = new JSONObject();
            config.put("zhiwang_tab_on", tabOn);
            config.put("zhiwang_links", new JSONObject());
            config.put("zhiwang_modules", new JSONArray());
            return ApiStandIn.Reply.ok(config);
        });
        // Sets zhiwang_pro_on to 1 and saves it in the stored user info, so it holds for every
        // screen opened below.
        UserInfoEntity user = WKConfig.getInstance().getUserInfo();
        user.setting = new UserInfoSetting();
        user.setting.zhiwang_pro_on = 1;
        WKConfig.getInstance().saveUserInfo(user);
        try {
            tabOn = 1;
            // Switch on, but the user has not opted in.
            TabActivity activity = open();
            ReferenceNavigationView bar = activity.findViewById(R.id.bottom_navigation);
            // The config arrives asynchronously after the screen opens, so the test waits for it
            // before checking the bar.
            TestSession.waitFor(() -> WKConfig.getInstance().getAppConfig().zhiwang_tab_on == 1);
            idle();
            // The server switch alone is not enough to show the tab.
            assertFalse(bar.getMenu().findItem(R.id.i_connect).isVisible());

            // After the opt-in is recorded, a new screen is built, and that screen must show the
            // connect tab.
            ZhiwangPreference.recordManualChoice("u1", true);
            ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
            idle();
            activity = controller.get();
            bar = activity.findViewById(R.id.bottom_navigation);
            androidx.viewpager2.widget.ViewPager2 vp = activity.findViewById(R.id.vp);
            assertTrue(bar.getMenu().findItem(R.id.i_connect).isVisible());
            assertEquals(4, vp.getAdapter().getItemCount());
            // Connect is the third of the four visible tabs, so its index is 2.
            tapTab(bar, 2, 4);
            assertEquals(R.id.i_connect, bar.getSelectedItemId());
            assertEquals(2, vp.getCurrentItem());
            page(activity, ConnectFragment.class);

            // The server turns the switch off: on the next resume the tab goes, back to the chat page.
            tabOn = 0;
            // Pause then resume makes the screen fetch the config again, now with tabOn 0. The
            // connect page was showing, so the screen must fall back to chat at index 0.
            controller.pause().resume();
            TestSession.waitFor(() -> WKConfig.getInstance().getAppConfig().zhiwang_tab_on == 0);
            idle();
            assertFalse(bar.getMenu().findItem(R.id.i_connect).isVisible());
            assertEquals(3, vp.getAdapter().getItemCount());
            assertEquals(R.id.i_chat, bar.getSelectedItemId());
            assertEquals(0, vp.getCurrentItem());
        } finally {
            // Both the static tabOn and the stored opt-in outlive this test, so they are reset
            // even when an assertion fails.
            tabOn = 0;
            ZhiwangPreference.recordManualChoice("u1", false);
        }
    }

    private static void receive(String channelId, byte channelType, String text) {
        WKMsg msg = new WKMsg();
        msg.channelID = channelId;
        msg.channelType = channelType;
        // A personal message comes from the peer whose id is the channel id; a group message comes
        // from a fixed member uid.
        msg.fromUID = channelType == WKChannelType.PERSONAL ? channelId : "u_tab_member";
        msg.baseContentMsgModel = new WKTextContent(text);
        WKIM.getInstance().getMsgManager().receiveMsg(msg);
    }

    /**
     * Saves a personal channel with a name, an optional remark and a follow flag, which the
     * contacts page reads from the channel store.
     */
    private static void friend(String uid, String name, String remark, int follow) {
        WKChannel channel = new WKChannel(uid, WKChannelType.PERSONAL);
        channel.channelName = name;
        channel.channelRemark = remark;
        channel.follow = follow;
        WKIM.getInstance().getChannelManager().saveOrUpdateChannel(channel);
    }
}
