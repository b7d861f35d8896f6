package com.zennetra.Zennetra.model;

/**
 * Pairs a store id with its chosen delivery time, range and label; the constructor copies all four
 * as given.
 */
public class SelectedDeliveryTimes {
    public int store_id;
    public String deliver_at;
    public String delivery_range;
    public String delivery_label;

    public SelectedDeliveryTimes(int pStoreId, String pDeliverAt, String pDeliveryRange, String pDeliveryLabel){
        store_id = pStoreId;
        deliver_at = pDeliverAt;
        delivery_range = pDeliveryRange;
        delivery_label = pDeliveryLabel;
    }
}
