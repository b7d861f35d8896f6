package com.zennetra.Zennetra

/**
 * The app session a screen holds a reference to (RootGiftingFragment.appSession); the session's
 * state itself is kept on [App].
 */
class AppSession
