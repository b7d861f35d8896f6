package com.zennetra.Zennetra.events;

public class FavoritesUpdatedEvent extends BaseEvent {

    /**
     * Default constructor for favorites updated event.
     * Sets success to true.
     */
    public FavoritesUpdatedEvent() {
        super();
    }

    /**
     * Sets whether this succeeded or not
     */
    public FavoritesUpdatedEvent(boolean success) {
        // The implicit super() has already set success true; this may override it.
        setSuccess(success);
    }
}
