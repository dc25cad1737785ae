// Stand-in for com.google.android.libraries.places.api.net.SearchNearbyRequest (Places SDK, not in the build): the circle, fields and place types asked for.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.CircularBounds;
import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public final class SearchNearbyRequest {
    private final CircularBounds bounds;
    /**
     * Stored but never exposed or used; the library requires these fields and returns only them.
     */
    private final List<Place.Field> fields;
    private final List<String> includedTypes;

    private SearchNearbyRequest(CircularBounds bounds, List<Place.Field> fields, List<String> includedTypes) {
        this.bounds = bounds;
        this.fields = fields;
        this.includedTypes = includedTypes;
    }

    public static Builder builder(CircularBounds bounds, List<Place.Field> fields) {
        return new Builder(bounds, fields);
    }

    public CircularBounds getLocationRestriction() { return bounds; }

    public List<String> getIncludedTypes() { return includedTypes; }

    public static final class Builder {
        private final CircularBounds bounds;
        private final List<Place.Field> fields;
        private List<String> includedTypes;

        private Builder(CircularBounds bounds, List<Place.Field> fields) {
            this.bounds = bounds;
            this.fields = fields;
        }

        public Builder setIncludedTypes(List<String> types) {
            this.includedTypes = types;
            return this;
        }

        public SearchNearbyRequest build() {
            return new SearchNearbyRequest(bounds, fields, includedTypes);
        }
    }
}
