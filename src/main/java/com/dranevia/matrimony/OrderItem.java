package com.dranevia.matrimony;

/**
 * The registration stepper as its step forms drive it: a field's picker is asked for (field
 * code, the id it depends on), and a form's data (JSON) is submitted to go on or kept on going back.
 */
public interface OrderItem {

    void onFormContinued(String formData);

    void onSaveRequested(String formData);

    void onFieldSelected(String field, String value);

    void onNextPressed(String formData);

    void onFormSubmitted(String params);

    void onBack(String params);
}
