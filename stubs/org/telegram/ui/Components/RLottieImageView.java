// Stand-in for Telegram's RLottieImageView (org.telegram.ui.Components), native rlottie not loadable here: an ImageView that records the requested Lottie animation and its playing state.
package org.telegram.ui.Components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;

/**
 * A plain ImageView: it draws whatever image it is given (setImageResource, setImageBitmap, ...)
 * and only remembers which animation was asked for (a raw resource or a file, with its size),
 * whether it repeats and whether it is playing. Nothing is animated.
 */
public class RLottieImageView extends AppCompatImageView {

    @RawRes
    private int animationResId;
    @Nullable
    private File animationFile;
    private int animationWidth;
    private int animationHeight;
    private boolean autoRepeat;
    private boolean playing;

    public RLottieImageView(Context context) {
        super(context);
    }

    public RLottieImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RLottieImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Asks for the Lottie animation in raw resource {@code resId}, drawn at w x h pixels. */
    public void setAnimation(@RawRes int resId, int w, int h) {
        animationResId = resId;
        animationFile = null;
        animationWidth = w;
        animationHeight = h;
        playing = false;
    }

    /** Asks for the Lottie animation in {@code file}, drawn at w x h pixels. */
    public void setAnimation(@Nullable File file, int w, int h) {
        animationFile = file;
        animationResId = 0;
        animationWidth = w;
        animationHeight = h;
        playing = false;
    }

    public void setAutoRepeat(boolean repeat) {
        autoRepeat = repeat;
    }

    public boolean isAutoRepeat() {
        return autoRepeat;
    }

    /** Marks the animation as playing (nothing moves on screen). */
    public void playAnimation() {
        playing = true;
    }

    public void stopAnimation() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The raw resource asked for, 0 when none (or a file was asked for). */
    @RawRes
    public int getAnimationResId() {
        return animationResId;
    }

    /** The file asked for, null when none (or a raw resource was asked for). */
    @Nullable
    public File getAnimationFile() {
        return animationFile;
    }

    public int getAnimationWidth() {
        return animationWidth;
    }

    public int getAnimationHeight() {
        return animationHeight;
    }
}
