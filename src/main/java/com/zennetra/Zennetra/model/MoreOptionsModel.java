/*
 * Describes one option entry by title, description, icon resource id and an int type, and can be
 * sent as a Parcelable. The Parcel constructor is private, so outside code rebuilds instances only
 * through CREATOR, and both sides keep the order title, description, icon id, type.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MoreOptionsModel implements Parcelable {


    public String title;
    public String description;
    public int iconResourceId;
    public int type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(iconResourceId);
        dest.writeInt(type);
    }

    /**
     * Copies the four values as given; neither the type nor the icon id is checked.
     */
    public MoreOptionsModel( String pTitle, String pDescription, int pIconResourceId,int pType){
        title = pTitle;
        description = pDescription;
        iconResourceId = pIconResourceId;
        type = pType;
    }

    private MoreOptionsModel(Parcel pParcel){
        title = pParcel.readString();
        description = pParcel.readString();
        iconResourceId = pParcel.readInt();
        type = pParcel.readInt();
    }

    public static final Creator<MoreOptionsModel> CREATOR = new Creator<MoreOptionsModel>() {
        public MoreOptionsModel createFromParcel(Parcel in) {
            return new MoreOptionsModel(in);
        }
        public MoreOptionsModel[] newArray(int size) {
            return new MoreOptionsModel[size];
        }
    };
}
