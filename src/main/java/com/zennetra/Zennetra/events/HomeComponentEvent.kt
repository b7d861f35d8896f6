/*
 * Pairs a RootHomeFragment.Component with contents typed as Any, so receivers must cast the
 * contents.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.activities.main.tabs.RootHomeFragment

data class HomeComponentEvent(val component: RootHomeFragment.Component, val contents: Any)
