// Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Places SDK, not in the build): a nearby search answers the places of places.json beside this file that lie in the circle and carry an asked type.
package com.google.android.libraries.places.api.net;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.CircularBounds;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PlacesClient {
    static final String PLACES_FILE = "stubs/sdk/com/google/android/libraries/places/api/net/places.json";

    /**
     * Reads places from a local JSON file and filters them by distance and type, where the library
     * queries the Places service; the requested fields are ignored and no ranking or result limit
     * applies.
     */
    public Task<SearchNearbyResponse> searchNearby(SearchNearbyRequest request) {
        List<Place> found = new ArrayList<>();
        try {
            JSONArray places = new JSONArray(new String(Files.readAllBytes(new File(PLACES_FILE).toPath()), StandardCharsets.UTF_8));
            CircularBounds circle = request.getLocationRestriction();
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                float[] metres = new float[1];
                Location.distanceBetween(circle.getCenter().latitude, circle.getCenter().longitude, p.getDouble("lat"), p.getDouble("lng"), metres);
                boolean typed = request.getIncludedTypes() == null || request.getIncludedTypes().isEmpty();
                JSONArray types = p.getJSONArray("types");
                for (int t = 0; t < types.length() && !typed; t++) typed = request.getIncludedTypes().contains(types.getString(t));
                if (metres[0] <= circle.getRadius() && typed) {
                    found.add(new Place(p.getString("id"), p.getString("name"), p.getString("address"), new LatLng(p.getDouble("lat"), p.getDouble("lng"))));
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new SearchNearbyResponse(found));
    }
}
