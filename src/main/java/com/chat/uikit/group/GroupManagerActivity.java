/*
 * Hosts three group lists in a ViewPager2 with a tab strip. The pager's FragmentStateAdapter
 * creates the created, joined or saved groups fragment by position, and TabLayoutMediator labels
 * each tab from TITLES at the same index.
 */
package com.chat.uikit.group;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActGroupManagerLayoutBinding;
import com.chat.uikit.group.fragment.CreatedGroupsFragment;
import com.chat.uikit.group.fragment.JoinedGroupsFragment;
import com.chat.uikit.group.fragment.SavedGroupsFragment;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * The user's groups as three tabs: created, joined and saved.
 */
public class GroupManagerActivity extends WKBaseActivity<ActGroupManagerLayoutBinding> {
    /**
     * Its length sets the page count, and its order must match createFragment's positions: 0
     * created, 1 joined, anything else saved.
     */
    private static final int[] TITLES = {R.string.created_groups, R.string.joined_groups, R.string.saved_groups};

    @Override
    protected ActGroupManagerLayoutBinding getViewBinding() {
        return ActGroupManagerLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.group_manager_title);
    }

    @Override
    protected void initView() {
        wkVBinding.viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Every position other than 0 and 1 gets the saved list; with three titles, that
                // is only position 2.
                return position == 0 ? new CreatedGroupsFragment()
                        : position == 1 ? new JoinedGroupsFragment() : new SavedGroupsFragment();
            }

            @Override
            public int getItemCount() {
                return TITLES.length;
            }
        });
        // attach requires the pager to already have an adapter, which is why setAdapter runs
        // first.
        new TabLayoutMediator(wkVBinding.tabLayout, wkVBinding.viewPager,
                (tab, position) -> tab.setText(TITLES[position])).attach();
    }
}
