/*
 * Carries one boolean, set in the constructor and read back through isGiftSelected().
 */
package com.zennetra.Zennetra.events;

public class GiftCheckboxEvent {

    private boolean mSelected;

    public GiftCheckboxEvent(boolean selected){
        mSelected = selected;
    }

    public boolean isGiftSelected() {
        return mSelected;
    }

}
