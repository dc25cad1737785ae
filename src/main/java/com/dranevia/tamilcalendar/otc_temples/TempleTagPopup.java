/*
 * Shows a title and a description in a popup-style activity with a transparent window background;
 * touches outside it do not close it. The two strings come from the intent's "title" and "desc"
 * extras on first creation and from saved state after recreation, when the saved ad setting is
 * also pushed back to CalendarApp.
 */
package com.dranevia.tamilcalendar.otc_temples;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;

public class TempleTagPopup extends Activity {

  private String title = "";
  private String description = "";

  private void onCloseClick(View view) {
    onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
    fontScaleHelper.applyFontScale(getResources().getConfiguration());

    setContentView(R.layout.activity_temple_tag_popup);

    setFinishOnTouchOutside(false);
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    if (savedInstanceState == null) {
      title = getIntent().getStringExtra("title");
      description = getIntent().getStringExtra("desc");
    } else {
      CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("adStatus"));
      title = savedInstanceState.getString("title");
      description = savedInstanceState.getString("desc");
    }

    ImageView closeView = findViewById(R.id.closeButton);
    TextView titleView = findViewById(R.id.popupTitle);
    TextView descView = findViewById(R.id.popupDescription);

    titleView.setText(title);
    descView.setText(description);

    closeView.setOnClickListener((v) -> onCloseClick(v));
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Saves what onCreate reads back on recreation, including the app-wide ad setting.
    super.onSaveInstanceState(outState);
    outState.putString("adStatus", CalendarApp.getModuleAdsDisplaySettings());
    outState.putString("title", title);
    outState.putString("desc", description);
  }
}
