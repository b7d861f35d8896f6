/*
 * Inflates one layout per form field type and wraps it in a nested view holder that looks up that
 * layout's child views once, at construction, and wires their listeners. A caller first inflates a
 * view with createView for a FieldType, then hands it to the matching holder. Text inputs register
 * the holder itself as their TextWatcher, so edits reach afterTextChanged, which subclasses can
 * override. The phone field reaches it through a number-formatting watcher instead. Data holds one
 * field's text, error message, focus and enabled flags, kept apart from the views.
 */
package com.zennetra.Zennetra.browse

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.zennetra.Zennetra.AppUrls
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.customviews.BorderedFormLayout
import com.zennetra.Zennetra.util.ClearableTextView
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.Tools
import com.google.android.material.textfield.TextInputEditText

/**
 * Implementing TextWatcher on the base class lets every nested holder pass itself to
 * addTextChangedListener without declaring the callbacks again.
 */
open class FieldHolder(itemView: View) : ItemViewHolder(itemView), TextWatcher {

	/*
	 * Factory for creating the appropriate View from xml based on the field type
	 */
	companion object {
		/**
		 * Passing false for attachToRoot still uses the parent to build the view's layout params,
		 * but leaves attaching the view to the caller.
		 */
		fun createView(context: Context, parent: ViewGroup, field: FieldType): View =
				LayoutInflater.from(context).inflate(field.layoutRes, parent, false)
	}

	/*
	 * Types of fields, which map directly to their layout
	 */
	enum class FieldType(val layoutRes: Int) {
		/**
		 * Each holder reads ids from exactly one of these layouts. Pairing a view with the wrong
		 * holder fails at construction, because findViewById returns null into a non-null
		 * property.
		 */
		SUBTITLE(R.layout.field_subtitle),
		NAME(R.layout.field_name),
		BIRTHDAY(R.layout.field_birthday),
		PHONE(R.layout.field_phone),
		EMAIL(R.layout.field_email),
		PASSWORD(R.layout.field_password),
		ADDRESS(R.layout.field_address),
		NOTES(R.layout.field_notes),
		LABELS(R.layout.field_labels),
		CORPO(R.layout.field_corpo),
		MARKETING(R.layout.field_marketing),
		BUTTON(R.layout.field_button),
		TERMS(R.layout.field_terms)
	}

	/*
	 * Data class to hold all of the state of a field for purposes of populating
	 */
	data class Data(
			var text: String? = "",
			var error: String = "",
			var focused: Boolean = false,
			var enabled: Boolean = true
	)

	/*
	 * Subtitle holders
	 */
	open class SubtitleHolder(view: View) : FieldHolder(view) {
		val subtitle: TextView = view.findViewById(R.id.field_subtitle)
	}

	/*
	 * Name signup holder
	 */
	open class NameHolder(view: View) : FieldHolder(view) {
		val form: BorderedFormLayout = view.findViewById(R.id.field_name_form)
		val text: TextInputEditText = view.findViewById(R.id.field_name_text)

		init {
			// Every edit in the name box now reaches this holder's afterTextChanged.
			text.addTextChangedListener(this)
		}
	}

	/*
	 * Birthday signup holder
	 */
	open class BirthdayHolder(view: View) : FieldHolder(view), View.OnClickListener {
		val layout: ConstraintLayout = view.findViewById(R.id.field_birthday_layout)
		val form: BorderedFormLayout = view.findViewById(R.id.field_birthday_form)
		val text: TextInputEditText = view.findViewById(R.id.field_birthday_text)
		val clickable: View = view.findViewById(R.id.field_birthday_clickable)

		init {
			// Taps are taken on this separate view rather than on the text box.
			clickable.setOnClickListener(this)
		}

		override fun onClick(v: View?) {
		}
	}


	/*
	 * Phone signup holder - the super class needs to be customized for phone number
	 */
	open class PhoneHolder(view: View) : FieldHolder(view) {
		val form: BorderedFormLayout = view.findViewById(R.id.field_phone_form)
		val text: TextInputEditText = view.findViewById(R.id.field_phone_text)

