/*
 * Holds one layout sample: the surface box in CSS pixels and a per-episode frame offset. isValid
 * enforces ranges and uniqueness, frameFor finds an episode's offset, and intersects tests whether
 * an offset still overlaps the box.
 */
package com.chat.base.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Immutable surface layout sample with the frame offsets of up to three episodes.
 */
public final class SurfaceLayout {
    public static final class Frame {
        public final String episodeId;
        public final double x;
        public final double y;

        public Frame(String episodeId, double x, double y) {
            this.episodeId = episodeId;
            this.x = x;
            this.y = y;
        }
    }

    public final long sampleId;
    public final double cssWidth;
    public final double left;
    public final double top;
    public final double width;
    public final double height;
    public final List<Frame> frames;

    public SurfaceLayout(long sampleId, double cssWidth, double left, double top,
                         double width, double height, List<Frame> frames) {
        this.sampleId = sampleId;
        this.cssWidth = cssWidth;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        // The list is copied and then wrapped as unmodifiable, so changes to the caller's list do
        // not reach it. A null list stays null, which isValid rejects; frameFor needs non-null
        // frames, so check validity first.
        this.frames = frames == null ? null : Collections.unmodifiableList(new ArrayList<Frame>(frames));
    }

    /**
     * The right edge may pass cssWidth by at most 1. Example: with cssWidth 390 and left 0, a
     * width of 391 passes but 391.5 fails. The bottom edge is not checked against any height.
     * Episode ids must be non-blank and unique.
     */
    public boolean isValid() {
        if (sampleId < 1 || !positive(cssWidth) || !positive(width)
                || !positive(height) || !finite(left) || !finite(top)
                || left < 0 || top < 0 || left + width > cssWidth + 1
                || frames == null || frames.size() > 3) {
            return false;
        }
        Set<String> episodes = new HashSet<String>();
        for (Frame frame : frames) {
            if (frame == null || frame.episodeId == null || frame.episodeId.trim().isEmpty()
                    || !episodes.add(frame.episodeId) || !finite(frame.x) || !finite(frame.y)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first matching frame, or null when none matches, including for a null id.
     */
    public Frame frameFor(String episodeId) {
        for (Frame frame : frames) {
            if (frame.episodeId.equals(episodeId)) return frame;
        }
        return null;
    }

    /**
     * Treats the frame offset as the corner of a box the surface's size and checks open-interval
     * overlap on both axes. Example: with width 390, x = -390 gives x + width = 0, so there is no
     * overlap, while x = -389 overlaps.
     */
    public boolean intersects(Frame frame) {
        return frame != null && frame.x < width && frame.x + width > 0
                && frame.y < height && frame.y + height > 0;
    }

    /**
     * Also caps magnitude at 20,000, so 20001 counts as not finite.
     */
    private static boolean finite(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value)
                && Math.abs(value) <= 20_000;
    }

    private static boolean positive(double value) {
        return finite(value) && value > 0;
    }
}
