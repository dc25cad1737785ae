package com.dranevia.tamilcalendar.parallax;

/**
 * A page of a ParallaxActivity's pager whose list sits under the shared header.
 */
public interface ScrollTabHolder {

    /**
     * Scrolls this page's list so that it lines up with a header moved up by offset pixels.
     */
    void adjustScroll(int offset);
}
