/*
 * Routes an incoming launch to a link and then closes itself. Each start marks the activity as
 * started with the app and opens a Branch session with the intent's data. The session callback
 * picks a link from Branch's referring parameters, or from the raw intent data on error, passes it
 * to NavTools.goToLink and finishes. onNewIntent stores the newer intent, so the next start routes
 * its data instead of the first one.
 */
package com.zennetra.Zennetra

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.zennetra.Zennetra.util.BranchTools
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.Tools
import io.branch.referral.Branch
import org.json.JSONObject

class LaunchActivity : AppCompatActivity() {

    companion object {

        private val TAG = LaunchActivity::class.java.name
    }

    /**
     * Every routing path ends here, so finish() is skipped when the activity is already finishing.
     */
    private fun finishSafely() {
        if (!isFinishing) {
            finish()
        }
    }

    private fun openLink(link: String?) {
        NavTools.goToLink(this, link)
    }

    private fun handleAndroidIntent(link: String?) {
        Tools.dlog(TAG, "Android Intent: $link")

        openLink(link)
        finishSafely()
    }

    /**
     * A Branch link click prefers the deep-link path, then the canonical URL, then a fixed
     * fallback, and empty strings count as absent. Other opens and null params go to
     * handleAndroidIntent with the referring link or an empty string.
     */
    private fun handleBranchData(params: JSONObject?) {
        params?.let {
            val clickedBranchLink = BranchTools.getParam(it, BranchTools.Key.CLICKED_BRANCH_LINK) as Boolean?
            val canonicalUrl: String? = BranchTools.getParam(it, BranchTools.Key.CANONICAL_URL) as String?
            val deepLinkPath: String? = BranchTools.getParam(it, BranchTools.Key.DEEPLINK_PATH) as String?
            val referringLink: String? = BranchTools.getParam(it, BranchTools.Key.NON_BRANCH_LINK) as String?

            //If the user clicked a branch link, use our custom params
            if (clickedBranchLink == true) {
                if (deepLinkPath?.isNotEmpty() == true) {
                    openLink(deepLinkPath)
                } else if (canonicalUrl?.isNotEmpty() == true) {
                    openLink(canonicalUrl)
                } else {
                    openLink("shop.example")
                }

                finishSafely()
            }
            //Otherwise fallback to the normal method to parse the referrer Uri
            else {
                handleAndroidIntent(referringLink ?: "")
            }
        } ?: handleAndroidIntent("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Set the view to something small
        setContentView(R.layout.pre_splash)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // onStart reads this.intent, so replacing it makes the Branch session use the new data.
        this.intent = intent
    }

    override fun onStart() {
        super.onStart()

        //Make sure that the activity is visible
        setVisible(true)

        App.get().setLaunchActivityStarted(true)

        Branch.sessionBuilder(this).apply {

            withCallback(Branch.BranchReferralInitListener { referringParams, error ->
                if (error == null) {
                    Log.e("BRANCH SDK", referringParams?.toString() ?: "Null referring params")
                    handleBranchData(referringParams)
                } else {
                    Log.e("BRANCH SDK", error.message)
                    // On a Branch error the raw intent data string is used, or an empty string
                    // when there is none.
                    handleAndroidIntent(intent?.dataString ?: "")
                }
            })

            withData(this@LaunchActivity.intent.data)
            init()
        }
    }
}