		init {
			// The holder is not registered itself, so only afterTextChanged reaches it for this
			// field; beforeTextChanged and onTextChanged are not called.
			text.addTextChangedListener(object: PhoneNumberFormattingTextWatcher(){
				override fun afterTextChanged(editable: Editable?) {
					// Calling super first lets PhoneNumberFormattingTextWatcher reformat the
					// number before the holder sees it, so the holder reads the formatted text.
					super.afterTextChanged(editable)
					// The qualifier is required: inside the anonymous watcher a bare
					// afterTextChanged call would call this override again and recurse.
					this@PhoneHolder.afterTextChanged(editable)
				}
			})
		}
	}

	/*
	 * Email signup holder
	 */
	open class EmailHolder(view: View) : FieldHolder(view) {
		val form: BorderedFormLayout = view.findViewById(R.id.field_email_form)
		val text: TextInputEditText = view.findViewById(R.id.field_email_text)

		init {
			text.addTextChangedListener(this)
		}
	}

	/*
	 * Password signup holder
	 */
	open class PasswordHolder(view: View) : FieldHolder(view) {
		val form: BorderedFormLayout = view.findViewById(R.id.field_password_form)
		val text: TextInputEditText = view.findViewById(R.id.field_password_text)

		init {
			text.addTextChangedListener(this)
		}
	}

	/*
	 * Address signup holder
	 */
	open class AddressHolder(view: View) : FieldHolder(view) {
		val layout: LinearLayout = view.findViewById(R.id.field_address_layout)
		val form: BorderedFormLayout = view.findViewById(R.id.field_address_form)
		val addressText: ClearableTextView = view.findViewById(R.id.field_address_text)
		val form2: BorderedFormLayout = view.findViewById(R.id.field_address2_form)
		val text2: TextInputEditText = view.findViewById(R.id.field_address2_text)

		init {
			// Only the second address line is a plain text watcher; the first is a
			// ClearableTextView with no listener attached here.
			text2.addTextChangedListener(this)

			form2.visibility = View.VISIBLE     // always show it
		}
	}

	/*
	 * Notes signup holder
	 */
	@SuppressLint("ClickableViewAccessibility")
	open class NotesHolder(view: View) : FieldHolder(view), View.OnTouchListener {
		val form: BorderedFormLayout = view.findViewById(R.id.field_notes_form)
		val text: TextInputEditText = view.findViewById(R.id.field_notes_text)

		init {
			text.addTextChangedListener(this)
			text.setOnTouchListener(this)
		}

		override fun onTouch(v: View?, event: MotionEvent?): Boolean {
			// Calling performClick from a touch listener keeps click and accessibility events
			// flowing, which is what the SuppressLint on the class concerns.
			v?.performClick()

			// Keep the parent from intercepting scrolls inside a non-empty notes field until the touch ends
			when (v?.id) {
				R.id.field_notes_text -> {
					if (v is EditText) {
						if (Tools.notEmpty(v.text.toString())) {
							// Masking drops the pointer index bits, so multi-touch actions compare
							// cleanly. DOWN and MOVE disallow interception and UP allows it again.
							// A null event gives null != ACTION_UP, which is true, so interception
							// stays disallowed.
							v.parent.requestDisallowInterceptTouchEvent(event?.action?.and(MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP)
						}
					}
				}
			}
			// Returning false leaves the event unconsumed, so the EditText still handles cursor
			// placement, selection and its own scrolling.
			return false
		}
	}

	/*
	 * Labels signup holder
	 */
	open class LabelsHolder(view: View) : FieldHolder(view), View.OnClickListener {
		val layout: LinearLayout = view.findViewById(R.id.field_label_layout)
		val homeButton: Button = view.findViewById(R.id.field_label_home)
		val workButton: Button = view.findViewById(R.id.field_label_work)
		val customButton: Button = view.findViewById(R.id.field_label_custom)
		val customForm: BorderedFormLayout = view.findViewById(R.id.field_label_custom_form)
		val customText: TextInputEditText = view.findViewById(R.id.field_label_custom_text)

		init {
			homeButton.setOnClickListener(this)
			workButton.setOnClickListener(this)
			customButton.setOnClickListener(this)

			// Typing a custom label reaches the holder through the same text callback as the other
			// fields.
			customText.addTextChangedListener(this)
		}

		override fun onClick(v: View?) {
		}
	}


