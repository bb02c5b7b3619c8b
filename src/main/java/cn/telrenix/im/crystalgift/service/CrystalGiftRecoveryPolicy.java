/*
 * Guards recovery attempts: the instance remembers the last session and request pair it started,
 * begin admits a pair unless that same pair is in flight or started under 5 s ago, and finish
 * releases it; the static canClear gates removing a stored recovery slot.
 */
package cn.telrenix.im.crystalgift.service;

/** 使用晶石账号会话记录逻辑投递键，并在服务端确认后清除恢复槽位。 */
public final class CrystalGiftRecoveryPolicy {

    private String session = "";
    private String request = "";
    private long started;
    private boolean inFlight;

    public synchronized boolean begin(
            String currentSession, String discardRequest, long nowMs) {
        // A repeat of the same pair is refused while in flight, and for 5000 ms after start even
        // once finished; started at 1000, it is refused until 6000.
        if (currentSession == null || currentSession.isEmpty()
                || discardRequest == null || discardRequest.isEmpty()
                || (currentSession.equals(session) && discardRequest.equals(request)
                && (inFlight || nowMs - started < 5_000L))) {
            return false;
        }
        session = currentSession;
        request = discardRequest;
        started = nowMs;
        inFlight = true;
        return true;
    }

    public synchronized void finish(String currentSession, String discardRequest) {
        // A finish for a different pair leaves the current attempt in flight.
        if (session.equals(currentSession) && request.equals(discardRequest)) {
            inFlight = false;
        }
    }

    public static boolean canClear(
            String currentSession,
            String pendingSession,
            String discardRequest,
            String pendingRequest,
            int keyType,
            String responseRequest,
            String serverStatus,
            boolean detailRequested) {
        // Every check must hold: the same non-empty session and request across the pending slot
        // and the response, key type 1, a requested detail, and a final server status.
        return currentSession != null && !currentSession.isEmpty()
                && currentSession.equals(pendingSession)
                && discardRequest != null && !discardRequest.isEmpty()
                && discardRequest.equals(pendingRequest)
                && discardRequest.equals(responseRequest)
                && keyType == 1
                && detailRequested
                && ("confirmed".equals(serverStatus)
                || "rejected".equals(serverStatus)
                || "cancelled".equals(serverStatus));
    }
}
