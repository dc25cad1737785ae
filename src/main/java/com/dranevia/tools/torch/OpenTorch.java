/*
 * Opens the torch layout, keeps the display on while the window is visible, and sets the window
 * brightness to 0.9 on the 0 to 1 scale.
 */
package com.dranevia.tools.torch;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.dranevia.tamilcalendar.R;

public class OpenTorch extends Activity {
    @Override
    public void onCreate(Bundle saved){
        super.onCreate(saved);
        setContentView(R.layout.opentorch);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 0.9f;
        getWindow().setAttributes(lp);
    }
}
