/*
 * Wraps a LiveViewerPolicy with a total duration bound and a flag that allows one refresh in
 * flight. begin fixes the bound at received plus duration, and expired and remaining apply the
 * stricter of that bound and the delegate's own result. beginRefresh must succeed before authorize
 * accepts a grant; authorize then records the grant deadline and, if accepted, the initial source.
 * stop clears grant state but keeps duration and bound.
 */
package com.chat.base.live;

final class LiveMinimalSdkPolicy {
  private final LiveViewerPolicy auth = new LiveViewerPolicy();
  private long duration;
  private long bound;
  private long grantDeadline;
  private String initialSource;
  private boolean inFlight;

  static boolean enabled(final Object value) {
    return Boolean.TRUE.equals(value);
  }

  /**
   * Null gives the default. A whole number from 180000 to 900000 is accepted, so 300000.0 gives
   * 300000, while 180000.5, 1000 or NaN throw.
   */
  static long duration(final Object value) {
    if (value == null) {
      return 180_000L;
    }
    if (!(value instanceof Number)) {
      throw new IllegalArgumentException("INVALID_REFERENCE_DURATION");
    }
    final Number number = (Number) value;
    final double raw = number.doubleValue();
    if (!Double.isFinite(raw) || Math.floor(raw) != raw || raw < 180_000D
      || raw > 900_000D) {
      throw new IllegalArgumentException("INVALID_REFERENCE_DURATION");
    }
    return number.longValue();
  }

  long begin(final String source, final String expectedUrl, final long received, final long duration) {
    // The returned value comes from auth.begin, while the field keeps received + duration for
    // expired, remaining and stopReason.
    final long bound = auth.begin(source, expectedUrl, received);
    this.duration = duration;
    this.bound = received + duration;
    grantDeadline = 0L;
    initialSource = null;
    inFlight = false;
    return bound;
  }

  boolean current(final long value) {
    return auth.current(value);
  }

  boolean matches(final String value) {
    return auth.matches(value);
  }

  boolean beginRefresh() {
    if (!auth.beginRefresh()) {
      return false;
    }
    inFlight = true;
    return true;
  }

  boolean authorize(
    final long current,
    final String source,
    final long expiry,
    final long issued,
    final long received
  ) {
    // Rejects a grant unless the value is current, the bound is not reached, expiry follows
    // issued, and a refresh was begun.
    if (!current(current)
      || expired(received)
      || expiry <= issued
      || !inFlight) {
      return false;
    }
    final boolean accepted = auth.authorize(current, source, expiry, issued, received);
    // Checked again after delegation. A false result here leaves inFlight set and grantDeadline
    // unchanged.
    if (!auth.current(current) || auth.expired(received)) {
      return false;
    }
    inFlight = false;
    // The grant's lifetime is moved onto the local receive clock: expiry 60000, issued 0 and
    // received 5000 give 65000.
    grantDeadline = expiry - issued + received;
    if (accepted) {
      initialSource = source;
    }
    return accepted;
  }

  void refreshFailed(final long received) {
    // inFlight is cleared only when current accepts the given value, but auth is told in either
    // case.
    if (current(received)) {
      inFlight = false;
    }
    auth.refreshFailed(received);
  }

  boolean expired(final long value) {
    return auth.expired(value) || value >= bound;
  }

  long remaining(final long value) {
    // The smaller of the two limits, with the bound part floored at zero: bound 180000 at value
    // 200000 adds 0.
    return Math.min(auth.remaining(value), Math.max(0L, bound - value));
  }

  long grantRemaining(final long value) {
    return Math.max(0L, grantDeadline - value);
  }

  String stopReason(final long value) {
    if (value >= bound) {
      // Reaching the bound wins over an auth expiry, and the default duration gets its own reason.
      return duration == 180_000L ? "BOUND_180S_REACHED" : "BOUND_DURATION_REACHED";
    }
    return "AUTH_EXPIRED";
  }

  long samplePeriod() {
    return samplePeriod(duration);
  }

  static long samplePeriod(final long duration) {
    // Ceiling of duration / 199, at least 1000 ms: 180000 gives 1000, and 900000 gives 4523.
    return Math.max(1_000L, (duration + 198L) / 199L);
  }

  boolean rendered(final long value) {
    return auth.rendered(value);
  }

  String state() {
    return auth.state();
  }

  String url() {
    // Null until an authorize call is accepted, and again after begin or stop.
    return initialSource;
  }

  long elapsed(final long value) {
    return auth.elapsed(value);
  }

  void stop() {
    auth.stop();
    grantDeadline = 0L;
    initialSource = null;
    inFlight = false;
  }
}
