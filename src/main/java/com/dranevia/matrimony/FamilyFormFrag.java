/*
 * Declares the family step of the registration form for RegistrationStepFrag: eight picker fields
 * and the argument key of the step's saved JSON. The married-brothers and married-sisters fields
 * open only after the matching count is picked.
 */
package com.dranevia.matrimony;

/** Registration step 4: family. */
public class FamilyFormFrag extends RegistrationStepFrag {

    @Override
    String[][] fields() {
        // Row order is the order the fields are built, filled and submitted in, because the base
        // class keeps them in a LinkedHashMap.
        return new String[][]{
                {"FVALUE", "Family values", ""},
                {"FSTATUS", "Family status", ""},
                {"FOCCUPATION", "Father's occupation", ""},
                {"MOCCUPATION", "Mother's occupation", ""},
                {"NO_OF_BRO", "Brothers", ""},
                {"NO_OF_BRO_MARRIED", "Brothers married", "NO_OF_BRO"},
                {"NO_OF_SIS", "Sisters", ""},
                {"NO_OF_SIS_MARRIED", "Sisters married", "NO_OF_SIS"}
        };
    }

    @Override
    String cacheArgument() {
        // Key under which this step's saved JSON arrives in the fragment arguments; reloadFormData
        // reads it when the view is built.
        return "FamilyFormCacheData";
    }
}
