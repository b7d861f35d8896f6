/*
 * Maps each Uber account state to the string resources the modal shows: a header, a body and an
 * optional button label. Both linked states share one header and the continue button, and differ
 * only in body text.
 */
package com.zennetra.Zennetra.util

import androidx.annotation.StringRes
import com.zennetra.Zennetra.R

/**
 * What the Uber One modal says for each Uber account state; a state without button text shows no
 * button.
 */
enum class UberOneModalUi(
    @StringRes val headerTextRes: Int,
    @StringRes val bodyTextRes: Int,
    @StringRes val buttonTextRes: Int?
) {
    UBER_NOT_INSTALLED(R.string.uber_modal_not_installed_header_core, R.string.uber_modal_not_installed_body_core, R.string.uber_modal_download_button_core),
    ACCOUNT_UNLINKED(R.string.uber_modal_unlinked_header_core, R.string.uber_modal_unlinked_body_core, R.string.uber_modal_link_button_core),
    ACCOUNT_LINKED_NO_UBER_ONE(R.string.uber_modal_linked_header_core, R.string.uber_modal_linked_no_uber_one_body_core, R.string.uber_modal_continue_button_core),
    ACCOUNT_LINKED_UBER_ONE(R.string.uber_modal_linked_header_core, R.string.uber_modal_linked_uber_one_body_core, R.string.uber_modal_continue_button_core),
    /**
     * This is the only state with a null buttonTextRes, so code reading that field must null-check
     * it.
     */
    ACCOUNT_CONNECTION_ERROR(R.string.uber_modal_error_header_core, R.string.uber_modal_error_body_core, null)
}
