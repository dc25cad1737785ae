package com.dranevia.matrimony;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One step of the matrimony registration form (StepperFormFrag's child): a picker field per
 * field code; a tap asks the stepper for the field's list (with the id of the field it depends
 * on, which must be picked first), the picked item comes back through setOptionData. Next submits
 * the step's JSON {FIELD:{name,id}...} once every field is filled; back hands the stepper what is
 * filled so far.
 */
public abstract class RegistrationStepFrag extends Fragment {

    private final Map<String, EditText> inputs = new LinkedHashMap<>();

    /** Rows of {field code, label, field code it depends on or ""}. */
    abstract String[][] fields();

    /** The argument holding this step's cached JSON. */
    abstract String cacheArgument();

    private OrderItem stepper() {
        return (OrderItem) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.omm_step_form, container, false);
        LinearLayout fieldLayout = rootView.findViewById(R.id.omm_step_fields);
        for (final String[] field : fields()) {
            EditText input = new EditText(getActivity());
            input.setHint(field[1]);
            input.setFocusable(false);
            // A field that depends on another opens once that one is picked, as the profile editors do.
            input.setOnClickListener(v -> {
                if (field[2].isEmpty() || !parentId(field[2]).isEmpty()) stepper().onFieldSelected(field[0], parentId(field[2]));
                else inputs.get(field[2]).setError("Required");
            });
            fieldLayout.addView(input);
            inputs.put(field[0], input);
        }
        reloadFormData();
        rootView.findViewById(R.id.omm_step_next_btn).setOnClickListener(v -> {
            if (validate()) stepper().onFormSubmitted(formJson());
        });
        rootView.findViewById(R.id.omm_step_back_btn).setOnClickListener(v -> stepper().onBack(formJson()));
        return rootView;
    }

    private String parentId(String parentField) {
        EditText parent = inputs.get(parentField);
        return parent == null || parent.getTag() == null ? "" : parent.getTag().toString();
    }

    /** Bundle: fieldType, data {name, id}. */
    public void setOptionData(Bundle bundle) {
        EditText input = inputs.get(bundle.getString("fieldType"));
        if (input == null) return;
        try {
            JSONObject item = new JSONObject(bundle.getString("data"));
            if (!item.getString("id").equals(parentId(bundle.getString("fieldType")))) clearDependents(bundle.getString("fieldType"));
            input.setText(item.getString("name"));
            input.setTag(item.getString("id"));
            input.setError(null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void clearDependents(String parentField) {
        for (String[] field : fields()) {
            if (field[2].equals(parentField)) {
                EditText child = inputs.get(field[0]);
                child.setText("");
                child.setTag(null);
                clearDependents(field[0]);
            }
        }
    }

    /** Bundle: cacheData, the registration saved so far. */
    public void setCacheData(Bundle bundle) {
        fill(bundle.getString("cacheData"));
    }

    public void reloadFormData() {
        if (getArguments() != null) fill(getArguments().getString(cacheArgument()));
    }

    private void fill(String cache) {
        if (cache == null || cache.isEmpty()) return;
        try {
            JSONObject saved = new JSONObject(cache);
            for (Map.Entry<String, EditText> entry : inputs.entrySet()) {
                JSONObject item = saved.optJSONObject(entry.getKey());
                if (item == null) continue;
                entry.getValue().setText(item.optString("name"));
                entry.getValue().setTag(item.optString("id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean validate() {
        boolean valid = true;
        for (EditText input : inputs.values()) {
            if (input.getText().toString().trim().isEmpty()) {
                input.setError("Required");
                valid = false;
            }
        }
        return valid;
    }

    private String formJson() {
        JSONObject form = new JSONObject();
        try {
            for (Map.Entry<String, EditText> entry : inputs.entrySet()) {
                EditText input = entry.getValue();
                form.put(entry.getKey(), new JSONObject().put("name", input.getText().toString().trim())
                        .put("id", input.getTag() == null ? "" : input.getTag().toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return form.toString();
    }
}
