// Stand-in for com.google.android.libraries.places.widget.Autocomplete (absent from the served Places SDK 6.x): the picker intent and the place read back from its result (extras place_name, place_address, place_lat, place_lng).
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    private Autocomplete() {}

    public static Place getPlaceFromIntent(Intent intent) {
        LatLng latLng = intent.hasExtra("place_lat")
                ? new LatLng(intent.getDoubleExtra("place_lat", 0), intent.getDoubleExtra("place_lng", 0)) : null;
        return new Place(intent.getStringExtra("place_name"), intent.getStringExtra("place_address"), latLng);
    }

    /**
     * Always an internal error, whatever the intent holds, unlike the library, which reads the
     * status out of the result.
     */
    public static Status getStatusFromIntent(Intent intent) {
        return Status.RESULT_INTERNAL_ERROR;
    }

    public static class IntentBuilder {
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {}

        public IntentBuilder setHint(String hint) { return this; }

        public IntentBuilder setTypesFilter(List<String> types) { return this; }

        public IntentBuilder setTypeFilter(TypeFilter filter) { return this; }

        /**
         * Mode, fields, hint and filters are all ignored.
         */
        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }
}
