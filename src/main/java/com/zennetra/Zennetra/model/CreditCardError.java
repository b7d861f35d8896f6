/*
 * Holds error text for each card field as a string array, plus a numeric code and an errorMessage
 * that starts as "".
 */
package com.zennetra.Zennetra.model;

public class CreditCardError {
    public int code;
    public String[] cardholder_name;
    public String[] number;
    public String[] expiration_month;
    public String[] expiration_year;
    public String[] cvv;
    public String[] postal_code;
    public String[] billing_zip;

    public String errorMessage = "";
}
