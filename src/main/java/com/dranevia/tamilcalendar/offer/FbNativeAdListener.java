package com.dranevia.tamilcalendar.offer;

/** Listener type of OfferAdapter's native-ad field; no callback of it is made. */
public interface FbNativeAdListener {
}
