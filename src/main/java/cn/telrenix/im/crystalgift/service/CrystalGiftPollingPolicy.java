package cn.telrenix.im.crystalgift.service;

/** 待发送晶石红包的有限轮询。 */
public final class CrystalGiftPollingPolicy {
    private static final long[] DELAYS_MS = new long[]{
            1_000L, 3_000L, 5_000L, 10_000L, 15_000L, 30_000L
    };
    private static final long WATCH_WINDOW_MS = 180_000L;

    private CrystalGiftPollingPolicy() {}

    /**
     * Negative rounds count as round 0, and rounds past the table repeat the last delay of 30 s.
     */
    public static long delayMillis(int round) {
        int safeRound = Math.max(0, round);
        return DELAYS_MS[Math.min(safeRound, DELAYS_MS.length - 1)];
    }

    public static long elapsedAfterRound(int round) {
        long total = 0L;
        for (int i = 0; i <= round; i++) total += delayMillis(i);
        return total;
    }

    /**
     * Rounds 0 to 7 sum to 124 s and round 8 to 154 s, so rounds 0 to 8 are scheduled and round 9
     * (184 s) is not.
     */
    public static boolean shouldSchedule(int round) {
        return round >= 0 && elapsedAfterRound(round) <= WATCH_WINDOW_MS;
    }
}
