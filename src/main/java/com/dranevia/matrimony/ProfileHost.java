package com.dranevia.matrimony;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The matrimony screen hosting the profile lists and the inbox: opens the profile viewer, the
 * matching list and the payment for locked profiles.
 */
public interface ProfileHost {

    /** Opens the profile viewer on a list of profiles at the tapped position, or on one profile (isSingleProfile "Y", pId). */
    void openProfileDetails(Bundle bundle);

    /** Shows the matching profiles. */
    void showProfiles();

    /** Starts buying the contacts of the given profiles. */
    void unlockProfiles(ArrayList<String> profileIds);
}
