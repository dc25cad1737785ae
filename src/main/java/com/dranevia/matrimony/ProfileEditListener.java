package com.dranevia.matrimony;

/**
 * The matrimony screen hosting the own-profile page: opens a section's editor and refreshes after
 * the profile changed.
 */
public interface ProfileEditListener {

    void onProfileUpdated();

    void onEditRequested(String editType, String sectionData);

    /** Opens the edit overlay of the own profile. */
    void onEditProfile();

    /** Opens the photo manager; photoOpStatus is the server's state of the photo request. */
    void onManagePhoto(String photoOpStatus);

    void onCloseEditOverlay();
}
