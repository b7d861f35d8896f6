/*
 * Collects the outcome of a user account request: public flags for each error kind, a map and a
 * single error message, a user id, a manual-login flag and response details. Receivers set and
 * read the fields directly. The three contains methods group the flags so a caller can tell
 * whether the email, the password or something else failed.
 */
package com.zennetra.Zennetra.events;

import android.util.Log;

import com.zennetra.Zennetra.model.ResponseDetail;

import java.util.HashMap;
import java.util.List;

public class UserEvent extends BaseEvent {

	public boolean accountNotFound=false;
	public boolean passwordInvalid=false;
	public boolean passwordUnder8 = false;
	public boolean unknownError = false;
	public boolean emailUnavailable = false;
	public boolean tokenError = false;
	public boolean passwordOrEmailError = false;
	public HashMap<String, String> errorMessages;
	public String errorMessage;
	public int userId;
	public boolean manualLogin;
	public List<ResponseDetail> details;

	public UserEvent() {
	}

	public UserEvent(boolean success) {
		setSuccess(success);
	}

	/**
	 * Writes success and most flags to the debug log; tokenError, passwordOrEmailError,
	 * manualLogin, errorMessages and details are not logged.
	 */
	@SuppressWarnings("unused")
	public void logInfo(){
		Log.d("UserEvent", "success: "+isSuccessful());
		Log.d("UserEvent", "accountNotFound: "+accountNotFound);
		Log.d("UserEvent", "passwordInvalid: "+passwordInvalid);
		Log.d("UserEvent", "passwordUnder8: "+passwordUnder8);
		Log.d("UserEvent", "unknownError: "+unknownError);
		Log.d("UserEvent", "emailUnavailable: "+emailUnavailable);
		Log.d("UserEvent", "errorMessage: "+errorMessage);
		Log.d("UserEvent", "userId: "+userId);
	}

	/**
	 * passwordOrEmailError counts here and also as a password error.
	 */
	public boolean containsEmailError(){
		return emailUnavailable || passwordOrEmailError;
	}

	public boolean containsPasswordError(){
		return passwordInvalid || passwordUnder8 || passwordOrEmailError;
	}

	/**
	 * Groups the flags that point at neither the email nor the password.
	 */
	public boolean containsOtherError(){
		return accountNotFound || unknownError || tokenError;
	}

}
