// Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Places SDK, not in the build): without the Places service a nearby search finds no place.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class PlacesClient {
    public Task<SearchNearbyResponse> searchNearby(SearchNearbyRequest request) {
        return Tasks.forResult(new SearchNearbyResponse(Collections.emptyList()));
    }
}
