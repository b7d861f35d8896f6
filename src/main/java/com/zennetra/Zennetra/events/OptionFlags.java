/*
 * Three public mutable flags that default to allowed, not pending and not hidden.
 */
package com.zennetra.Zennetra.events;

public class OptionFlags {
    public boolean allowed = true;
    public boolean pending = false;
    public boolean hidden = false;
}
