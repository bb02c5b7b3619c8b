/*
 * Records frame timing for one viewer, player and surface triple and classifies each frame's pts
 * against the previous one as forward, repeat or regress. reset binds the triple and zeroes the
 * counters, render ignores frames from any other triple, and snapshot copies the counters out;
 * these three are synchronized on the instance. Two static helpers check a trace string and
 * normalise a protocol name.
 */
package com.chat.base.live;

final class LiveMinimalSdkObservation {
  private long viewer;
  private long player;
  private long surface;
  private long lastForward;
  private long regress;
  private long repeat;
  private long forward;
  private long pts;
  private long time;
  private long count;

  synchronized void reset(final long nextViewer, final long nextPlayer, final long nextSurface) {
    viewer = nextViewer;
    player = nextPlayer;
    surface = nextSurface;
    lastForward = regress = repeat = forward = pts = time = count = 0L;
  }

  synchronized boolean render(
    final long nextViewer,
    final long nextPlayer,
    final long nextSurface,
    final long sampleMonotonic,
    final long nextPts,
    final long renderMonotonic
  ) {
    // A frame from another triple returns false and leaves every counter unchanged.
    if (viewer != nextViewer || player != nextPlayer || surface != nextSurface) {
      return false;
    }
    // The first frame has no earlier pts, so it is only counted. For pts 10, 20, 20, 15 the result
    // is count 4, forward 1, repeat 1, regress 1.
    if (count > 0) {
      if (nextPts > pts) {
        forward += 1L;
        lastForward = renderMonotonic;
      } else if (nextPts == pts) {
        repeat += 1L;
      } else {
        regress += 1L;
      }
    }
    count += 1L;
    time = sampleMonotonic;
    pts = nextPts;
    return true;
  }

  synchronized long[] snapshot() {
    // Callers read the fields by this fixed order.
    return new long[] { count, time, pts, forward, repeat, regress, lastForward };
  }

  static String privateTrace(final String value) {
    // Any value outside 1 to 128 letters, digits, underscores, dots or hyphens gives null.
    if (value == null || !value.matches("[A-Za-z0-9_.-]{1,128}")) {
      return null;
    }
    return value;
  }

  static String protocol(final String value) {
    return "RTS".equalsIgnoreCase(value)
      ? "RTS"
      : "artc".equalsIgnoreCase(value) ? "artc" : "unknown";
  }
}
