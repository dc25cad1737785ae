/*
 * Keeps at most one progress dialog for the whole app in a shared field. showProgressDialog builds
 * and shows a dialog only while that field is null, and dismissProgressDialog closes it and clears
 * the field. A second show before a dismiss does nothing, even with a different message, so
 * callers must pair each show with a dismiss.
 */
package com.dranevia.utils

import android.app.ProgressDialog
import android.content.Context

abstract class ProgressDialogUtils {
    
    companion object {
        
        /**
         * Public and mutable. Its null state is the only thing that allows showProgressDialog to
         * create a new dialog.
         */
        var progressDialog: ProgressDialog? = null

        @JvmStatic
        fun dismissProgressDialog() {
            try {
                val progress = progressDialog
                if (progress != null) {
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                    // Drop the reference even when the dialog was cancelled, so it can be shown again
                    progressDialog = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun showProgressDialog(context: Context, msg: String) {
            try {
                if (progressDialog == null) {
                    val dialog = ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT)
                    progressDialog = dialog
                    dialog.setMessage(msg)
                    dialog.show()
                    // Because the dialog is cancelable, the user can close it, but it stays in the
                    // field until dismissProgressDialog clears it.
                    dialog.setCancelable(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
