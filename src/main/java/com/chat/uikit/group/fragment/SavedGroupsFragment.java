/*
 * Lists the group chats the user has saved, asking the server first and falling back to local
 * storage. refreshGroupData calls GroupModel.getMyGroups. A 200 code passes the server list to
 * setMyGroups, which fills in avatar cache keys from the locally stored channels. Any other code
 * runs loadLocalSavedGroups, which builds sorted rows from local group channels. Both paths set
 * the empty hint and replace the adapter's list, and taps are handled as child clicks on each
 * row's contentLayout view.
 */
package com.chat.uikit.group.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chat.base.base.WKBaseFragment;
import com.chat.base.endpoint.entity.ChatViewMenu;
import com.chat.base.utils.WKReader;
import com.chat.uikit.R;
import com.chat.uikit.chat.manager.WKIMUtils;
import com.chat.uikit.databinding.FragGroupListLayoutBinding;
import com.chat.uikit.group.GroupEntity;
import com.chat.uikit.group.adapter.SavedGroupAdapter;
import com.chat.uikit.group.service.GroupModel;
import com.chat.uikit.utils.PyingUtils;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;

import java.util.ArrayList;
import java.util.List;

public class SavedGroupsFragment extends WKBaseFragment<FragGroupListLayoutBinding> {
    private SavedGroupAdapter groupAdapter;

    @Override
    protected FragGroupListLayoutBinding getViewBinding() {
        return FragGroupListLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        groupAdapter = new SavedGroupAdapter();
        wkVBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        wkVBinding.recyclerView.setAdapter(groupAdapter);
        wkVBinding.refreshLayout.setEnableRefresh(true);
        wkVBinding.refreshLayout.setEnableLoadMore(false);

    }

    @Override
    protected void initListener() {
        // The indicator finishes after 1000 ms, regardless of when the asynchronous getMyGroups
        // callback arrives.
        wkVBinding.refreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshGroupData();
            refreshLayout.finishRefresh(1000);
        });
        // Only clicks on contentLayout reach the listener below, which opens the group's chat by
        // group_no; a null item is ignored.
        groupAdapter.addChildClickViewIds(R.id.contentLayout);
        groupAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            GroupEntity entity = groupAdapter.getItem(position);
            if (entity != null)
                WKIMUtils.getInstance().startChatActivity(new ChatViewMenu(getActivity(), entity.group_no, WKChannelType.GROUP, 0, true));
        });
    }

    @Override
    protected void initData() {
        refreshGroupData();
    }


    // 优先从服务器获取保存的群，失败时读取本地数据
    private void refreshGroupData() {
        GroupModel.getInstance().getMyGroups((code, msg, list) -> {
            // Only code 200 counts as success; any failure response switches to the local rows
            // instead of leaving the old list in place.
            if (code == 200)
                setMyGroups(list);
            else loadLocalSavedGroups();
        });
    }

    private void setMyGroups(List<GroupEntity> list) {
        // When the server list is empty, the adapter is cleared, so rows from an earlier load
        // do not stay visible under the hint.
        if (WKReader.isEmpty(list)) {
            wkVBinding.nodataTv.setVisibility(View.VISIBLE);
            wkVBinding.nodataTv.setText("您还没有保存任何群聊");
            groupAdapter.setList(new ArrayList<>());
        } else {
            // Ids are gathered first so that all the channels come from a single lookup. Example:
            // server rows g1 and g2, with only g2 stored locally, give g2 the local avatar cache
            // key, while g1 keeps whatever avatar the server sent.
            List<String> channelIds = new ArrayList<>();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                channelIds.add(list.get(i).group_no);
            }
            List<WKChannel> wkChannelList = WKIM.getInstance().getChannelManager().getWithChannelIdsAndChannelType(channelIds, WKChannelType.GROUP);
            int groupSize = list.size();
            for (int i = 0; i < groupSize; i++) {
                for (WKChannel channel : wkChannelList) {
                    // The first channel with a matching non-empty id wins, and null entries are
                    // skipped. Each row scans the whole channel list.
                    if (channel != null && !TextUtils.isEmpty(channel.channelID) && channel.channelID.equals(list.get(i).group_no)) {
                        list.get(i).avatar = channel.avatarCacheKey;
                        break;
                    }
                }
            }
            // The server's order is kept here; unlike the local path, this list is not sorted.
            wkVBinding.nodataTv.setVisibility(View.GONE);
            groupAdapter.setList(list);
        }
    }
    private void loadLocalSavedGroups(){
        List<WKChannel> list = WKIM.getInstance().getChannelManager().getWithFollowAndStatus(WKChannelType.GROUP, 1, 1);
        List<GroupEntity> modelList = new ArrayList<>();
        // Each row copies the channel's id, remark, name and avatar cache key exactly as they are
        // stored locally.
        for (WKChannel wkChannel : list) {
            GroupEntity groupEntity = new GroupEntity();
            groupEntity.group_no = wkChannel.channelID;
            groupEntity.remark = wkChannel.channelRemark;
            groupEntity.name = wkChannel.channelName;
            groupEntity.avatar = wkChannel.avatarCacheKey;
            modelList.add(groupEntity);
        }
        // Sorting happens before the empty check, so the adapter always receives the sorted list.
        PyingUtils.getInstance().sortGroupList(modelList);
        // The adapter here is always reset, so an empty result clears the old rows.
        if (WKReader.isEmpty(modelList)) {
            wkVBinding.nodataTv.setVisibility(View.VISIBLE);
            wkVBinding.nodataTv.setText(R.string.save_nodata_hint);
        } else {
            wkVBinding.nodataTv.setVisibility(View.GONE);
        }
        groupAdapter.setList(modelList);
    }
}
