package com.dranevia.matrimony;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dranevia.tamilcalendar.ActivityHelper;
import com.dranevia.tamilcalendar.R;

/**
 * The own profile's photo manager: picks a photo from the device; a picked photo returns
 * RESULT_OK (with the photo's uri) so the own-profile page reloads.
 */
public class OmmManageImage extends AppCompatActivity {

    private static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.applyWindowInsets(this);
        setContentView(R.layout.omm_manage_image);
        findViewById(R.id.close).setOnClickListener(v -> finish());
        findViewById(R.id.omm_pick_photo_btn).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, new Intent().setData(data.getData()));
            finish();
        }
    }
}
