/*
 * Response whose error text comes from a public message field. When that message is null or empty,
 * it falls back to fixed texts for status codes 200, 400 and 500.
 */
package com.zennetra.Zennetra.events;

public class ErrorDetailResponse extends ApiResponse {
    public String message = "";
    public int statusCode = 0;

    @Override
    public String getErrorMessage() {
        // For any other status code the null or empty message itself is returned. For example,
        // statusCode 404 with message "" yields "".
        if (message == null || message.equals("")) {
            // build custom error messages here
            switch (statusCode) {
                default:
                    break;

                case 200:
                    // Everything is ok
                    return "Everything's okay. Why are you getting this?";
                case 400:
                    return "Bad network request.";
                case 500:
                    return "Internal server error.";
            }

            return message;
        } else {
            return message;
        }
    }
}
