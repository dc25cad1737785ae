/*
 * Keeps one "please wait" dialog per activity: showProgress creates it lazily and reuses it,
 * hideProgress dismisses it only while it is showing, and onDestroy hides it before the window
 * goes.
 */
package com.dranevia.omspiritualshop.shoputils;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.dranevia.tamilcalendar.R;

/** Base of the shop's form screens: a blocking progress dialog while a request runs. */
public class OssBaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            // Back cannot dismiss it; only hideProgress does.
            progressDialog.setCancelable(false);
        }
        // A finishing activity cannot safely host a new dialog window.
        if (!isFinishing()) progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }
}
