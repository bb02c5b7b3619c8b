/*
 * A RecyclerView subclass with only the code and XML-inflation constructors, each passing straight
 * to RecyclerView, so it behaves like its parent.
 */
package com.chat.base.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of the chat screen.
 */
public class RecyclerListView extends RecyclerView {
    public RecyclerListView(@NonNull Context context) {
        super(context);
    }

    public RecyclerListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
