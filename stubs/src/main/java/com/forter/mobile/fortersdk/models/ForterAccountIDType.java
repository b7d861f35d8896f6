// Stand-in for com.forter.mobile.fortersdk.models.ForterAccountIDType (Forter SDK, not served here).
package com.forter.mobile.fortersdk.models;

public enum ForterAccountIDType {
    MERCHANT_ACCOUNT_ID
}
