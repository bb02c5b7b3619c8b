/*
 * Builds the chat input in code, without a layout file. A vertical panel holds a row with a
 * stretching text field and a send button, and below it a fixed-height toolbar row. The fields are
 * public so the chat screen can attach listeners. addToolBarItem appends square icons to the
 * toolbar.
 */
package com.chat.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chat.base.utils.AndroidUtilities;

/**
 * The chat screen's input: a text field with its send button, and the toolbar row under it.
 */
public class ChatInputPanel extends LinearLayout {
    /**
     * The three views are made once in the constructor and never replaced.
     */
    public final EditText editText;
    public final Button sendButton;
    public final LinearLayout toolBarLayout;

    public ChatInputPanel(Context context) {
        this(context, null);
    }

    public ChatInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        // Width 0 with weight 1 gives the text field all the width the send button leaves.
        inputRow.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(context);
        sendButton.setText(com.chat.uikit.R.string.send);
        inputRow.addView(sendButton);
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toolBarLayout = new LinearLayout(context);
        // The toolbar is always 44dp tall, whatever it holds.
        addView(toolBarLayout, new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44)));
    }

    /** Adds a toolbar entry's icon; returns it so the caller can handle taps. */
    public ImageView addToolBarItem(int iconResId) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(iconResId);
        // A 44dp square with 10dp padding on each side leaves 24dp for the icon.
        int padding = AndroidUtilities.dp(10);
        imageView.setPadding(padding, padding, padding, padding);
        toolBarLayout.addView(imageView, new LayoutParams(AndroidUtilities.dp(44), AndroidUtilities.dp(44)));
        return imageView;
    }
}
