/*
 * Shows a centered, non-cancellable confirmation dialog with an optional title, message and two
 * buttons, each of which runs its callback and then dismisses. The mutable text properties are
 * copied into the views at creation and again on every show, so values changed between shows
 * appear. The width is set after showing.
 */
package com.valdenor.login.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.oldun.login.R
import com.valdenor.login.extensions.dp

class ConfirmDialog(
    context: Context,
    var title: String? = null,
    var content: String? = null,
    var confirm: String? = null,
    var cancel: String? = null,
    var onConfirm: ((() -> Unit))? = null,
    var onCancel: ((() -> Unit))? = null,
): Dialog(context, R.style.login_dialog_dim) {

    private var tvTitle: TextView? = null
    private var tvConfirm: TextView? = null
    private var tvCancel: TextView? = null
    private var tvContent: TextView? = null
    private var vDivider: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setGravity(Gravity.CENTER)
        // Back presses and outside taps do nothing, so the dialog closes only through one of the
        // two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_kickout)
        tvTitle = findViewById(R.id.tv_title)
        tvConfirm = findViewById(R.id.tv_confirm)
        tvCancel = findViewById(R.id.tv_cancel)
        tvContent = findViewById(R.id.tv_content)
        vDivider = findViewById(R.id.v_divider)
        updateUiText()
        tvConfirm?.setOnClickListener {
            onConfirm?.invoke()
            dismiss()
        }
        tvCancel?.setOnClickListener {
            onCancel?.invoke()
            dismiss()
        }
    }

    private fun updateUiText() {
        // A null property leaves its view as laid out, while an empty string hides it; confirm
        // text is never hidden.
        title?.let {
            tvTitle?.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
            tvTitle?.text = title
        }
        content?.let {
            tvContent?.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
            tvContent?.text = content
        }
        confirm?.let {
            tvConfirm?.text = it
        }
        cancel?.let {
            tvCancel?.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
            // Only an empty cancel hides the divider, leaving the confirm button alone.
            if (it.isEmpty()) {
                vDivider?.visibility = View.GONE
            }
            tvCancel?.text = cancel
        }
    }

    override fun show() {
        super.show()
        val params = WindowManager.LayoutParams()
        params.copyFrom(window?.attributes)
        // Example: a 1080 px wide screen at density 3 gives 48.dp = 144 and a width of 1080 - 288
        // = 792 px.
        params.width = Resources.getSystem().displayMetrics.widthPixels - 48.dp * 2
        window?.attributes = params
        updateUiText()
    }

}
