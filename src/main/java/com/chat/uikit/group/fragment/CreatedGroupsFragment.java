/*
 * Lists the group chats the current user owns, built from locally stored group conversations.
 * refreshGroupData walks each conversation, looks up its channel and the current user's member
 * row, and keeps the groups where that row's role is 1. It then sorts the rows, shows or hides the
 * empty hint and replaces the adapter's list. Groups with no member row are queued in
 * syncingChannels and synced through GroupModel, and when the last pending sync calls back,
 * refreshGroupData runs again. initListener uses the adapter that initView creates, and initData
 * creates the pending set before the first load.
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

public class CreatedGroupsFragment extends WKBaseFragment<FragGroupListLayoutBinding> {
    private GroupsManagerListAdapter groupAdapter;

    /**
     * Channel ids whose member sync has started but not yet called back. It is created in initData
     * and emptied by the sync callbacks, and the set becoming empty is what triggers the reload.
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
        // A pull refresh reloads synchronously from local storage, then ends the refresh indicator
        // after a 1000 ms delay.
        wkVBinding.refreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshGroupData();
            refreshLayout.finishRefresh(1000);
        });
        // Tapping a row opens that group's chat by its group_no; a null item for a stale position
        // is ignored.
        groupAdapter.setOnItemClickListener((adapter, view, position) -> {
            GroupEntity entity = groupAdapter.getItem(position);
            if (entity != null)
                WKIMUtils.getInstance().startChatActivity(new ChatViewMenu(getActivity(), entity.group_no, WKChannelType.GROUP, 0, true));
        });
    }

    @Override
    protected void initData() {
        // Must exist before refreshGroupData runs, because that method adds ids to it.
        syncingChannels = new HashSet<>();
        refreshGroupData();
    }

    // 刷新群组信息数据源
    private void refreshGroupData() {
        // Worked case: suppose there are conversations for groups A, B and C, and the user's row
        // has role 1 in A, role 2 in B and no row in C. The result lists only A, and C is recorded
        // in both sets so its sync starts below. Conversations whose channel is not stored locally
        // are skipped without a sync.
        List<WKConversationMsg> list = WKIM.getInstance().getConversationManager().getWithChannelType(WKChannelType.GROUP);
        List<GroupEntity> list1 = new ArrayList<>();
        for (WKConversationMsg wkConversationMsg : list) {
            WKChannel wkChannel = WKIM.getInstance().getChannelManager().getChannel(wkConversationMsg.channelID, WKChannelType.GROUP);
            if (wkChannel != null) {
                WKChannelMember member = WKIM.getInstance().getChannelMembersManager().getMember(wkChannel.channelID, WKChannelType.GROUP, WKConfig.getInstance().getUid());
                if (null != member) {
                    // role 1 为群主
                    if (member.role == 1) {
                        GroupEntity groupEntity = new GroupEntity();
                        groupEntity.group_no = wkChannel.channelID;
                        groupEntity.remark = wkChannel.channelRemark;
                        groupEntity.name = wkChannel.channelName;
                        groupEntity.avatar = wkChannel.avatarCacheKey;
                        list1.add(groupEntity);
                    }
                } else {
                    // 设置群成员信息为空则需要同步，当然同步群可能群成员还没有同步完成，这个时候需要待同步完成后再重新加载数据
                    WKLoggerUtils.getInstance().d("群组的成员信息 为空，需要同步: " + wkChannel.channelID);
                    // Set.add returns false for an id that is already recorded. So each group is
                    // queued for sync at most once per fragment instance, even across later
                    // reloads.
                    if (syncedChannels.add(wkChannel.channelID)) syncingChannels.add(wkChannel.channelID);
                }
            }
        }

        // The shared pending set itself is passed, and the sync callbacks remove ids from this
        // same set.
        if (!syncingChannels.isEmpty()) startMembersSync(syncingChannels);

        // 对数据进行排序
        PyingUtils.getInstance().sortGroupList(list1);

        // The list is set even when it is empty, so old rows are cleared and the hint shows in
        // their place.
        if (WKReader.isEmpty(list1)) {
            wkVBinding.nodataTv.setVisibility(View.VISIBLE);
            wkVBinding.nodataTv.setText(R.string.created_nodata_hint);
        } else {
            wkVBinding.nodataTv.setVisibility(View.GONE);
        }
        groupAdapter.setList(list1);
    }


    // 异步开启多个频道的成员信息同步
    private void startMembersSync(Set<String> channels) {
        for (String channelID : channels) {
            // Each callback removes its id whatever the result code, so a failed sync still counts
            // as finished. Only the callback that empties the set reloads the list.
            GroupModel.getInstance().groupMembersSync(channelID, (code, msg) -> {
                // 成员同步完毕
                syncingChannels.remove(channelID);

                // 所有成员信息同步完毕，刷新数据
                if (syncingChannels.isEmpty()) {
                    WKLoggerUtils.getInstance().d("所有成员同步完成，重新加载数据");
                    // A member row still missing after the reload is not synced again.
                    refreshGroupData();
                }

                // Codes other than 200 are only logged; they neither retry the sync nor hold back
                // the reload.
                if (200 != code)
                    WKLoggerUtils.getInstance().d("成员同步失败: " + channelID + ", code: " + code + ", msg: " + msg);

            });
        }
    }
}
