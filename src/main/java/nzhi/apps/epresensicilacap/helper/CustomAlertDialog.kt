/*
 * A full-width, non-cancelable confirmation dialog with a title, a message and one or two buttons.
 * The chained setters only store values. setup() copies them into the views during onCreate, which
 * runs on the first show, so configure the dialog before showing it. Later setter calls do not
 * reach the views. Button clicks go to the listener. The default listener dismisses the dialog on
 * either button. A listener passed to setListener replaces it and has to dismiss the dialog
 * itself.
 */
package nzhi.apps.epresensicilacap.helper

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import nzhi.apps.epresensicilacap.R

class CustomAlertDialog(context: Context) : Dialog(context) {

    private var title = "Perhatian"

    private var message = ""

    var textOk = "Ok"

    var textCancel = "Batal"

    var isSingleButton = false

    /**
     * This listener is used when setListener is never called.
     */
    private var listener: CustomAlertDialogListener = object : CustomAlertDialogListener {
        override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
            dismiss()
        }

        override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.custom_alert_dialog)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Back presses and outside taps cannot close it, so only the button handlers can.
        setCancelable(false)

        findViewById<Button>(R.id.cad_btn_ok).setOnClickListener {
            listener.setPositiveButton(this)
        }

        findViewById<Button>(R.id.cad_btn_cancel).setOnClickListener {
            listener.setNegativeButton(this)
        }
        
        setup()
    }
    
    private fun setup() {
        findViewById<Button>(R.id.cad_btn_ok).text = textOk
        findViewById<Button>(R.id.cad_btn_cancel).text = textCancel
        findViewById<TextView>(R.id.cad_tv_message).text = message
        findViewById<TextView>(R.id.cad_tv_attention).text = title
        
        // Only the cancel button is hidden. OK always shows, and its handler is always
        // setPositiveButton.
        if (isSingleButton) {
            findViewById<Button>(R.id.cad_btn_cancel).visibility = View.GONE
        }else {
            findViewById<Button>(R.id.cad_btn_cancel).visibility = View.VISIBLE
        }
    }

    fun setTitle(msg: String) : CustomAlertDialog {
        this.title = msg
        return this
    }

    fun setMessage(msg: String) : CustomAlertDialog {
        this.message = msg
        return this
    }

    fun setTextPositiveButton(msg: String) : CustomAlertDialog {
        this.textOk = msg
        return this
    }

    fun setTextNegativeButton(msg: String) : CustomAlertDialog {
        this.textCancel = msg
        return this
    }

    fun setIsSingleButton(isSingle: Boolean) : CustomAlertDialog{
        this.isSingleButton = isSingle
        return this
    }

    /**
     * Replaces the default dismissing behaviour completely, not just adding to it.
     */
    fun setListener(action: CustomAlertDialogListener): CustomAlertDialog{
        this.listener = action
        return this
    }

    interface CustomAlertDialogListener {
        fun setPositiveButton(customAlertDialog: CustomAlertDialog)

        fun setNegativeButton(customAlertDialog: CustomAlertDialog)
    }
}
