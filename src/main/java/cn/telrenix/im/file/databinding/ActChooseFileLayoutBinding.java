/*
 * Wraps the inflated act_choose_file_layout view tree so callers reach the list and the text entry
 * through typed fields instead of id lookups. Both inflate methods inflate the layout and pass the
 * root to bind. bind looks up each required child by id and builds the instance only when all of
 * them are found; otherwise it throws, so an instance never holds a null view.
 */
package cn.telrenix.im.file.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.telrenix.im.file.R;

/**
 * Holds the views of act_choose_file_layout: the recent files list and the pick-from-phone entry.
 */
public final class ActChooseFileLayoutBinding implements ViewBinding {
    /**
     * The layout's root, which getRoot returns so an activity can pass it to setContentView.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView choosePhoneTv;

    private ActChooseFileLayoutBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView, @NonNull TextView choosePhoneTv) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.choosePhoneTv = choosePhoneTv;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActChooseFileLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a parent and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActChooseFileLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToParent false even when attaching, because the next step adds the
        // root with addView; when attachToParent is true, parent must be non-null, since nothing
        // checks it.
        View root = inflater.inflate(R.layout.act_choose_file_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActChooseFileLayoutBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the id looked up last, so breaking out of this block leaves it naming
        // the first child that was not found.
        missingId: {
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.choosePhoneTv;
            TextView choosePhoneTv = ViewBindings.findChildViewById(rootView, id);
            if (choosePhoneTv == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a LinearLayout; any other root type throws
            // ClassCastException here.
            return new ActChooseFileLayoutBinding((LinearLayout) rootView, recyclerView, choosePhoneTv);
        }
        // Turns the numeric id into its resource name so the exception text names the missing
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
