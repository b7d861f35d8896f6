package com.zennetra.Zennetra.events;

/**
 * Base result for API calls. It counts as successful until setSuccess(false) is called, and the
 * error type defaults to 0.
 */
public class ApiResponse {
    private boolean mSuccess = true;
    private String mErrorMessage;
    private int mErrorType = 0;

    /**
     * Set whether this response was a success via a boolean
     *
     * @param success The success flag
     */
    public void setSuccess(boolean success) {
        this.mSuccess = success;
    }

    /**
     * Returns whether the API request was successful
     *
     * @return success - whether the api call was successful
     */
    public boolean isSuccessful() {
        return mSuccess;
    }

    /**
     * Returns the error message to the error on the API call (if any)
     *
     * @return errorString - the error
     */
    public String getErrorMessage() {
        return this.mErrorMessage;
    }

    /**
     * Set the error that occurred during this API call
     *
     * @param errorMessage - the error message
     */
    public void setErrorMessage(String errorMessage) {
        // Subclasses may override this and store the message elsewhere, so read it back through
        // getErrorMessage rather than the field.
        this.mErrorMessage = errorMessage;
    }

    /**
     * Set the type of error that occurred during the API call
     *
     * @param errorType - the type of error that occurred.
     */
    public void setErrorType(int errorType) {
        this.mErrorType = errorType;
    }

    /**
     * Returns the type of error that occurred during the API call
     *
     * @return errorType - the type of error that occurred.
     */
    public int getErrorType() {
        return this.mErrorType;
    }
}
