/*
 * One claim entry. Gson reads name and uid from either the claim_ keys or user_name/uid, and
 * writes the claim_ keys.
 */
package cn.telrenix.im.crystalgift.entity;

import com.google.gson.annotations.SerializedName;

public class CrystalGiftRecord {
    @SerializedName(value = "claim_name", alternate = {"user_name"})
    public String user_name;

    @SerializedName(value = "claim_uid", alternate = {"uid"})
    public String uid;

    public String quantity;
    public String created_at;
}
