/*
 * Turns a numeric gift status into a card label and an inactive flag. Only CLAIMABLE and
 * PROCESSING count as active, so every other value, unknown ones included, is inactive and gets
 * the finished label.
 */
package cn.telrenix.im.crystalgift.entity;

public final class CrystalGiftCardPresentation {
    public final String statusName;
    public final boolean inactive;

    private CrystalGiftCardPresentation(String statusName, boolean inactive) {
        this.statusName = statusName;
        this.inactive = inactive;
    }

    public static CrystalGiftCardPresentation forStatus(int status) {
        return new CrystalGiftCardPresentation(
                CrystalGiftStatus.name(status),
                status != CrystalGiftStatus.CLAIMABLE && status != CrystalGiftStatus.PROCESSING
        );
    }
}
