/*
 * Builds its view in code, not from a layout: a FrameLayout holding an 8-column grid of a fixed
 * emoji list, with a 44dp delete image in the bottom-end corner. Each cell draws its emoji as text
 * with EmojiDrawable, so no image files are needed. Taps go through click to the listener from
 * setOnEmojiClick, which may be set before or after the view exists. The delete image's visibility
 * is stored, so a value set before onCreateView still applies.
 */
package com.chat.base.emoji;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.R;
import com.chat.base.databinding.ItemEmojiLayoutBinding;
import com.chat.base.utils.AndroidUtilities;

/**
 * The emoji page: a grid of emoji, each tap handing its text to the click listener, and a delete
 * button that hands over "" (a deletion).
 */
public class EmojiFragment extends Fragment {
    /**
     * The array's order is the grid's order, eight to a row, so these 24 fill three rows.
     */
    private static final String[] EMOJI = {
            "😀", "😁", "😂", "🤣", "😊", "😍", "😘", "😜", "🤔", "😎", "😭", "😡",
            "👍", "👎", "👏", "🙏", "💪", "❤", "💔", "🎉", "🌹", "🔥", "⭐", "☕"};

    public interface IEmojiClick {
        void onClick(String emoji);
    }

    private IEmojiClick onEmojiClick;
    /**
     * Kept so setDeleteIvDismiss can be called before the view exists; onCreateView applies the
     * stored value.
     */
    private int deleteVisibility = View.VISIBLE;

    public void setOnEmojiClick(IEmojiClick onEmojiClick) {
        this.onEmojiClick = onEmojiClick;
    }

    /** Shows or hides (View.GONE) the page's own delete button. */
    public void setDeleteIvDismiss(int visibility) {
        deleteVisibility = visibility;
        View view = getView();
        // findViewById finds the image because onCreateView gives it R.id.deleteIv; before the
        // view exists only the stored value changes.
        if (view != null) view.findViewById(R.id.deleteIv).setVisibility(visibility);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        RecyclerView grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 8));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // ViewHolder is abstract, so an empty anonymous subclass is used, and
                // onBindViewHolder looks the binding up again.
                return new RecyclerView.ViewHolder(ItemEmojiLayoutBinding.inflate(inflater, parent, false).getRoot()) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                String emoji = EMOJI[position];
                // bind looks the child views up on every bind rather than keeping them in the
                // holder.
                ItemEmojiLayoutBinding item = ItemEmojiLayoutBinding.bind(holder.itemView);
                item.emojiIv.setImageDrawable(new EmojiDrawable(emoji));
                item.emojiIv.setContentDescription(emoji);
                // The lambda captures this position's emoji, so a recycled cell taps the new emoji
                // once it is bound again.
                item.itemContainer.setOnClickListener(v -> click(emoji));
            }

            @Override
            public int getItemCount() {
                return EMOJI.length;
            }
        });
        root.addView(grid);
        ImageView deleteIv = new ImageView(inflater.getContext());
        deleteIv.setId(R.id.deleteIv);
        deleteIv.setImageResource(R.mipmap.passcode_delete);
        deleteIv.setVisibility(deleteVisibility);
        deleteIv.setOnClickListener(v -> click(""));
        // Added after the grid, so it draws above the cells in that corner.
        root.addView(deleteIv, new FrameLayout.LayoutParams(AndroidUtilities.dp(44), AndroidUtilities.dp(44),
                Gravity.END | Gravity.BOTTOM));
        return root;
    }

    private void click(String emoji) {
        // Taps before a listener is set are dropped.
        if (onEmojiClick != null) onEmojiClick.onClick(emoji);
    }

    /** One emoji drawn as text, filling its bounds' height. */
    private static final class EmojiDrawable extends Drawable {
        private final String emoji;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        EmojiDrawable(String emoji) {
            this.emoji = emoji;
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            // The text size is 80% of the height, leaving a margin; for example, bounds 100px tall
            // give 80px text.
            paint.setTextSize(bounds.height() * 0.8f);
            // ascent is negative and descent positive, so subtracting half their sum from the
            // center moves the baseline down to center the glyph vertically; for example, an
            // ascent of -60 and a descent of 20 put the baseline 20px below the center.
            canvas.drawText(emoji, bounds.exactCenterX(), bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            // 32dp is the size an ImageView sees when it wraps content; draw scales to whatever
            // bounds it is given.
            return AndroidUtilities.dp(32);
        }

        @Override
        public int getIntrinsicHeight() {
            return AndroidUtilities.dp(32);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because only the glyph's pixels are painted and the rest stays clear.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
