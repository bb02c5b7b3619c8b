/*
 * Decides, from a gift's numeric status and the viewer's state, whether a click opens the claim
 * dialog or the detail view, and whether that view keeps refreshing; the dialog is shown exactly
 * when detail is not.
 */
package cn.telrenix.im.crystalgift.service;

/** 收包卡片和聊天详情刷新必须共享的停止条件。 */
public final class CrystalGiftInteractionPolicy {

    public static final long DETAIL_REFRESH_WINDOW_MS = 3 * 60 * 1000L;

    private CrystalGiftInteractionPolicy() {
    }

    public static boolean shouldShowClaimDialog(int status, boolean viewerClaimed, boolean expired) {
        return !shouldOpenDetail(status, viewerClaimed, expired);
    }

    /**
     * Refreshes only for status 4 and under 180000 ms, so 179999 ms gives true and 180000 ms gives
     * false.
     */
    public static boolean shouldRefreshDetail(int status, long elapsedMs) {
        return shouldRefreshDetail(status) && elapsedMs < DETAIL_REFRESH_WINDOW_MS;
    }

    /**
     * A server status wins; otherwise local PENDING maps to 4, FAILED to 5, and anything else,
     * null included, to 1.
     */
    public static int statusForClick(Integer apiStatus, String localStatus) {
        if (apiStatus != null) return apiStatus;
        String status = localStatus == null ? "" : localStatus.trim().toUpperCase();
        if ("PENDING".equals(status)) return 4;
        if ("FAILED".equals(status)) return 5;
        return 1;
    }

    public static boolean shouldOpenDetail(int status, boolean viewerClaimed, boolean expired) {
        return viewerClaimed || expired || status != 1;
    }

    public static boolean shouldRefreshDetail(int status) {
        return status == 4;
    }
}
