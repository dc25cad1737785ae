package com.dranevia.matrimony;

/** Registration step 2: religion, caste and horoscope. */
public class ReligiousFormFrag extends RegistrationStepFrag {

    @Override
    String[][] fields() {
        return new String[][]{
                {"RELIGION", "Religion", ""},
                {"CASTE", "Caste", "RELIGION"},
                {"SUBCASTE", "Sub caste", "CASTE"},
                {"GOTHRAM", "Gothram", ""},
                {"RASI", "Rasi", ""},
                {"STAR", "Star", "RASI"}
        };
    }

    @Override
    String cacheArgument() {
        return "ReligiousFormCacheData";
    }
}
