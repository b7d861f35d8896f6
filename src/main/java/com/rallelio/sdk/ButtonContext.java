package com.rallelio.sdk;

/**
 * The user's context that a drop-in is prepared with. It carries no state here, so a copy is a new
 * instance.
 */
public final class ButtonContext {

    /** The copy kept by a drop-in, so later changes by the caller do not affect it. */
    public static ButtonContext deepCopy(ButtonContext context) {
        return context == null ? null : new ButtonContext();
    }
}
