/*
 * Shows the friend list: personal channels read from the IM through getWithFollowAndStatus, sorted
 * by ContactsAdapter.sort and tied to the side letter index. The list reloads on pull-down and
 * whenever the IM refreshes a personal channel. A tap opens the user detail screen with the uid.
 * The channel listener added in initListener is removed in onDestroyView under the same key.
 */
package com.chat.uikit.fragment;

import android.content.Intent;

import com.chat.base.base.WKBaseFragment;
import com.chat.uikit.adapter.ContactsAdapter;
import com.chat.uikit.databinding.FragContactsLayoutBinding;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;

/**
 * The contacts tab: the friends (followed user channels) sorted by letter with the side index;
 * a tap opens the friend's detail.
 */
public class ContactsFragment extends WKBaseFragment<FragContactsLayoutBinding> {
    private static final String REFRESH_KEY = "contacts_fragment";
    private ContactsAdapter adapter;

    @Override
    protected FragContactsLayoutBinding getViewBinding() {
        return FragContactsLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        adapter = new ContactsAdapter();
        initAdapter(wkVBinding.recyclerView, adapter);
    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener((a, view, position) -> {
            WKChannel channel = adapter.getItem(position);
            // The detail screen is named as UserDetailActivity's other callers name it, by uid.
            Intent intent = new Intent().setClassName(requireContext(), "com.chat.uikit.user.UserDetailActivity");
            intent.putExtra("uid", channel.channelID);
            startActivity(intent);
        });
        wkVBinding.refreshLayout.setOnRefreshListener(layout -> {
            loadFriends();
            layout.finishRefresh();
        });
        adapter.attachSideBar(wkVBinding.quickSideBarView, wkVBinding.quickSideBarTipsView, wkVBinding.recyclerView);
        // Refreshes of group and other channel types are ignored, since only personal channels
        // appear in this list.
        WKIM.getInstance().getChannelManager().addOnRefreshChannelInfo(REFRESH_KEY, (channel, isEnd) -> {
            if (channel.channelType == WKChannelType.PERSONAL) loadFriends();
        });
    }

    @Override
    protected void initData() {
        loadFriends();
    }

    private void loadFriends() {
        // Sorting before setList keeps the rows in the letter order that the side index expects.
        adapter.setList(ContactsAdapter.sort(
                WKIM.getInstance().getChannelManager().getWithFollowAndStatus(WKChannelType.PERSONAL, 1, 1)));
    }

    @Override
    public void onDestroyView() {
        WKIM.getInstance().getChannelManager().removeRefreshChannelInfo(REFRESH_KEY);
        super.onDestroyView();
    }
}
