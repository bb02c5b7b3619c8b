/*
 * Feeds a fixed list of Fragment pages to a ViewPager2 and gives each page a stable id taken from
 * its hashCode. fragmentIds runs parallel to fragmentList, so every mutator updates both lists at
 * the same index. Ids are added to createIds when a page is first built, and containsItem answers
 * only from that set. Each mutating method then triggers the matching RecyclerView change
 * notification.
 */
package com.chat.uikit.chat.sticker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SFragmentStateAdapter extends FragmentStateAdapter {
    List<Fragment> fragmentList;

    public SFragmentStateAdapter(FragmentActivity fragmentActivity, List<Fragment> fragmentList1) {
        super(fragmentActivity);
        setFragmentList(fragmentList1);
    }

    public SFragmentStateAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, List<Fragment> fragmentList1) {
        super(fragmentManager, lifecycle);
        setFragmentList(fragmentList1);
    }


    @Override
    public Fragment createFragment(int position) {
        // Records the id as created before handing back the prebuilt fragment, so containsItem
        // will later recognise it.
        Long nFragmentId = fragmentIds.get(position);
        createIds.add(nFragmentId);
        return fragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero pages.
        return fragmentList == null ? 0 : fragmentList.size();
    }


    /**
     * Any previous list is emptied before the new one is stored, so a caller still holding the old
     * list will find it empty. Ids are rebuilt from scratch in the same order.
     */
    public void setFragmentList(List<Fragment> fragmentList1) {
        if (this.fragmentList != null)
            this.fragmentList.clear();
        this.fragmentList = fragmentList1;
        this.fragmentIds.clear();
        for (int i = 0; i < fragmentList1.size(); i++) {
            fragmentIds.add(Long.valueOf(fragmentList1.get(i).hashCode()));
        }
        notifyDataSetChanged();
    }


    /**
     * Adds nothing when no list has been set. Ids are added before fragments so both lists keep
     * the same length.
     */
    public void addNewPages(List<Fragment> fragmentList1) {
        if (this.fragmentList != null) {
            ArrayList<Long> fIds = new ArrayList<>();
            for (int i = 0; i < fragmentList1.size(); i++) {
                fIds.add(Long.valueOf(fragmentList1.get(i).hashCode()));
            }
            this.fragmentIds.addAll(fIds);
            this.fragmentList.addAll(fragmentList1);
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts at pos in both lists, so later pages shift by one. A pos greater than the size
     * throws IndexOutOfBoundsException.
     */
    public void setNewPage(int pos, Fragment fragment) {
        if (this.fragmentList != null) {
            this.fragmentIds.add(pos, Long.valueOf(fragment.hashCode()));
            this.fragmentList.add(pos, fragment);
            notifyItemInserted(pos);
        }
    }

    public void setNewPage(Fragment fragment) {
        if (this.fragmentList != null) {
            this.fragmentIds.add(Long.valueOf(fragment.hashCode()));
            this.fragmentList.add(fragment);
            notifyDataSetChanged();
        }
    }


    /**
     * Removes by index from both lists. Because ids are Long values, the index overload of remove
     * is used here.
     */
    public void removeItem(int position) {
        if (this.fragmentList != null) {

            this.fragmentIds.remove(position);
            this.fragmentList.remove(position);
            notifyItemRemoved(position);

        }
    }

    public void removeItem(Fragment fragment) {
        if (this.fragmentList != null) {
            // A fragment not in the list gives -1 here, and the following remove throws
            // IndexOutOfBoundsException.
            int pos = this.fragmentList.indexOf(fragment);
            this.fragmentIds.remove(pos);
            this.fragmentList.remove(pos);
            notifyItemRemoved(pos);


        }
    }


    @Override
    public long getItemId(int position) {
        // Returns the stored hashCode id, so the id of a page stays the same when other pages are
        // inserted or removed around it.
        return fragmentIds.get(position);
    }


    private final List<Long> fragmentIds = new ArrayList<>();
    private final HashSet<Long> createIds = new HashSet<>();

    @Override
    public boolean containsItem(long itemId) {
        // Reports an id as present only if createFragment has already produced it.
        return createIds.contains(itemId);
    }
}
