/*
 * Keeps the state IDLE, PLAYING or PAUSED for one music effect, together with its track id, loop
 * flag and volume, and drives an Engine that returns 0 on success. Any nonzero result becomes
 * MUSIC_SDK_FAILED. Fields change only after the engine call succeeds, except that a failed play
 * resets to IDLE.
 */
package com.chat.base.live;

/** State machine for one background music effect bound to a live RTC engine. */
public final class LiveMusicPlayback {
    public interface Engine {
        int play(String path, boolean loop, int volume);
        int pause();
        int resume();
        int stop();
        int volume(int value);
    }
    private String state = "IDLE";
    private String trackId;
    /**
     * Reported in status before any play.
     */
    private int volume = 35;
    private boolean loop;
    public String state() { return state; }
    public String trackId() { return trackId; }
    public int volume() { return volume; }
    public boolean loop() { return loop; }
    /**
     * Accepts whole numbers from 0 to 100 of any Number type: 35.0 gives 35, while 35.5, NaN and
     * 101 are rejected.
     */
    public static int validVolume(Object value) {
        if (!(value instanceof Number)) throw new IllegalArgumentException("INVALID_MUSIC_VOLUME");
        double raw = ((Number) value).doubleValue();
        if (!Double.isFinite(raw) || raw < 0 || raw > 100 || Math.floor(raw) != raw)
            throw new IllegalArgumentException("INVALID_MUSIC_VOLUME");
        return (int) raw;
    }
    private static void ok(int result) { if (result != 0) throw new IllegalStateException("MUSIC_SDK_FAILED"); }
    public void play(Engine engine, String id, String path, boolean repeat, int value) {
        validVolume(value);                  // No SDK mutation for invalid inputs.
        if (engine == null) throw new IllegalStateException("MUSIC_NOT_READY");
        int result = engine.play(path, repeat, value);
        // Resets to IDLE before throwing, since the adapter may already have stopped the previous
        // sound.
        if (result != 0) { ended(); ok(result); }
        trackId = id; loop = repeat; volume = value; state = "PLAYING";
    }
    public void pause(Engine engine) {
        if (!"PLAYING".equals(state)) throw new IllegalStateException("MUSIC_NOT_PLAYING");
        ok(engine.pause()); state = "PAUSED";
    }
    public void resume(Engine engine) {
        if (!"PAUSED".equals(state)) throw new IllegalStateException("MUSIC_NOT_PAUSED");
        ok(engine.resume()); state = "PLAYING";
    }
    /**
     * With a null engine or in IDLE, this only resets; an engine failure throws before ended, so
     * the state is kept.
     */
    public void stop(Engine engine) { if (engine != null && !"IDLE".equals(state)) ok(engine.stop()); ended(); }
    public void volume(Engine engine, int value) {
        validVolume(value);                  // No SDK mutation for invalid inputs.
        if (engine != null && !"IDLE".equals(state)) ok(engine.volume(value));
        // Stored even when idle, so status reports it.
        volume = value;
    }
    public void ended() { state = "IDLE"; trackId = null; }
}
