/*
 * Plain address record with no parceling, offering two display strings assembled from its fields.
 */
package com.zennetra.Zennetra.model;

public class UserAddress {
    public String address1;
    public String address2;
    public int address_id;
    public String city;
    public String company;
    public String country_code;
    public String first_name;
    public boolean is_default_delivery;
    public String last_name;
    public double latitude;
    public String location_type;
    public double longitude;
    public String phone;
    public String state;
    public String zip;

    /**
     * Joins first and last name with a single space; a null part is appended as the text "null",
     * so first_name "X" with a null last_name gives "X null".
     */
    public String getFirstAndLastName() {
        StringBuilder builder = new StringBuilder();
        builder.append(first_name).append(" ");
        builder.append(last_name);
        return builder.toString();
    }

    /**
     * Formats the address as city, comma, space, state, space, zip: city "C", state "S" and zip
     * "Z" give "C, S Z".
     */
    public String getCityStateZip() {
        StringBuilder builder = new StringBuilder();
        builder.append(city).append(", ");
        builder.append(state).append(" ");
        builder.append(zip);
        return builder.toString();
    }
}
