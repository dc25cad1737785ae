package com.dranevia.matrimony;

/**
 * Tap on a row of a matrimony picker list.
 */
public interface ItemClickListener {

    void onItemClick(ListItem item);
}
