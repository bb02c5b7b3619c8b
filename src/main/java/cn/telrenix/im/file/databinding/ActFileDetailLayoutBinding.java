/*
 * Gives typed access to the views of act_file_detail_layout through one final field per view, all
 * set once in the private constructor. The inflate methods only inflate the layout and optionally
 * attach it, then hand the root to bind. bind checks the five children in a fixed order: the
 * button, the progress bar, then the name, size and type text views. It stops at the first one
 * that is absent and throws with that view's resource name, so a returned binding always has every
 * field set.
 */
package cn.telrenix.im.file.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.telrenix.im.file.R;

/**
 * Holds the views of act_file_detail_layout: the file's type, name and size, the download progress and the button.
 */
public final class ActFileDetailLayoutBinding implements ViewBinding {
    /**
     * The LinearLayout root; getRoot returns it, and bind assumes the layout's root has this type.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button operationBtn;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView tvFileName;

    @NonNull
    public final TextView tvFileSize;

    @NonNull
    public final TextView tvFileType;

    private ActFileDetailLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button operationBtn, @NonNull ProgressBar progressBar, @NonNull TextView tvFileName, @NonNull TextView tvFileSize, @NonNull TextView tvFileType) {
        this.rootView = rootView;
        this.operationBtn = operationBtn;
        this.progressBar = progressBar;
        this.tvFileName = tvFileName;
        this.tvFileSize = tvFileSize;
        this.tvFileType = tvFileType;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActFileDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with a null parent and no attaching, so the caller decides where the
        // root goes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActFileDetailLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only to produce layout params; attaching is done separately below
        // so bind always gets the root view itself, and a true attachToParent needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.act_file_detail_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActFileDetailLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labeled block with id still set to that child, for
        // example R.id.progressBar when the button exists but the progress bar does not.
        missingId: {
            id = R.id.operationBtn;
            Button operationBtn = ViewBindings.findChildViewById(rootView, id);
            if (operationBtn == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tvFileName;
            TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
            if (tvFileName == null) {
                break missingId;
            }

            id = R.id.tvFileSize;
            TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
            if (tvFileSize == null) {
                break missingId;
            }

            id = R.id.tvFileType;
            TextView tvFileType = ViewBindings.findChildViewById(rootView, id);
            if (tvFileType == null) {
                break missingId;
            }

            // Reached only after all five lookups succeed; the cast throws ClassCastException if
            // the root is not a LinearLayout.
            return new ActFileDetailLayoutBinding((LinearLayout) rootView, operationBtn, progressBar, tvFileName, tvFileSize, tvFileType);
        }
        // The numeric id is resolved to its resource name so the error says which view is missing
        // from the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
