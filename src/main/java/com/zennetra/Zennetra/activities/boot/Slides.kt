/*
 * Supplies the onboarding pager: SlideType fixes page order and text, SlidePagerAdapter turns a
 * position into a fragment, and SlidePageTransformer cross-fades the pages. LastSlideFragment
 * works against its host, which must be an OnboardActivity: it mirrors the host's address in a
 * read-only field, opens place search on touch and reports a picked or cleared address back.
 */
package com.zennetra.Zennetra.activities.boot

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.util.ClearableTextView
import com.zennetra.Zennetra.util.PlaceTools
import com.zennetra.Zennetra.util.UITools
import kotlin.math.abs

/**
 * The onboarding slides of OnboardActivity: three intro slides, then the last slide, where a guest
 * enters the delivery address (OnboardActivity.selectAddress / clearAddress), starts shopping
 * (continueOnboarding) or logs in (goToLogin).
 */
object Slides {
    private const val ARG_SLIDE = "slide"

    /** In pager order; SLIDE_LAST must stay the final one. */
    enum class SlideType(val titleRes: Int, val bodyRes: Int) {
        SLIDE_1(R.string.boot_onboard_slide_1_title, R.string.boot_onboard_slide_1_body),
        SLIDE_2(R.string.boot_onboard_slide_2_title, R.string.boot_onboard_slide_2_body),
        SLIDE_3(R.string.boot_onboard_slide_3_title, R.string.boot_onboard_slide_3_body),
        SLIDE_LAST(R.string.boot_onboard_last_title, 0)
    }

    /**
     * Counts all four values, SLIDE_LAST included, so SlidePagerAdapter pages the address slide as
     * position 3.
     */
    @JvmStatic
    fun slideCount(): Int = SlideType.values().size

    @JvmStatic
    fun setDotSelected(dot: ImageView?, selected: Boolean) {
        dot?.setImageResource(if (selected) R.drawable.boot_onboard_dot_selected else R.drawable.boot_onboard_dot)
    }

    /**
     * Only the page on screen is resumed, so LastSlideFragment.onResume reruns each time the user
     * swipes onto it.
     */
    class SlidePagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = slideCount()

        /**
         * Position 3, the ordinal of SLIDE_LAST, gives the address slide; positions 0 to 2 give
         * intro slides.
         */
        override fun getItem(position: Int): Fragment =
            if (position == SlideType.SLIDE_LAST.ordinal) LastSlideFragment() else SlideFragment.newInstance(position)
    }

    /** Fades the leaving slide out while the next one fades in. */
    class SlidePageTransformer : ViewPager.PageTransformer {
        override fun transformPage(page: View, position: Float) {
            // Position 0 gives alpha 1, 0.25 gives 0.75 and -0.5 gives 0.5; pages a full width or
            // more off centre are hidden.
            page.alpha = if (position <= -1f || position >= 1f) 0f else 1f - abs(position)
        }
    }

    class SlideFragment : Fragment() {
        companion object {
            fun newInstance(position: Int) = SlideFragment().apply {
                arguments = Bundle().apply { putInt(ARG_SLIDE, position) }
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(R.layout.boot_onboard_slide, container, false)
            // Indexes SlideType directly, so a value outside 0 to 3 throws; both adapters pass
            // only 0 to 2, which keeps SLIDE_LAST's body of 0 away from setText.
            val type = SlideType.values()[requireArguments().getInt(ARG_SLIDE)]
            view.findViewById<TextView>(R.id.boot_slide_title).setText(type.titleRes)
            view.findViewById<TextView>(R.id.boot_slide_body).setText(type.bodyRes)
            return view
        }
    }

    class LastSlideFragment : Fragment(), ClearableTextView.Interactions {
        /**
         * Null while detached; a host of another activity type makes the cast throw.
         */
        private val onboard: OnboardActivity?
            get() = activity as OnboardActivity?
        private var addressField: ClearableTextView? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(R.layout.boot_onboard_slide_last, container, false)
            addressField = view.findViewById<ClearableTextView>(R.id.boot_slide_address).apply {
                // Typed text is not used: the address comes from the place search the tap opens.
                manuallyEditable = false
                // Without focus, a tap reaches onFieldTouch instead of raising a keyboard.
                isFocusable = false
                isFocusableInTouchMode = false
                interactions = this@LastSlideFragment
            }
            view.findViewById<Button>(R.id.boot_slide_continue).setOnClickListener { onboard?.continueOnboarding() }
            view.findViewById<Button>(R.id.boot_slide_login).setOnClickListener { onboard?.goToLogin() }
            return view
        }

        override fun onResume() {
            super.onResume()
            // Shows the address onboarding holds, e.g. the fallback set before onboarding.
            val address = onboard?.address
            // A missing address, or one flagged by isAddressNull, shows as an empty field.
            addressField?.setText(if (address != null && !address.isAddressNull) address.formattedFullAddress else "")
        }

        /**
         * Empties the field and the host's address together so the two cannot disagree.
         */
        override fun onTextClear() {
            addressField?.setText("")
            onboard?.clearAddress()
        }

        override fun onFieldTouch() {
            PlaceTools.startPlaceAutocomplete(this, requireActivity(), onboard?.address?.formattedFullAddress)
        }

        override fun onPlaceOk(address: Address?) {
            // An unusable pick only shows a toast; the field and the host keep their previous
            // address.
            if (address != null && !address.isAddressNull) {
                addressField?.setText(address.formattedFullAddress)
                onboard?.selectAddress(address)
            } else {
                UITools.shortToast(getString(R.string.error_message_generic))
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // The autocomplete was started with this fragment, so its result arrives here and is
            // passed to PlaceTools together with the fragment.
            PlaceTools.onActivityResult(this, requestCode, resultCode, data)
        }
    }
}
