// Stand-in for com.google.android.libraries.places.widget.AutocompleteActivity (absent from the served Places SDK 6.x): no place search is available, so it closes without a place.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.os.Bundle;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_OK = Activity.RESULT_OK;
    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
