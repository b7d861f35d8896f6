/*
 * Shows the current address in two text fields and, when a finger lifts on either field, opens
 * AddressListActivity for a result instead of letting the user type. When that activity returns
 * RESULT_OK, both fields are refilled from App's current address. The binding exists only between
 * onCreateView and onDestroyView. The single launcher registered in onViewCreated is shared by
 * both touch handlers.
 */
package com.zennetra.Zennetra.activities.bottomsheets.giftingguide.details.tab

import com.zennetra.Zennetra.analytics.Analytics
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.GiftingGuideBaseFragment
import com.zennetra.Zennetra.activities.profile.settings.AddressListActivity
import com.zennetra.Zennetra.model.Address
import databinding.FragmentGiftingGuideAddressBinding

@SuppressLint("ClickableViewAccessibility")
class GiftingGuideAddressFragment : GiftingGuideBaseFragment() {

    companion object {}

    private var binding: FragmentGiftingGuideAddressBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, so only use it while the view
     * exists.
     */
    private val requireBinding get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentGiftingGuideAddressBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.trackScreen(Analytics.Screen.ADDRESS)
        val binding = requireBinding
        showAddress(App.getInstance().getCurrentAddress())
        // Registered in onViewCreated, which runs before the fragment reaches STARTED, as the
        // Activity Result API requires.
        val addressPickerActivityForResult = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { onAddressPickerResult(it) }
        binding.addressInput.editText?.setOnTouchListener { view, event ->
            onAddressFieldTouch(addressPickerActivityForResult, view, event)
        }
        binding.address2Input.editText?.setOnTouchListener { view, event ->
            onAddress2FieldTouch(addressPickerActivityForResult, view, event)
        }
    }

    /**
     * Any other result code, such as a cancel from the back button, leaves the fields unchanged.
     */
    private fun onAddressPickerResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            showAddress(App.getInstance().getCurrentAddress())
        }
    }

    private fun onAddressFieldTouch(
        addressPickerActivityForResult: ActivityResultLauncher<Intent>,
        view: View,
        event: MotionEvent,
    ): Boolean {
        // Launching only on ACTION_UP opens the picker once per tap rather than on both down and
        // up. Returning true for every event consumes it, so the EditText never takes focus or
        // shows a cursor.
        if (event.action == MotionEvent.ACTION_UP) {
            val intent = Intent(requireContext(), AddressListActivity::class.java)
            addressPickerActivityForResult.launch(intent)
        }
        return true
    }

    private fun onAddress2FieldTouch(
        addressPickerActivityForResult: ActivityResultLauncher<Intent>,
        view: View,
        event: MotionEvent,
    ): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val intent = Intent(requireContext(), AddressListActivity::class.java)
            addressPickerActivityForResult.launch(intent)
        }
        return true
    }

    private fun showAddress(address: Address?) {
        val binding = requireBinding
        // A null address, or one flagged isAddressNull, leaves both fields as they are. A null
        // address2 leaves only the second field untouched.
        if (address != null && !address.isAddressNull) {
            binding.addressInput.editText?.setText(address.formattedFullAddress)
            address.address2?.let { binding.address2Input.editText?.setText(it) }
        }
    }
}
