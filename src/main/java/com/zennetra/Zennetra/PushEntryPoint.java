package com.zennetra.Zennetra;

import com.zennetra.Zennetra.push.PushServiceEntryPoint;

import n0.a.b.c.d;

/**
 * Entry point group for the push service; PushServiceEntryPoint is its only app interface.
 */
public abstract class PushEntryPoint implements
        PushServiceEntryPoint,
        d,
        n0.a.c.a
{
}
