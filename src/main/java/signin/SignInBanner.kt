package signin

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.login.LoginActivity
import java.lang.ref.WeakReference

/**
 * Log-in prompt at the top of a screen, shown while the user is signed out. [bind] fills the
 * screen's banner container and tells the screen's [Listener] when the sign-in state differs from
 * the one seen at the previous bind (the user logged in or out meanwhile); [update] shows or hides
 * the bound banner for a state.
 */
object SignInBanner {

    interface Listener {
        fun onSignInStateChanged(isSignedIn: Boolean)
    }

    private var container: WeakReference<FrameLayout>? = null
    private var lastSignedIn: Boolean? = null

    fun bind(context: Context, screenName: String, listener: Listener, container: FrameLayout) {
        this.container = WeakReference(container)
        if (container.childCount == 0) {
            container.addView(Button(context).apply {
                setText(R.string.boot_onboard_login)
                setOnClickListener { context.startActivity(Intent(context, LoginActivity::class.java)) }
            })
        }
        val isSignedIn = App.get().isLoggedIn
        val previous = lastSignedIn
        lastSignedIn = isSignedIn
        if (previous != null && previous != isSignedIn) {
            listener.onSignInStateChanged(isSignedIn)
        } else {
            update(isSignedIn)
        }
    }

    fun update(isSignedIn: Boolean) {
        container?.get()?.visibility = if (isSignedIn) View.GONE else View.VISIBLE
    }
}
