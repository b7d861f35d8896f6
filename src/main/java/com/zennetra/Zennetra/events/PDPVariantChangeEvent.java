/*
 * Reports a selected variant by index, plus a flag the receiver reads to decide whether tracking
 * applies; the constructor always overwrites the field's true default.
 */
package com.zennetra.Zennetra.events;

public class PDPVariantChangeEvent {

    public boolean trackingEnabled = true;
    
    private int mVariantIndexNumber;

    public PDPVariantChangeEvent(int variantIndex, boolean trackingEnabled){
        mVariantIndexNumber = variantIndex;
	    this.trackingEnabled = trackingEnabled;
    }

    public int getVariantIndexNumber(){
        return mVariantIndexNumber;
    }
}
