package com.zennetra.Zennetra;

import dagger.hilt.android.internal.managers.a;

import n0.a.b.c.b;

/**
 * Application-level counterpart of the activity and fragment entry point groups.
 */
public abstract class ApplicationEntryPoint implements
        b,
        a.a_2,
        dagger.hilt.android.internal.managers.b.d,
        n0.a.c.a {
}
