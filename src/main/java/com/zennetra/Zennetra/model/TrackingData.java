/*
 * Pairs a shipping company with a tracking URL, both given at construction and stored as passed.
 */
package com.zennetra.Zennetra.model;

public class TrackingData {
    public String shippingCompany;
    public String trackingUrl;

    public TrackingData(String shippingCompany, String trackingUrl) {
        this.shippingCompany = shippingCompany;
        this.trackingUrl = trackingUrl;
    }
}
