package com.zennetra.Zennetra;

import n0.a.b.c.e;
import n0.a.b.d.c.c;
import n0.a.c.a;

/**
 * Lists no app-defined entry point interfaces, only the library ones.
 */
public abstract class ViewModelEntryPoint implements
        e,
        c.b,
        a
{
}
