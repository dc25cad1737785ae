package com.dranevia.matrimony;

/**
 * The matrimony screen as the dashboard and the search form navigate it: runs a search with the
 * form's criteria (JSON) and opens the lists, the inbox, the search form, the own profile and the
 * info pages.
 */
public interface SearchListener {

    void onSearch(String searchJson);

    /** Opens an info page (support, FAQ, privacy, terms) of the matrimony server. */
    void openUrl(String url);

    void openInbox();

    void openProfileList(String listType, String subType);

    void openSearch();

    void openEditProfile(String editType);

    /** The registration form's last step was saved: the dashboard replaces the form. */
    void onFormComplete();
}
