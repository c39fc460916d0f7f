package com.ixtafen.colorfit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A task that unlocks a reward (a color group or a brush): follow a social account, or download
 * an app. Missions ship in assets/missions.json.
 */
public class Mission implements Parcelable {
    /** Key of the locked item, e.g. "colorGroup2" or "brush3". */
    public String reward;
    /**
     * Copied through the parcel as an int, so 0 comes back as 0.
     */
    public int level;
    /** "follow" or "download". */
    public String type;
    public String iconUri;
    public String platform;
    public String packageName;
    public String account;
    public String userId;

    public Mission() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
     * other shifts every later field.
     */
    private Mission(Parcel in) {
        reward = in.readString();
        level = in.readInt();
        type = in.readString();
        iconUri = in.readString();
        platform = in.readString();
        packageName = in.readString();
        account = in.readString();
        userId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor. Any string may be null, and
        // level is written as a plain int.
        dest.writeString(reward);
        dest.writeInt(level);
        dest.writeString(type);
        dest.writeString(iconUri);
        dest.writeString(platform);
        dest.writeString(packageName);
        dest.writeString(account);
        dest.writeString(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Mission> CREATOR = new Creator<Mission>() {
        @Override
        public Mission createFromParcel(Parcel in) {
            return new Mission(in);
        }

        @Override
        public Mission[] newArray(int size) {
            return new Mission[size];
        }
    };
}
