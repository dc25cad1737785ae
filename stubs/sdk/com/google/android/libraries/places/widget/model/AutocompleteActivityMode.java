// Stand-in for com.google.android.libraries.places.widget.model.AutocompleteActivityMode (absent from the served Places SDK 6.x).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN, OVERLAY }
