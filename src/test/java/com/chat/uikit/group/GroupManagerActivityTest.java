/*
 * Checks the three tabs of GroupManagerActivity and that tapping a group starts ChatActivity for
 * it. Page 0 lists role 1 groups, page 1 the 我加入的 groups and page 2 the saved groups. group seeds
 * a group conversation in the local WKIM store, with the user's member row when one is asked for.
 * list waits for the page fragment tagged "f" plus the page index and for its view, and names
 * reads the adapter's GroupEntity data, keeping only the gm_ groups.
 */
package com.chat.uikit.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chat.base.TestSession;
import com.chat.uikit.R;
import com.chat.uikit.chat.ChatActivity;
import com.google.android.material.tabs.TabLayout;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class GroupManagerActivityTest {

    @Test
    public void theTabsListCreatedJoinedAndSavedGroupsAndATapOpensTheChat() {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        // Role 1 groups belong on page 0. They are added in a different order from the one shown,
        // so the page sorts them, with 北京 between Apple and Zoo.
        group("gm_zoo", "Zoo", 1);
        group("gm_bj", "北京", 1);
        group("gm_apple", "Apple", 1);
        group("gm_club", "Club", 0);
        // Joined elsewhere: the app has the conversation but not yet the member row.
        api.groups().addGroup("gm_new", "Newcomers", "u5", "Eve");
        // On the server u1 is a member with role 0. Locally the conversation has no member row,
        // since role -1 skips it.
        api.groups().addMember("gm_new", "u1", "Ann", 0);
        group("gm_new", "Newcomers", -1);
        api.groups().addGroup("gm_saved", "Saved One", "u5", "Eve");
        // Saved on the server only, with no local conversation, so page 2 gets it from ApiStandIn.
        api.groups().save("u1", "gm_saved");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupManagerActivity.class);
        GroupManagerActivity manager = Robolectric.buildActivity(GroupManagerActivity.class, intent).setup().get();
        TabLayout tabs = manager.findViewById(R.id.tabLayout);
        assertEquals("我加入的", tabs.getTabAt(1).getText().toString());
        assertEquals(List.of("Apple", "北京", "Zoo"), names(manager, 0));

        ViewPager2 pager = manager.findViewById(R.id.viewPager);
        // Switched without a smooth scroll, so the page is created straight away.
        pager.setCurrentItem(1, false);
        TestSession.waitFor(() -> names(manager, 1).containsAll(List.of("Club", "Newcomers")));
        // Once the joined page has loaded, the local store holds u1's gm_new member row with role
        // 0.
        assertEquals(0, WKIM.getInstance().getChannelMembersManager().getMember("gm_new", WKChannelType.GROUP, "u1").role);

        pager.setCurrentItem(2, false);
        TestSession.waitFor(() -> names(manager, 2).equals(List.of("Saved One")));
        RecyclerView saved = list(manager, 2);
        saved.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chat = shadowOf(manager).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("gm_saved", chat.getStringExtra("channelId"));
        // channelType is sent as a byte extra. The 0 here is only the fallback for a missing
        // extra.
        assertEquals(WKChannelType.GROUP, chat.getByteExtra("channelType", (byte) 0));
    }

    /** A group conversation of the app, with the user's member row of that role (none when below 0). */
    private static void group(String groupNo, String name, int role) {
        WKChannel channel = new WKChannel(groupNo, WKChannelType.GROUP);
        channel.channelName = name;
        WKIM.getInstance().getChannelManager().saveOrUpdateChannel(channel);
        // A negative role skips the member row.
        if (role >= 0) {
            WKChannelMember member = new WKChannelMember();
            member.channelID = groupNo;
            member.channelType = WKChannelType.GROUP;
            member.memberUID = "u1";
            member.role = role;
            WKIM.getInstance().getChannelMembersManager().saveOrUpdateChannelMembers(Collections.singletonList(member));
        }
        WKMsg msg = new WKMsg();
        msg.channelID = groupNo;
        msg.channelType = WKChannelType.GROUP;
        msg.fromUID = "u5";
        // Receiving a message puts the group's conversation into the app.
        msg.content = "{\"type\":1,\"content\":\"hi\"}";
        WKIM.getInstance().getMsgManager().receiveMsg(msg);
    }

    private static RecyclerView list(GroupManagerActivity manager, int page) {
        // FragmentStateAdapter tags each page fragment "f" plus its item id. With the default ids,
        // that id is the position.
        TestSession.waitFor(() -> manager.getSupportFragmentManager().findFragmentByTag("f" + page) != null);
        Fragment fragment = manager.getSupportFragmentManager().findFragmentByTag("f" + page);
        TestSession.waitFor(() -> fragment.getView() != null);
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    /** The shown names of the page's groups among this test's ones, in order. */
    private static List<String> names(GroupManagerActivity manager, int page) {
        List<String> names = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter<?, ?>) list(manager, page).getAdapter()).getData()) {
            GroupEntity group = (GroupEntity) item;
            if (group.group_no.startsWith("gm_")) names.add(group.name);
        }
        return names;
    }
}
