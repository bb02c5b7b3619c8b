// Stand-in for Telegram's RLottieImageView (org.telegram.ui.Components), native rlottie not loadable here: a plain ImageView that animates nothing.
package org.telegram.ui.Components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * A plain ImageView: it draws whatever image it is given; there is no animation to play.
 */
public class RLottieImageView extends AppCompatImageView {
    public RLottieImageView(Context context) {
        super(context);
    }

    public RLottieImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
    }
}
