/*
 * A full-width dialog with no title that shows the loading layout. Back presses and outside
 * touches cannot close it, so the caller must call dismiss() once the work is done.
 */
package nzhi.apps.epresensicilacap.helper

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window

import nzhi.apps.epresensicilacap.R

class LoadingAlertDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.loading_alert_dialog)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setCancelable(false)
    }

}
