/*
 * Prefills one EditText from the JSON string in the profile_cache_data argument. On save, it sends
 * the trimmed text to the hosting activity, which must implement EditFamilyHost. Empty input only
 * marks the field with an error, and nothing is sent.
 */
package com.dranevia.matrimony;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor of the own profile's "about" text: prefilled from the section ({"aboutProfile"}) and
 * submitted to the host as {"aboutDetails":{"aboutProfile"}}.
 */
public class EditAboutFrag extends Fragment {

    private EditFamilyHost host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement EditFamilyHost; otherwise host stays null.
            host = (EditFamilyHost) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.omm_edit_about_frag, container, false);
        EditText aboutInput = rootView.findViewById(R.id.omm_about_edittext);
        try {
            // An absent key yields "". Like bad JSON or a missing aboutProfile, that throws
            // JSONException, which is logged and leaves the field empty.
            aboutInput.setText(new JSONObject(getArguments().getString("profile_cache_data", "")).getString("aboutProfile"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rootView.findViewById(R.id.edit_save_btn).setOnClickListener(v -> {
            // Trimmed, so whitespace alone counts as empty and "  Hi " is sent as "Hi".
            String about = aboutInput.getText().toString().trim();
            if (about.isEmpty()) {
                aboutInput.setError("Write a few words about the profile");
                return;
            }
            try {
                // Example: the text Hi is sent as {"aboutDetails":{"aboutProfile":"Hi"}}.
                host.submitEdit(new JSONObject().put("aboutDetails", new JSONObject().put("aboutProfile", about)).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        return rootView;
    }
}
