/*
 * Shows a top-aligned tips dialog with a fixed layout and no callbacks. Outside taps don't close
 * it, but back still can, since cancelable keeps its default. After showing, its width becomes the
 * screen width minus 8 dp on each side.
 */
package com.valdenor.login.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import com.oldun.login.R
import com.valdenor.login.extensions.dp

class NotificationPrepDialog(
    context: Context
) : Dialog(context, R.style.login_dialog_dim) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setGravity(Gravity.TOP)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_notification_prem_tips)
    }

    override fun show() {
        super.show()
        val params = WindowManager.LayoutParams()
        params.copyFrom(window?.attributes)
        params.width = Resources.getSystem().displayMetrics.widthPixels - 8.dp * 2
        window?.attributes = params
    }
}
