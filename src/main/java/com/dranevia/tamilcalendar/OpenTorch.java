/*
 * Turns the screen into a light: the layout is shown with the screen kept on and window brightness
 * raised. Any touch on the layout closes it.
 */
package com.dranevia.tamilcalendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class OpenTorch extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.torch_layout);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Keep the screen on at high brightness.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Brightness is on a 0 to 1 scale and applies only while this window is showing.
		params.screenBrightness = 0.9f;
		getWindow().setAttributes(params);
		LinearLayout torchLayout = this.findViewById(R.id.torchlayout);
		torchLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any touch event, including the first press, closes the activity; returning true
				// consumes it.
				OpenTorch.this.finish();

				return true;
			}
		});
	}

}
