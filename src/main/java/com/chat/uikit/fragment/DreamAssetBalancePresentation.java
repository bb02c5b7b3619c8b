/*
 * Turns two optional balance strings into the text for two balance labels and a single combined
 * accessibility description. A null or blank value shows "--" and is spoken as unavailable.
 */
package com.chat.uikit.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class DreamAssetBalancePresentation {
    final String crystalText;
    final String emberText;
    final String accessibilityText;

    private DreamAssetBalancePresentation(@NonNull String crystalText, @NonNull String emberText,
                                          @NonNull String accessibilityText) {
        this.crystalText = crystalText;
        this.emberText = emberText;
        this.accessibilityText = accessibilityText;
    }

    @NonNull
    static DreamAssetBalancePresentation from(@Nullable String diamond, @Nullable String gold) {
        // Whitespace-only input counts as missing. For example, "  " gives "--" rather than blank
        // text.
        boolean crystalAvailable = diamond != null && !diamond.trim().isEmpty();
        boolean emberAvailable = gold != null && !gold.trim().isEmpty();
        String crystalText = crystalAvailable ? diamond : "--";
        String emberText = emberAvailable ? gold : "--";
        String crystalAccessibility = crystalAvailable ? "晶石 " + diamond : "晶石暂不可用";
        String emberAccessibility = emberAvailable ? "火种 " + gold : "火种暂不可用";
        // The accessibility text always names both assets, so a screen reader announces each
        // balance or its unavailable state in a fixed order.
        return new DreamAssetBalancePresentation(
                crystalText,
                emberText,
                "智网资产：" + crystalAccessibility + "，" + emberAccessibility);
    }
}
