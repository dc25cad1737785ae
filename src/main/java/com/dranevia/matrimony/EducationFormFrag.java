/*
 * Gives RegistrationStepFrag the seven education, work and location fields of step three and the
 * argument key of their cached values.
 */
package com.dranevia.matrimony;

/** Registration step 3: education, work and location. */
public class EducationFormFrag extends RegistrationStepFrag {

    @Override
    String[][] fields() {
        // Only STATE and CITY fill the third entry, each naming the key listed just before it
        // (COUNTRY, then STATE).
        return new String[][]{
                {"EDUCATION", "Education", ""},
                {"OCCUPATION", "Occupation", ""},
                {"EMPLOYEDIN", "Employed in", ""},
                {"INCOME", "Annual income", ""},
                {"COUNTRY", "Country", ""},
                {"STATE", "State", "COUNTRY"},
                {"CITY", "City", "STATE"}
        };
    }

    @Override
    String cacheArgument() {
        return "EducationFormCacheData";
    }
}
