/*
 * Builds a branded confirm dialog from a custom layout instead of AlertDialog's own buttons: two
 * TextViews in the layout act as buttons, each dismissing the dialog before running its callback.
 * The window background is made transparent so the layout's own background shows, and the width is
 * set to 88% of the screen after the dialog is shown.
 */
package com.ixtenex.app.util

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.ixtenex.app.R

object ThemedDialogs {
    /**
     * A brand dialog on R.layout.dialog_confirm_brand. The primary button closes it and runs
     * [onPrimary], the other closes it and runs [onSecondary]; a [destructive] primary is drawn in
     * the danger colour.
     */
    fun confirm(
        activity: Activity,
        title: String,
        message: String,
        primaryText: String,
        secondaryText: String = "Cancel",
        dismissible: Boolean = true,
        destructive: Boolean = false,
        iconRes: Int = 0,
        onPrimary: () -> Unit = {},
        onSecondary: () -> Unit = {},
        showNegative: Boolean = true,
    ) {
        // Showing a dialog on a finishing or destroyed activity throws a BadTokenException;
        // returning here drops the request, so neither callback runs.
        if (activity.isFinishing || activity.isDestroyed) return
        val view = activity.layoutInflater.inflate(R.layout.dialog_confirm_brand, null, false)
        val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
        val btnNegative = view.findViewById<TextView>(R.id.btnNegative)
        val btnPositive = view.findViewById<TextView>(R.id.btnPositive)
        // An iconRes of 0 means no icon, and the image view is removed from the layout.
        if (iconRes != 0) ivIcon.setImageResource(iconRes) else ivIcon.visibility = View.GONE
        view.findViewById<TextView>(R.id.tvTitle).text = title
        view.findViewById<TextView>(R.id.tvMessage).text = message
        btnPositive.text = primaryText
        btnNegative.text = secondaryText
        if (destructive) btnPositive.setBackgroundColor(ContextCompat.getColor(activity, R.color.danger))
        if (!showNegative) btnNegative.visibility = View.GONE

        // When dismissible is false, both back-press and outside-touch cancelling are blocked,
        // leaving only the buttons; a cancel by either route runs neither callback.
        val dialog = AlertDialog.Builder(activity)
            .setView(view)
            .setCancelable(dismissible)
            .create()
        dialog.setCanceledOnTouchOutside(dismissible)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        btnPositive.setOnClickListener { dialog.dismiss(); onPrimary() }
        btnNegative.setOnClickListener { dialog.dismiss(); onSecondary() }
        dialog.show()
        // Sized after show(). For example, a 1080-pixel-wide screen gives 1080 × 0.88 = 950.4,
        // truncated to 950 px, while the height follows the content.
        val width = (activity.resources.displayMetrics.widthPixels * 0.88f).toInt()
        dialog.window?.setLayout(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
