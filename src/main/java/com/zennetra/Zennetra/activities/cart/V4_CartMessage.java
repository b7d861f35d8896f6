/*
 * Pairs message text with a flag that V4_CartMessagesViewAdapter uses to choose the error or the
 * warning layout.
 */
package com.zennetra.Zennetra.activities.cart;

public class V4_CartMessage {

    private boolean mIsError = false;

    private String mMessage;

    public V4_CartMessage(boolean isError, String message){
        mIsError = isError;
        mMessage = message;
    }

    public boolean isError(){
        return mIsError;
    }

    public String getMessage() {
        return mMessage;
    }
}
