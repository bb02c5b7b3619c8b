/*
 * Hosts six CollectionFragment tabs in a ViewPager2, one per favorite type, with a search box that
 * drives them all. The fragment list is built once in initView and shared by the pager adapter,
 * the search helper and the collection_delete_finish handler, so all three reach the same
 * instances. A search sends the same keyword to every tab. An outside deletion is likewise applied
 * to every tab, and each fragment ignores entities it doesn't hold.
 */
package com.chat.uikit.user.collection;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.endpoint.EndpointHandler;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.ui.Theme;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActMyCollectionsLayoutBinding;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionsActivity extends WKBaseActivity<ActMyCollectionsLayoutBinding> {

    private FragmentStateAdapter adapter;

    List<CollectionFragment> fragments;
    String[] tabTitles;

    @Override
    protected ActMyCollectionsLayoutBinding getViewBinding() {
        return ActMyCollectionsLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.my_collections_title);
    }

    @Override
    protected void initView() {
        tabTitles = getResources().getStringArray(R.array.collection_tabs);
        // The capacity of 6 matches the fixed tab count.
        fragments = new ArrayList<>(6);
        // This order sets the tab order and must line up with the collection_tabs string array,
        // which needs at least six entries; TYPE_ALL has no tab.
        int[] types = new int[]{
                CollectionFragment.TYPE_TEXT,
                CollectionFragment.TYPE_NOTE,
                CollectionFragment.TYPE_IMG,
                CollectionFragment.TYPE_VIDEO,
                CollectionFragment.TYPE_AUDIO,
                CollectionFragment.TYPE_FILE
        };
        for (int i = 0; i < 6; i++) {
            // Reuse Fragment instances across configuration changes via FragmentManager tags.
            Fragment existing = getSupportFragmentManager().findFragmentByTag("f" + i);
            CollectionFragment frag = existing instanceof CollectionFragment
                    ? (CollectionFragment) existing
                    : CollectionFragment.newInstance(types[i]);
            // Ensure argument presence even on first arrival
            frag.ensureTypeIfMissing(types[i]);
            fragments.add(frag);
        }
        adapter = new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Returns the prebuilt instance rather than a new one, so the list entries are the
                // fragments on screen.
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        };

        wkVBinding.viewpager.setAdapter(adapter);
        TabLayoutMediator mediator = new TabLayoutMediator(wkVBinding.tabLayout, wkVBinding.viewpager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(tabTitles[position]);
            }
        });
        mediator.attach();
        // Swiping is disabled; tabs switch only by tapping.
        wkVBinding.viewpager.setUserInputEnabled(false);
        Theme.setColorFilter(this, wkVBinding.searchIv, R.color.color999);
        Theme.setPressedBackground(wkVBinding.searchIv);
    }

    @Override
    protected void initListener() {
        wkVBinding.searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search runs on the keyboard search action and again when the field loses focus.
                // Each fragment's loadData skips repeated text, so both firing with the same
                // keyword costs one request per tab.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAllKeyWords(wkVBinding.searchEt.getText().toString());
                    return true;
                }
                return false;
            }
        });
        wkVBinding.searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchAllKeyWords(wkVBinding.searchEt.getText().toString());
                }
            }
        });
        EndpointManager.getInstance().setMethod("collection_delete_finish", new EndpointHandler() {
            @Override
            public Object invoke(Object o) {
                // A non-null argument is cast straight to CollectionEntity and removed from every
                // tab; a tab without the item leaves its list unchanged.
                if (o != null) {
                    CollectionEntity entity = (CollectionEntity) o;
                    for (int i = 0; i < fragments.size(); i++) {
                        fragments.get(i).delItem(entity);
                    }
                }
                return null;
            }
        });
    }

    private void searchAllKeyWords(String keyword) {
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                fragments.get(i).loadData(keyword, "1");
            }
        }
    }
}
