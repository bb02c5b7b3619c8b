/*
 * Defines five gift status codes and maps backend status text plus the user's own claim state onto
 * them. It also supplies the label for each code and tells whether a code still needs refreshing.
 */
package cn.telrenix.im.crystalgift.entity;

public final class CrystalGiftStatus {
    public static final int CLAIMABLE = 1;
    public static final int CLAIMED = 2;
    public static final int FINISHED = 3;
    public static final int PROCESSING = 4;
    public static final int INVALID = 5;

    private CrystalGiftStatus() {
    }

    /**
     * The user's own claim wins first. Trimmed, upper-cased text then maps PENDING to PROCESSING
     * and FAILED to INVALID. ACTIVE or SENT becomes CLAIMABLE only if the user can claim and the
     * gift has not expired. Anything else, null included, is FINISHED.
     */
    public static int resolve(String backendStatus, boolean myClaimed, boolean myClaimable, boolean expired) {
        if (myClaimed) {
            return CLAIMED;
        }
        String status = backendStatus == null ? "" : backendStatus.trim().toUpperCase();
        if ("PENDING".equals(status)) return PROCESSING;
        if ("FAILED".equals(status)) return INVALID;
        if (("ACTIVE".equals(status) || "SENT".equals(status)) && myClaimable && !expired) {
            return CLAIMABLE;
        }
        return FINISHED;
    }

    public static int resolvePersonal(int backendStatus, Integer myClaimStatus, String backendStatusName,
                                      boolean myClaimed, boolean myClaimable, boolean expired) {
        // myClaimStatus is used directly only when backendStatus is at least 2 and myClaimStatus
        // lies within 1..5. For example, backendStatus 2 with myClaimStatus 2 but myClaimed false
        // gives FINISHED.
        if (backendStatus >= 2 && myClaimStatus != null && myClaimStatus >= CLAIMABLE
                && myClaimStatus <= INVALID) {
            return myClaimStatus == CLAIMED && !myClaimed ? FINISHED : myClaimStatus;
        }
        // Otherwise falls back to the text-based rules.
        return resolve(backendStatusName, myClaimed, myClaimable, expired);
    }

    public static String name(int status) {
        switch (status) {
            case CLAIMABLE:
                return "待领取";
            case CLAIMED:
                return "已领取";
            case PROCESSING:
                return "处理中";
            case INVALID:
                return "已失效";
            case FINISHED:
            // Unknown codes share the finished label.
            default:
                return "已结束";
        }
    }

    public static boolean needsRefresh(int status) {
        // These are exactly the two codes that CrystalGiftCardPresentation treats as active.
        return status == CLAIMABLE || status == PROCESSING;
    }
}
