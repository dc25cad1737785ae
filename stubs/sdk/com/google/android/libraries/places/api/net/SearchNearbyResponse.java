// Stand-in for com.google.android.libraries.places.api.net.SearchNearbyResponse (Places SDK, not in the build): the places found.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public final class SearchNearbyResponse {
    private final List<Place> places;

    public SearchNearbyResponse(List<Place> places) {
        this.places = places;
    }

    public List<Place> getPlaces() { return places; }
}
