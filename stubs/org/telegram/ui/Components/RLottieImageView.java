// Stand-in for Telegram's RLottieImageView (org.telegram.ui.Components), native rlottie not loadable here: an ImageView that records whether its animation plays.
package org.telegram.ui.Components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * A plain ImageView: it draws whatever image it is given and only remembers that its animation was
 * asked to play. Nothing is animated.
 */
public class RLottieImageView extends AppCompatImageView {
    private boolean playing;

    public RLottieImageView(Context context) {
        super(context);
    }

    public RLottieImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
        playing = true;
    }
}
