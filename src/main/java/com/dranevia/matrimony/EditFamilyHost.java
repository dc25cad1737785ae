package com.dranevia.matrimony;

/**
 * The profile-edit screen hosting a section editor: submits the edited section (JSON).
 */
public interface EditFamilyHost {

    void submitEdit(String editedData);
}
