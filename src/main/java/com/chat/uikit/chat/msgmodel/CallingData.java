/*
 * Holds one side of a call record: a message text, a duration in `second` and a user id, read from
 * and written to JSON and Android Parcels.
 */
package com.chat.uikit.chat.msgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CallingData implements Parcelable {
    public  String msg;
    public long  second;
    public String uid;

    /**
     * getString and getLong throw on a missing key, and the exception is only printed. Fields read
     * before the failing key keep their values, so an object without "second" leaves msg set,
     * second 0 and uid null.
     */
    CallingData(JSONObject jsonObject) {
        try {
            this.msg = jsonObject.getString("msg");
            this.second = jsonObject.getLong("second");
            this.uid = jsonObject.getString("uid");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    CallingData(){}

    /** The form the constructor above reads. */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("msg", msg).put("second", second).put("uid", uid);
    }

    /**
     * The read order must match writeToParcel: msg, then second, then uid.
     */
    protected CallingData(Parcel in) {
        msg = in.readString();
        second = in.readLong();
        uid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeLong(second);
        dest.writeString(uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CallingData> CREATOR = new Creator<CallingData>() {
        @Override
        public CallingData createFromParcel(Parcel in) {
            return new CallingData(in);
        }

        @Override
        public CallingData[] newArray(int size) {
            return new CallingData[size];
        }
    };
}
