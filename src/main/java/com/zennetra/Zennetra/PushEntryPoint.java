/*
 * Ties the push service's injector to Hilt's ServiceComponent in one abstract type with no members
 * of its own.
 */
package com.zennetra.Zennetra;

import com.zennetra.Zennetra.push.PushServiceEntryPoint;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class PushEntryPoint implements
        PushServiceEntryPoint,
        ServiceComponent,
        GeneratedComponent
{
}
