/*
 * One LinkedHashMap of picked members is the state both lists read. The members list tags a row
 * when its uid is a key, and the picked list is rebuilt from the map's values after each change.
 * Stored group members are turned into personal channels so ContactsAdapter can sort and draw
 * them. Confirming hands the picked channels to the endpoint with finish as the success callback.
 */
package com.chat.uikit.group;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.CreateVideoCallMenu;
import com.chat.uikit.R;
import com.chat.uikit.adapter.ContactsAdapter;
import com.chat.uikit.databinding.ActChooseVideoCallMembersLayoutBinding;
import com.chat.uikit.group.service.GroupModel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKChannelType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks group members to invite into a running group voice call (the meeting's invite button; extras
 * "roomName", "channelId" the group, "inCallUids"): the group's members the IM holds, less this user
 * and those in the call, by letter with the side index; a tap picks or unpicks one, the picked are
 * listed apart (a tap there unpicks), and confirming invites them (invite_group_voice_members).
 * Pulling the list down syncs the group's members first.
 */
public class ChooseVideoCallMembersActivity extends WKBaseActivity<ActChooseVideoCallMembersLayoutBinding> {
    private String roomName;
    private String groupNo;
    /** Picked members by uid, in the order picked. */
    private final Map<String, WKChannel> picked = new LinkedHashMap<>();
    private final ContactsAdapter pickedAdapter = new ContactsAdapter();
    /**
     * Reuses the contact row and turns its creatorTagTv into the picked tag. Both setText and
     * setGone run on every bind, because recycled holders keep the previous row's state.
     */
    private final ContactsAdapter membersAdapter = new ContactsAdapter() {
        @Override
        protected void convert(@NonNull BaseViewHolder holder, WKChannel item) {
            super.convert(holder, item);
            holder.setText(R.id.creatorTagTv, R.string.video_call_member_picked);
            holder.setGone(R.id.creatorTagTv, !picked.containsKey(item.channelID));
        }
    };

    @Override
    protected ActChooseVideoCallMembersLayoutBinding getViewBinding() {
        return ActChooseVideoCallMembersLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initPresenter() {
        roomName = getIntent().getStringExtra("roomName");
        groupNo = getIntent().getStringExtra("channelId");
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.invite_video_call_members);
    }

    @Override
    protected String getRightTvText(TextView rightTv) {
        return getString(R.string.sure);
    }

    @Override
    protected void initView() {
        initAdapter(wkVBinding.recyclerView, membersAdapter);
        initAdapter(wkVBinding.selectUserRecyclerView, pickedAdapter);
        membersAdapter.attachSideBar(wkVBinding.quickSideBarView, wkVBinding.quickSideBarTipsView, wkVBinding.recyclerView);
    }

    @Override
    protected void initListener() {
        membersAdapter.setOnItemClickListener((adapter, view, position) -> {
            WKChannel member = membersAdapter.getItem(position);
            // remove returns null only when the uid was not picked, so this one line toggles: the
            // first tap puts the member in, the second takes them out.
            if (picked.remove(member.channelID) == null) picked.put(member.channelID, member);
            showPicked();
        });
        pickedAdapter.setOnItemClickListener((adapter, view, position) -> {
            picked.remove(pickedAdapter.getItem(position).channelID);
            showPicked();
        });
        // Members reload and the spinner stops whatever code the sync reports, so a failed sync
        // still shows the members already stored.
        wkVBinding.refreshLayout.setOnRefreshListener(layout -> GroupModel.getInstance().groupMembersSync(groupNo, (code, msg) -> {
            loadMembers();
            layout.finishRefresh();
        }));
    }

    @Override
    protected void initData() {
        loadMembers();
    }

    private void loadMembers() {
        List<String> inCall = getIntent().getStringArrayListExtra("inCallUids");
        List<WKChannel> members = new ArrayList<>();
        for (WKChannelMember member : WKIM.getInstance().getChannelMembersManager().getMembers(groupNo, WKChannelType.GROUP)) {
            // && binds tighter than ||, so a member is skipped when it is this user, or when
            // inCall exists and holds its uid; a missing inCallUids extra excludes only this user.
            if (member.memberUID.equals(WKConfig.getInstance().getUid()) || inCall != null && inCall.contains(member.memberUID)) continue;
            WKChannel channel = new WKChannel(member.memberUID, WKChannelType.PERSONAL);
            channel.channelName = member.memberName;
            members.add(channel);
        }
        membersAdapter.setList(ContactsAdapter.sort(members));
    }

    private void showPicked() {
        // Every member row is rebound so the tags follow the map; the picked list is sorted by
        // letter, so it does not keep the pick order the map holds.
        membersAdapter.notifyDataSetChanged();
        pickedAdapter.setList(ContactsAdapter.sort(new ArrayList<>(picked.values())));
    }

    @Override
    protected void rightLayoutClick() {
        // Nothing picked means nothing is invoked.
        if (picked.isEmpty()) return;
        CreateVideoCallMenu menu = new CreateVideoCallMenu();
        menu.roomName = roomName;
        // A copy is handed over, so later changes to picked leave the menu's list as it was.
        menu.WKChannels = new ArrayList<>(picked.values());
        menu.onSuccess = this::finish;
        EndpointManager.getInstance().invoke("invite_group_voice_members", menu);
    }
}
