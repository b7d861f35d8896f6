/*
 * Response carrying a CancelRescheduleModel, where success is inferred from nullness. A non-null
 * model marks success and null marks failure. The error message and type keep the ApiResponse
 * defaults unless they are set later.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.CancelRescheduleModel;

public class CancelRescheduleResponse extends ApiResponse {
    private CancelRescheduleModel cancelRescheduleModel;


    public CancelRescheduleResponse(CancelRescheduleModel cancelRescheduleModel) {
        this.cancelRescheduleModel = cancelRescheduleModel;

        if (cancelRescheduleModel != null) {
            // Successful
            setSuccess(true);
        } else {
            // Failure
            setSuccess(false);
        }
    }

    public CancelRescheduleModel getCancelRescheduleModel() {
        return cancelRescheduleModel;
    }
}
