/*
 * A group member passed through Intents and Bundles as a Parcelable of four strings.
 */
package com.galtedex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 词群成员
 */
public class UserBean implements Parcelable {
    public String userId;
    public String userName;
    public String easemobName;
    public String headImage;

    public UserBean() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Changing one order without
     * the other swaps the fields.
     */
    protected UserBean(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        easemobName = in.readString();
        headImage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(easemobName);
        dest.writeString(headImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable. The platform uses it to rebuild single objects and arrays.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
