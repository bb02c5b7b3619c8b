/*
 * Gives each page its view binding and a fixed startup order. onCreateView asks the subclass for
 * the binding and returns its root. onViewCreated then sets the back arrow's visibility, if the
 * layout has one, before calling the three init hooks.
 */
package com.chat.base.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.chat.base.R;

/**
 * Base of the app's pages: shows the page's view binding and runs initView, initListener and
 * initData once the view exists.
 */
public abstract class WKBaseFragment<WKVBinding extends ViewBinding> extends Fragment {
    /**
     * Replaced on each onCreateView, so after the view is recreated it points at the new views.
     */
    protected WKVBinding wkVBinding;

    protected abstract WKVBinding getViewBinding();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // getViewBinding gets neither the inflater nor the container, so the subclass inflates on
        // its own and must not attach to the container, since Fragment adds the returned view
        // itself.
        wkVBinding = getViewBinding();
        return wkVBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View back = view.findViewById(R.id.backIv);
        // GONE rather than INVISIBLE, so a hidden arrow frees its space.
        if (back != null) back.setVisibility(isShowBackLayout() ? View.VISIBLE : View.GONE);
        initView();
        initListener();
        initData();
    }

    /** Whether the page shows a back arrow (when its layout has one). */
    protected boolean isShowBackLayout() {
        return true;
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    protected void initAdapter(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }
}
