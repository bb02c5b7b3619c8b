/*
 * Tracks a single live viewer through the states IDLE, AUTHORIZING, PREPARING, PLAYING,
 * RECONNECTING and STOPPED, and validates playback grants and endpoint URLs. Calls follow this
 * order: begin returns a generation token, beginRefresh marks one authorization in flight,
 * authorize accepts its result and reports whether a player must be created, rendered moves
 * PREPARING to PLAYING, frame feeds stability tracking, and playerFailed schedules a rebuild. stop
 * ends the session. Callbacks pass their token to current, so results from an older generation are
 * ignored.
 */
package com.chat.base.live;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

public final class LiveViewerPolicy {
    /**
     * Lowercase hex only, so an uppercase UUID is rejected.
     */
    private static final String UUID = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";
    /**
     * Never cleared, so each playback id can be begun once per instance, and at most 512 ids can
     * be begun in total.
     */
    private final Set<String> used = new HashSet<>();
    private String viewer;
    private String cachedUrl;
    private String state = "IDLE";
    private long started;
    private long deadline;
    /**
     * Here -1 means no value yet; clearRender restores it.
     */
    private long stableSince = -1;
    private long lastFrame = -1;
    private long lastPts = -1;
    private long authorizedAt = -1;
    private boolean inFlight;
    private boolean needsPlayer;
    /**
     * Bumped by both begin and stop, which invalidates every token issued earlier.
     */
    private long generation;
    /**
     * Player rebuilds since the last healthy stretch; playerFailed stops at 2.
     */
    private int retries;

    public static boolean validId(String value) {
        return value != null && value.matches(UUID);
    }

