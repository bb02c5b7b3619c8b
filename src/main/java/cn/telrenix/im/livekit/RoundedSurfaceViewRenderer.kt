/*
 * Clips a LiveKit surface renderer's drawing to a rounded rectangle the size of the view, with 10
 * dp corners.
 */
package cn.telrenix.im.livekit

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet

import io.livekit.android.renderer.SurfaceViewRenderer

/**
 * SurfaceViewRenderer with rounded corners.
 */
class RoundedSurfaceViewRenderer(context: Context, attrs: AttributeSet) : SurfaceViewRenderer(context, attrs) {
    private val path = Path()
    /**
     * Uses the system display density, so at density 3.0 the radius is 30 px.
     */
    private val cornerRadius = 10.dpToPx()

    fun Int.dpToPx(): Float {
        return this * Resources.getSystem().displayMetrics.density
    }

    override fun draw(canvas: Canvas) {
        path.reset()
        // The path is rebuilt on every draw, so a size change takes effect immediately.
        path.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.clipPath(path)
        super.draw(canvas)
    }
}
