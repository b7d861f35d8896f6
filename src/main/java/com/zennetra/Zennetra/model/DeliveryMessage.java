/*
 * Groups Error objects and plain message strings into one adapter item. Both lists are parceled,
 * errors first, and rebuilt into new ArrayLists.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DeliveryMessage extends AdapterFriendly {

    public List<Error> errors;
    public List<String> messages;

    /**
     * Leaves both lists null until they are assigned.
     */
    public DeliveryMessage() {
    }

    /**
     * Errors must be read before messages because writeToParcel writes them in that order; the
     * reads fill new lists instead of reusing any earlier reference.
     */
    private DeliveryMessage(Parcel in) {
        this.errors = new ArrayList<>();
        in.readTypedList(this.errors, Error.CREATOR);
        this.messages = new ArrayList<>();
        in.readStringList(this.messages);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.errors);
        dest.writeStringList(this.messages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DeliveryMessage> CREATOR = new Parcelable.Creator<DeliveryMessage>() {
        @Override
        public DeliveryMessage createFromParcel(Parcel source) {
            return new DeliveryMessage(source);
        }

        @Override
        public DeliveryMessage[] newArray(int size) {
            return new DeliveryMessage[size];
        }
    };
}
