/*
 * Flags for a password reset outcome, starting as success with no errors.
 */
package com.zennetra.Zennetra.events;

public class PasswordResetEvent {
    public boolean success=true;
    public boolean notFound=false;
    public boolean unknownError=false;
}
