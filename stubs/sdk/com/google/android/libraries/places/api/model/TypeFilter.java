// Stand-in for com.google.android.libraries.places.api.model.TypeFilter (absent from the served Places SDK 6.x).
package com.google.android.libraries.places.api.model;

public enum TypeFilter { REGIONS }
