package com.dranevia.matrimony;

import java.util.ArrayList;

/**
 * The matrimony screen hosting the profile viewer: unlocks contacts, opens the gallery, calls or
 * mails a profile, and keeps the lists in step with what the viewer did (viewed, purchased,
 * shortlisted).
 */
public interface ProfileActionListener {

    void unlockContacts(ArrayList<String> profileIds);

    void openGallery(String galleryJson);

    void updateProfileStatus(String profileId, String action, String value);

    void makeCall(String phoneNumber);

    void sendEmail(String emailId);

    /** Next page of profiles loaded by the viewer, for the list it was opened from. */
    void appendProfiles(ArrayList<String> profileIds, ArrayList<OmmProfileItem> profiles, String loadMore, int endIndex, String queryId);
}
