/*
 * Builds a platform AlertDialog whose content is a single view; the builder keeps only the context
 * and that view.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.view.View;

/**
 * The app's dialog around a view of its own: a plain android.app.AlertDialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private View view;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Each call makes a new dialog with the view last set; without setView the dialog gets a
         * null view.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            dialog.setView(view);
            return dialog;
        }
    }
}
