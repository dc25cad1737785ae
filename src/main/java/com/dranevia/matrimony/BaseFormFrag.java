/*
 * Gives RegistrationStepFrag the eight personal-detail fields of step one and the argument key of
 * their cached values.
 */
package com.dranevia.matrimony;

/** Registration step 1: personal details. */
public class BaseFormFrag extends RegistrationStepFrag {

    @Override
    String[][] fields() {
        // Each row is a key, a label and a third value, which is empty for all eight fields.
        return new String[][]{
                {"MSTATUS", "Marital status", ""},
                {"HEIGHT", "Height", ""},
                {"WEIGHT", "Weight", ""},
                {"COMPLEXION", "Complexion", ""},
                {"BODYTYPE", "Body type", ""},
                {"PHYSICAL_STATUS", "Physical status", ""},
                {"EATINGTYPE", "Eating habit", ""},
                {"MLANGUAGE", "Mother tongue", ""}
        };
    }

    @Override
    String cacheArgument() {
        return "baseFormCacheData";
    }
}
