/*
 * Checks that a field holds an exact digit count; on failure the message goes on the field's error
 * and, if given, into a shown TextView.
 */
package com.ixtenex.app.util

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixtenex.app.R

object FormValidation {
    /** True when the field holds exactly 10 digits. */
    fun mobile(field: EditText, errorView: TextView?) = digits(field, errorView, 10, R.string.err_mobile_invalid)

    /** True when the field holds exactly 4 digits. */
    fun mpin(field: EditText, errorView: TextView?) = digits(field, errorView, 4, R.string.err_mpin_invalid)

    private fun digits(field: EditText, errorView: TextView?, count: Int, errorRes: Int): Boolean {
        // Other characters are ignored: "98-76" passes a 4-digit check; null text fails.
        if (field.text?.count { it.isDigit() } == count) return true
        val msg = field.context.getString(errorRes)
        field.error = msg
        errorView?.text = msg
        errorView?.visibility = View.VISIBLE
        return false
    }
}
