/*
 * Declares one inject overload per receiving type (the click stream, the app, several activities
 * and two push services) so an implementation can supply each target's dependencies. Kotlin picks
 * an overload by the argument's declared type, not its runtime type. Callers should therefore pass
 * the most specific type, or a subclass may reach only a base-type overload.
 */
package com.zennetra.Zennetra.injection

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.ClickStream
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.activities.ZennetraBaseActivity
import com.zennetra.Zennetra.push.ZennetraInstanceIdService
import com.zennetra.Zennetra.activities.boot.BootActivity
import com.zennetra.Zennetra.activities.boot.OnboardActivity
import com.zennetra.Zennetra.activities.boot.BaseBootActivity
import com.zennetra.Zennetra.activities.login.SignupActivity
import com.zennetra.Zennetra.activities.login.SignupConfirmPasswordActivity
import com.zennetra.Zennetra.activities.profile.settings.AddressEditorActivity
import com.zennetra.Zennetra.push.ZennetraMessagingService

interface ZennetraInjectionComponent {
    fun inject(target: ClickStream)
    fun inject(app: App)
    /**
     * A BootActivity held in a BaseActivity variable would select this overload rather than the
     * BootActivity one.
     */
    fun inject(activity: BaseActivity)
    fun inject(activity: BootActivity)
    fun inject(activity: OnboardActivity)
    fun inject(activity: BaseBootActivity)
    fun inject(activity: SignupActivity)
    fun inject(activity: SignupConfirmPasswordActivity)
    fun inject(addressEditorActivity: AddressEditorActivity)
    fun inject(zennetraMessagingService: ZennetraMessagingService)
    fun inject(activity: ZennetraBaseActivity)
    fun inject(service: ZennetraInstanceIdService)
}