	/*
	 * Corpo signup holder
	 */
	open class CorpoHolder(view: View):FieldHolder(view), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
		val layout: LinearLayout = view.findViewById(R.id.field_corpo_layout)
		val switch: SwitchCompat = view.findViewById(R.id.corpo_switch)
		val hiddenLayout: LinearLayout = view.findViewById(R.id.field_corpo_hidden_layout)
		val companyForm: BorderedFormLayout = view.findViewById(R.id.field_corpo_company_name_form)
		val companyText: TextInputEditText = view.findViewById(R.id.field_corpo_company_name_text)
		val jobTitlePicker: LinearLayout = view.findViewById(R.id.field_corpo_job_title_picker)
		val jobTitleForm: BorderedFormLayout = view.findViewById(R.id.field_corpo_job_title_form)
		val jobTitleText: TextInputEditText = view.findViewById(R.id.field_corpo_job_title_text)
		val industryPicker: LinearLayout = view.findViewById(R.id.field_corpo_industry_picker)
		val industryForm: BorderedFormLayout = view.findViewById(R.id.field_corpo_industry_form)
		val industryText: TextInputEditText = view.findViewById(R.id.field_corpo_industry_text)
		val frequencyPicker: LinearLayout = view.findViewById(R.id.field_corpo_frequency_picker)

		init {
			// Checked-state changes arrive in onCheckedChanged. The text boxes and picker rows
			// below each get their own listener.
			switch.setOnCheckedChangeListener(this)

			companyText.addTextChangedListener(this)

			jobTitlePicker.setOnClickListener(this)
			jobTitleText.addTextChangedListener(this)

			industryPicker.setOnClickListener(this)
			industryText.addTextChangedListener(this)

			frequencyPicker.setOnClickListener(this)
		}

		override fun onClick(v: View?) {
		}

		override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
		}
	}

	/*
	 * Marketing signup holder
	 */
	open class MarketingHolder(view: View) : FieldHolder(view), CompoundButton.OnCheckedChangeListener {
		val switch: SwitchCompat = view.findViewById(R.id.field_marketing_switch)

		init {
			// Toggling the switch calls onCheckedChanged with the new state.
			switch.setOnCheckedChangeListener(this)
		}

		override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
		}
	}

	/*
	 * Button signup holder
	 */
	open class ButtonHolder(view: View) : FieldHolder(view), View.OnClickListener {
		val button: Button = view.findViewById(R.id.field_button)

		init {
			button.setOnClickListener(this)
		}

		override fun onClick(v: View?) {
		}
	}

	/*
	 * Terms signup holder
	 */
	open class TermsHolder(view: View) : FieldHolder(view), View.OnClickListener {
		val layout: LinearLayout = view.findViewById(R.id.field_terms_layout)
		val text: TextView = view.findViewById(R.id.field_terms)

		init {
			// itemView.context is read when the link is tapped, so the page opens from the context
			// of the view currently bound.
			val clickableTermsText = object: ClickableSpan() {
				override fun onClick(widget: View) {
					NavTools.openWebPage(itemView.context, AppUrls.WEB_TERMS(), true, false)
				}
			}

			val clickablePrivacyText = object: ClickableSpan() {
				override fun onClick(widget: View) {
					NavTools.openWebPage(itemView.context, AppUrls.WEB_PRIVACY(), true, false)
				}
			}


			// The offsets are character indices into the localized string. setSpan throws when an
			// end index passes the string's length, so every translation of signup_terms_intro
			// must keep both ranges inside the text and over the words meant to be links.
			var termsText = SpannableString(itemView.context.getString(R.string.signup_terms_intro))
			termsText.setSpan(clickableTermsText, 44, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
			termsText.setSpan(clickablePrivacyText, 173, 187, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

			text.text = termsText
			// Without LinkMovementMethod the TextView does not pass taps to ClickableSpan.onClick,
			// and both links would do nothing.
			text.movementMethod = LinkMovementMethod.getInstance()
		}

		override fun onClick(v: View?) {
		}
	}

	//
	// Base class overrides and callbacks
	//

	override fun afterTextChanged(editable: Editable?) {
	}
	/**
	 * These empty callbacks let the base class act as a watcher. Subclasses override only the
	 * callbacks they need.
	 */
	override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
	}
	override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
	}
}
