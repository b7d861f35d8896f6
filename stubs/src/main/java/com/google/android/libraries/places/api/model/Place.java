// Stand-in for com.google.android.libraries.places.api.model.Place (Google Places SDK, not served
// here). A picked place travels in the autocomplete result intent as a Parcelable, as in the SDK.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Place implements Parcelable {
    /**
     * Only two fields exist in this stub, while the SDK's Place.Field has many more, such as ID,
     * NAME and ADDRESS.
     */
    public enum Field {
        ADDRESS_COMPONENTS, LAT_LNG
    }

    private final AddressComponents addressComponents;
    private final LatLng latLng;

    private Place(AddressComponents addressComponents, LatLng latLng) {
        this.addressComponents = addressComponents;
        this.latLng = latLng;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List<AddressComponent> list = addressComponents != null ? addressComponents.asList() : null;
        dest.writeInt(list != null ? list.size() : -1);
        if (list != null) {
            for (AddressComponent c : list) {
                dest.writeString(c.getName());
                dest.writeString(c.getShortName());
                dest.writeStringList(c.getTypes());
            }
        }
        dest.writeParcelable(latLng, flags);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            int n = in.readInt();
            AddressComponents components = null;
            if (n >= 0) {
                List<AddressComponent> list = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    String name = in.readString();
                    String shortName = in.readString();
                    List<String> types = new ArrayList<>();
                    in.readStringList(types);
                    list.add(new AddressComponent(name, shortName, types));
                }
                components = new AddressComponents(list);
            }
            LatLng latLng = in.readParcelable(LatLng.class.getClassLoader());
            return new Place(components, latLng);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
