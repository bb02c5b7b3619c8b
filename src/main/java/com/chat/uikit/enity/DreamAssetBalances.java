/*
 * Holds one user's balances, one entry per asset type, with the amounts kept as strings.
 */
package com.chat.uikit.enity;

import java.util.List;

public class DreamAssetBalances {
    public long dreamUserId;
    public String imUserId;
    public List<DreamAssetBalance> balances;

    /**
     * Returns the available amount of the first non-null entry whose assetType equals the argument
     * exactly. Returns null when the list or the argument is null, or when nothing matches.
     */
    public String available(String assetType) {
        if (balances == null || assetType == null) return null;
        for (DreamAssetBalance balance : balances) {
            if (balance != null && assetType.equals(balance.assetType)) return balance.available;
        }
        return null;
    }

    public static class DreamAssetBalance {
        public String assetType, assetTypeLabel, available, frozen, processing;
    }
}