    public static boolean validGrant(String playbackId, String sessionId, String playUrl,
                                     String hlsUrl, long playbackExpiresAt, long now, boolean prerelease) {
        // The grant must expire in the future and within 600000 ms; prerelease grants are always
        // refused.
        if (!validId(playbackId) || !playbackId.equals(sessionId) || prerelease || playbackExpiresAt <= now
                || playbackExpiresAt - now > 600000L) return false;
        try {
            URI play = new URI(playUrl);
            URI hls = new URI(hlsUrl);
            // The namespace comes from the play URL. A playback id gives the path
            // /live_prod/live_prod_ followed by the id's 32 hex digits with hyphens removed, and
            // the HLS URL must use that same path plus .m3u8.
            String namespace = play.getRawPath().startsWith("/live_prelaunch/") ? "live_prelaunch" : "live_prod";
            String path = "/" + namespace + "/" + namespace + "_" + playbackId.replace("-", "");
            return media(play, "artc", path) && media(hls, "https", path + ".m3u8");
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Scheme, host and path must match exactly, with no user info, explicit port or fragment, and
     * the query must be a single auth_key of the fixed shape.
     */
    private static boolean media(URI uri, String scheme, String path) {
        return scheme.equals(uri.getScheme()) && "push-live.example".equals(uri.getHost())
                && uri.getRawUserInfo() == null && uri.getPort() == -1 && uri.getRawFragment() == null
                && path.equals(uri.getRawPath()) && uri.getRawQuery() != null
                && uri.getRawQuery().matches("auth_key=[0-9]{1,12}-0-0-[0-9a-f]{32}");
    }

    public static String endpoint(String selectedServer, String currentServer, String playbackId,
                                  String accessToken) {
        // The token must be exactly 43 characters from the URL-safe base64 alphabet.
        if (!validId(playbackId) || accessToken == null || !accessToken.matches("[A-Za-z0-9_-]{43}")) return null;
        try {
            URI parsed = new URI(currentServer);
            // currentServer must be a bare https origin with an empty path.
            if (!"https".equals(parsed.getScheme()) || parsed.getRawQuery() != null
                    || parsed.getRawFragment() != null || !parsed.getRawPath().isEmpty()) return null;
            String origin = LiveSessionPolicy.origin(currentServer, false);
            if (origin == null || !LiveSessionPolicy.sameOrigin(selectedServer, origin, false)) return null;
            return origin + "/api/sessions/" + playbackId + "/playback";
        } catch (Exception ignored) {
            return null;
        }
    }

    public long begin(String playbackId, String sessionId, long timestamp) {
        // The argument checks run before the busy check, so a reused id throws
        // IllegalArgumentException even while a viewer is active. The id is added only after both
        // checks pass, so a LIVE_BUSY rejection does not use it up.
        if (!validId(playbackId) || !validId(sessionId) || used.contains(playbackId) || used.size() >= 512) {
            throw new IllegalArgumentException("INVALID_VIEWER");
        }
        if (viewer != null) throw new IllegalStateException("LIVE_BUSY");
        used.add(playbackId);
        viewer = playbackId;
        started = timestamp;
        // Authorization must finish within 10 seconds of begin.
        deadline = timestamp + 10_000;
        state = "AUTHORIZING";
        cachedUrl = null;
        inFlight = false;
        needsPlayer = true;
        retries = 0;
        clearRender();
        authorizedAt = -1;
        return ++generation;
    }

    public boolean current(long token) {
        return viewer != null && generation == token;
    }

    public boolean matches(String playbackId) {
        return viewer != null && viewer.equals(playbackId);
    }

    /**
     * Single-flight guard: a second refresh is refused until authorize or refreshFailed clears
     * inFlight.
     */
    public boolean beginRefresh() {
        if (viewer == null || inFlight) return false;
        inFlight = true;
        return true;
    }

    public boolean authorize(long token, String url, long playbackExpiry, long mediaExpiry, long timestamp) {
        // The deadline extends by the gap between the two expiries, at most 10 s. A gap of 4000 at
        // timestamp 1000 gives a deadline of 5000.
        if (!current(token) || expired(timestamp) || playbackExpiry <= mediaExpiry || !inFlight) return false;
        inFlight = false;
        cachedUrl = url;
        deadline = timestamp + Math.min(10_000, playbackExpiry - mediaExpiry);
        authorizedAt = timestamp;
        resetHealthyFailures(timestamp);
        // True only on the first authorization after begin or playerFailed, which is when the
        // caller must create a player.
        boolean create = needsPlayer;
        needsPlayer = false;
        if (create) state = "PREPARING";
        return create;
    }

    public void refreshFailed(long token) {
        if (current(token)) inFlight = false;
    }

    public boolean expired(long timestamp) {
        return viewer != null && timestamp >= deadline;
    }

    public long remaining(long timestamp) {
        return Math.max(0, deadline - timestamp);
    }

    /**
     * Aims 250 ms before the deadline, waiting at most 3000 ms, or 250 ms after a failure.
     * Remaining 2000 gives 1750; remaining 100 gives 0.
     */
    public long refreshDelay(long timestamp, boolean afterFailure) {
        long before = afterFailure ? 250 : 3000;
        return Math.max(0, Math.min(before, remaining(timestamp) - 250));
    }

    /**
     * Leaves 200 ms of the remaining time free and caps each request at 4000 ms.
     */
    public int requestBudget(long timestamp) {
        return (int) Math.max(0, Math.min(4000, remaining(timestamp) - 200));
    }

    private void clearRender() {
        stableSince = lastFrame = lastPts = -1;
    }

    public void frame(long token, long pts, long timestamp) {
        if (!current(token) || expired(timestamp) || !"PLAYING".equals(state)) return;
        // The stable run restarts when there is no earlier frame, the clock goes backwards, there
        // is a gap of 1 s or more, or pts does not increase.
        if (pts < 0 || lastFrame < 0 || timestamp < lastFrame || timestamp - lastFrame >= 1000
                || pts <= lastPts) stableSince = timestamp;
        lastFrame = timestamp;
        lastPts = pts;
        resetHealthyFailures(timestamp);
    }

    /**
     * Retries reset only after 10 s of continuous frames, with one in the last second and an
     * authorization after the run began. A run starting at 0, authorized at 5000, with a frame at
     * 10000 resets them.
     */
    private void resetHealthyFailures(long timestamp) {
        if (stableSince >= 0 && lastFrame >= 0 && timestamp - lastFrame < 1000
                && timestamp - stableSince >= 10_000 && authorizedAt > stableSince) retries = 0;
    }

    public boolean playerFailed(long token) {
        // Refused while a player is already awaited or after two rebuilds, so a third failure
        // returns false.
        if (!current(token) || needsPlayer || retries >= 2) return false;
        retries++;
        cachedUrl = null;
        needsPlayer = true;
        state = "RECONNECTING";
        clearRender();
        return true;
    }

    /**
     * RECONNECTING reaches PREPARING only through authorize, so rendered accepts PREPARING alone.
     */
    public boolean rendered(long token) {
        if (!current(token) || !"PREPARING".equals(state)) return false;
        state = "PLAYING";
        return true;
    }

    public boolean stop(String playbackId) {
        if (!matches(playbackId)) return false;
        stop();
        return true;
    }

    public void stop() {
        viewer = null;
        cachedUrl = null;
        inFlight = false;
        needsPlayer = false;
        generation++;
        state = "STOPPED";
        clearRender();
        authorizedAt = -1;
    }

    public String state() {
        return state;
    }

    public String url() {
        return cachedUrl;
    }

    /**
     * started is not reset by stop, so this keeps counting from the last begin.
     */
    public long elapsed(long timestamp) {
        return Math.max(0, timestamp - started);
    }
}
