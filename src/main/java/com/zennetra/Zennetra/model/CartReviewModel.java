/*
 * Holds the figures shown when reviewing a cart: the subtotal as a BigDecimal, the other amounts
 * as strings, and the promo code state.
 */
package com.zennetra.Zennetra.model;

import java.math.BigDecimal;

public class CartReviewModel {

   /*
    * ***********************************************************************************************************
    * ********************************************* VARIABLES *****************************************************
    * ********************************************************************************************
    */
   public BigDecimal subtotal;
   public String taxAmount;
   public String deliveryFee;
   public String tipAmount;
   public String total;
   /**
    * promoDiscount starts at 0 and the promo text and message at empty strings, so they read as
    * blank when unset, while taxAmount and the other amounts start null.
    */
   public int promoDiscount = 0;
   public String promoDiscountString = "";
   public String promoCode;
   public boolean promoAttempted = false;
   public boolean promoFailed = false;
   public String message = "";

}
