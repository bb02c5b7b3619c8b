/*
 * Lists the group chats the current user has joined but does not own, using the locally stored
 * group conversations. For each conversation, refreshGroupData finds the channel and the current
 * user's member row and keeps every group where that row's role is not 1. It then sorts the rows,
 * sets the empty hint and replaces the adapter's list. Groups with no member row go into
 * syncingChannels and are synced through GroupModel, and when the last pending callback arrives
 * the list is rebuilt. initListener needs the adapter from initView, and initData creates the
 * pending set before the first load.
 */
package com.chat.uikit.group.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chat.base.base.WKBaseFragment;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.entity.ChatViewMenu;
import com.chat.base.utils.WKReader;
import com.chat.uikit.R;
import com.chat.uikit.chat.manager.WKIMUtils;
import com.chat.uikit.databinding.FragGroupListLayoutBinding;
import com.chat.uikit.group.GroupEntity;
import com.chat.uikit.group.adapter.GroupsManagerListAdapter;
import com.chat.uikit.group.service.GroupModel;
import com.chat.uikit.utils.PyingUtils;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKConversationMsg;
import com.xinbida.wukongim.utils.WKLoggerUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JoinedGroupsFragment extends WKBaseFragment<FragGroupListLayoutBinding> {

    private GroupsManagerListAdapter groupAdapter;

    /**
     * Ids with a member sync in flight. The callbacks remove ids from it, and the callback that
     * leaves it empty reloads the list.
     */
    private Set<String> syncingChannels;

    /** Ids whose member sync was started once; a group still without its row after that is not synced again. */
    private final Set<String> syncedChannels = new HashSet<>();

    @Override
    protected FragGroupListLayoutBinding getViewBinding() {
        return FragGroupListLayoutBinding.inflate(getLayoutInflater());
    }


    @Override
    protected void initView() {
        groupAdapter = new GroupsManagerListAdapter();
        wkVBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        wkVBinding.recyclerView.setAdapter(groupAdapter);
        wkVBinding.refreshLayout.setEnableRefresh(true);
        wkVBinding.refreshLayout.setEnableLoadMore(false);
    }

    @Override
    protected void initListener() {
        // A pull refresh rebuilds the list at once from local data, then closes the indicator
        // after 1000 ms.
        wkVBinding.refreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshGroupData();
            refreshLayout.finishRefresh(1000);
        });
        // Opens the tapped group's chat by group_no; a null item is ignored.
        groupAdapter.setOnItemClickListener((adapter, view, position) -> {
            GroupEntity entity = groupAdapter.getItem(position);
            if (entity != null)
                WKIMUtils.getInstance().startChatActivity(new ChatViewMenu(getActivity(), entity.group_no, WKChannelType.GROUP, 0, true));
        });
    }

    @Override
    protected void initData() {
        // Created here, before the first refreshGroupData call adds ids to it.
        syncingChannels = new HashSet<>();
        refreshGroupData();
    }


    private void refreshGroupData() {
        List<WKConversationMsg> list = WKIM.getInstance().getConversationManager().getWithChannelType(WKChannelType.GROUP);
        List<GroupEntity> list1 = new ArrayList<>();
        List<WKConversationMsg> memberIsNull = new ArrayList<>();
        // Worked case: for groups A (role 1), B (role 2) and C (no member row), only B is listed.
        // A belongs to the created-groups list, and C is queued for sync.
        for (WKConversationMsg wkConversationMsg : list) {
            WKChannel wkChannel = WKIM.getInstance().getChannelManager().getChannel(wkConversationMsg.channelID, WKChannelType.GROUP);
            if (wkChannel != null) {
                WKChannelMember member = WKIM.getInstance().getChannelMembersManager().getMember(wkChannel.channelID, WKChannelType.GROUP, WKConfig.getInstance().getUid());
                if (null != member) {
                    // role 1 为群主，其余为加入的群
                    if (member.role != 1) {
                        GroupEntity groupEntity = new GroupEntity();
                        groupEntity.group_no = wkChannel.channelID;
                        groupEntity.remark = wkChannel.channelRemark;
                        groupEntity.name = wkChannel.channelName;
                        groupEntity.avatar = wkChannel.avatarCacheKey;
                        list1.add(groupEntity);
                    }
                } else {
                    // 设置群成员信息为空则需要同步，当然同步群可能群成员还没有同步完成，这个时候需要待同步完成后再重新加载数据
                    WKLoggerUtils.getInstance().d("群组的成员信息 为空 ~~~");
                    // Set.add returns false when the id was already seen. So after one sync
                    // attempt, a group still missing its row stays out of the list and is not
                    // queued again.
                    if (syncedChannels.add(wkChannel.channelID)) syncingChannels.add(wkChannel.channelID);
                }
            } else {
                // The conversation is skipped entirely: with no local channel there is no id to
                // check membership for.
                WKLoggerUtils.getInstance().d("channel 信息 为空 ~~~");
            }
        }

        // Passes the same set that the callbacks shrink, so the empty-set check in the callback
        // reflects every queued id.
        if (!syncingChannels.isEmpty()) startMembersSync(syncingChannels);


        PyingUtils.getInstance().sortGroupList(list1);
        // Setting the list even when it is empty clears earlier rows behind the hint.
        if (WKReader.isEmpty(list1)) {
            wkVBinding.nodataTv.setVisibility(View.VISIBLE);
            wkVBinding.nodataTv.setText(R.string.joined_nodata_hint);
        } else {
            wkVBinding.nodataTv.setVisibility(View.GONE);
        }
        groupAdapter.setList(list1);
    }


    // 异步开启多个频道的成员信息同步
    private void startMembersSync(Set<String> channels) {
        for (String channelID : channels) {
            // A callback removes its id whatever the code, so failures still count toward
            // completion. The reload runs only in the callback that empties the set.
            GroupModel.getInstance().groupMembersSync(channelID, (code, msg) -> {
                // 成员同步完毕
                syncingChannels.remove(channelID);

                // 所有成员信息同步完毕，刷新数据
                if (syncingChannels.isEmpty()) {
                    WKLoggerUtils.getInstance().d("所有成员同步完成，重新加载数据");
                    // A member row still missing after the reload is not synced again.
                    refreshGroupData();
                }

                // 200 is logged as success; any other code is logged as a failure, with no retry.
                if (200 == code) WKLoggerUtils.getInstance().d("成员同步成功!: " + channelID + ", code: " + code + ", msg: " + msg);
                else WKLoggerUtils.getInstance().d("成员同步失败: " + channelID + ", code: " + code + ", msg: " + msg);

            });
        }
    }
}
