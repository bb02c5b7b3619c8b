// Stand-in for the Aliyun player SDK (com.aliyun.player), not served and native: a plain renderer stand-in keeping its state in memory, no real decoding.
package com.aliyun.player;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Creates players and keeps the live (not yet released) ones, so a test can reach them. */
public final class AliPlayerFactory {
    private static final List<AliPlayer> LIVE = new ArrayList<>();
    private static long defaultDurationMs;
    private static int defaultWidth;
    private static int defaultHeight;
    private static int defaultBitrate;

    private AliPlayerFactory() { }

    public static AliPlayer createAliPlayer(Context context) {
        AliPlayer player = new AliPlayer(context);
        synchronized (LIVE) {
            player.setMediaInfo(defaultDurationMs, defaultWidth, defaultHeight, defaultBitrate);
            LIVE.add(player);
        }
        return player;
    }

    public static String getSdkVersion() {
        // A fixed string in this stub; the SDK returns the version of the library in use.
        return "0.0.0-standin";
    }

    /** Test entry point: the players created and not yet released, oldest first. */
    public static List<AliPlayer> livePlayers() {
        synchronized (LIVE) {
            return new ArrayList<>(LIVE);
        }
    }

    /** Test entry point: media description given to every player created from now on (see AliPlayer.setMediaInfo). */
    public static void setDefaultMediaInfo(long durationMs, int width, int height, int bitrate) {
        synchronized (LIVE) {
            defaultDurationMs = durationMs;
            defaultWidth = width;
            defaultHeight = height;
            defaultBitrate = bitrate;
        }
    }

    /** Test entry point: forgets every player and the default media description. */
    public static void reset() {
        synchronized (LIVE) {
            LIVE.clear();
            defaultDurationMs = 0;
            defaultWidth = 0;
            defaultHeight = 0;
            defaultBitrate = 0;
        }
    }

    static void released(AliPlayer player) {
        synchronized (LIVE) {
            LIVE.remove(player);
        }
    }
}
