/*
 * Network failure holding a message and a status code. It is built empty, from explicit values, or
 * from a Volley NetworkResponse. getErrorMessage overrides BaseEvent's and falls back on fixed
 * text for codes 200, 400 and 500 when no message is set.
 */
package com.zennetra.Zennetra.events;

import com.android.volley.NetworkResponse;

public class NetworkErrorEvent extends BaseEvent{

    public String mErrorMessage = "";
    public int mErrorCode = 0;

    public NetworkErrorEvent(){
        super();
    }
    public NetworkErrorEvent(String errorMessage, int errorCode){
        mErrorMessage = errorMessage;
        mErrorCode = errorCode;
    }

    public NetworkErrorEvent(NetworkResponse response){
        // The response body becomes a String using the platform default charset, and a null body
        // gives an empty message.
        mErrorMessage = response.data != null ? new String(response.data) : "";
        mErrorCode = response.statusCode;
    }

    @Override
    public String getErrorMessage() {
        // A null or empty message picks text by code, e.g. 500 gives "Internal server error.". Any
        // other code returns the empty or null message itself.
        if (mErrorMessage == null || mErrorMessage.equals("")) {
            switch(mErrorCode) {
                case 200:
                    return "Everything's okay. Why are you getting this?";
                case 400:
                    return "Bad network request.";
                case 500:
                    return "Internal server error.";
                default:
                    return mErrorMessage;
            }
        } else{
            return mErrorMessage;
        }
    }

    public int getErrorCode(){
        return mErrorCode;
    }
}
