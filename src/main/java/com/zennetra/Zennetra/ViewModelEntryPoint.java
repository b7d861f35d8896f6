/*
 * Abstract type pairing Hilt's ViewModelComponent with the entry point HiltViewModelFactory uses
 * to obtain view-model factories. It has no members.
 */
package com.zennetra.Zennetra;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ViewModelEntryPoint implements
        ViewModelComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint,
        GeneratedComponent
{
}
