package com.dranevia.matrimony;

/**
 * The matrimony screen hosting the search form: runs a search with the form's criteria (JSON).
 */
public interface SearchListener {

    void onSearch(String searchJson);
}
