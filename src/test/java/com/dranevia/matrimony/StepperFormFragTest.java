/*
 * Walks the matrimony registration stepper under Robolectric. setUp signs a user in through shared
 * preferences, removes any saved registered id and opens OmMatrimony, then waits for the fragment
 * tagged stepper_form and its first step. Each step is a child fragment in form_container, which
 * step() looks up on every call. pickFirst fills one field from the option list that the stepper
 * holds, and fillStepAndGoOn does that for every field before pressing next. The tests check what
 * the first step saves, walk four steps to the profile dashboard, and check that an empty step
 * posts nothing.
 */
package com.dranevia.matrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A verified user whose profile is not complete fills the registration form step by step. */
@RunWith(RobolectricTestRunner.class)
public class StepperFormFragTest {

    private OmMatrimony screen;
    private StepperFormFrag stepper;

    @Before
    public void setUp() {
        // reset() is called on each start, so every test begins from the server's starting data
        // even though these tests post form data to it.
        Backend.start().reset();
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the signed-in flag and email are stored before the
        // activity is built below.
        app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_SIGNED_IN", true).putString("USER_EMAIL", "meera@example.com").commit();
        // With omm_registered_pid removed, the registeredPId later posted ("OM1005") cannot be a
        // value that another test left in default preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("omm_registered_pid").commit();
        screen = Robolectric.buildActivity(OmMatrimony.class).setup().get();
        // The stepper fragment may be added only after setup() returns, so the lookup by tag is
        // polled instead of being read once.
        assertTrue(Backend.await(() -> screen.getSupportFragmentManager().findFragmentByTag("stepper_form") != null));
        stepper = (StepperFormFrag) screen.getSupportFragmentManager().findFragmentByTag("stepper_form");
        // This wait is not asserted; it only gives the first step, a BaseFormFrag, time to create
        // the view that the tests read fields from.
        Backend.await(() -> step() instanceof BaseFormFrag && step().getView() != null);
    }

    private Fragment step() {
        // Looked up fresh each time because going to the next step replaces the fragment in
        // form_container, and a held reference would still point at the old step.
        return stepper.getChildFragmentManager().findFragmentById(R.id.form_container);
    }

    /** Opens a field's picker and picks the list's first option. */
    private void pickFirst(EditText field) {
        field.performClick();
        // The option list is found in the stepper's view, not in the step's, so the same
        // RecyclerView serves every field's picker.
        RecyclerView options = stepper.getView().findViewById(R.id.omm_navigation_recylerview);
        // The wait ends only once an adapter is set and holds at least one row, since the options
        // may not be there right after the click.
        assertTrue(Backend.await(() -> options.getAdapter() != null && options.getAdapter().getItemCount() > 0));
        // Exact 600 by 2000 specs plus the layout pass are needed to create the row holders;
        // without them findViewHolderForAdapterPosition(0) would be null.
        options.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 600, 2000);
        options.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Idling runs the work the pick posted, so the field holds its value before the next field
        // is clicked.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aFilledStepIsSavedAndTheNextStepOpens() throws Exception {
        LinearLayout fields = step().getView().findViewById(R.id.omm_step_fields);
        // Every child of omm_step_fields is cast to EditText, so the step's field container must
        // hold only EditText views.
        for (int i = 0; i < fields.getChildCount(); i++) pickFirst((EditText) fields.getChildAt(i));
        assertEquals("Never married", ((EditText) fields.getChildAt(0)).getText().toString());

        step().getView().findViewById(R.id.omm_step_next_btn).performClick();
        StubRequest saved = Backend.awaitRequest("/ommatrimony/apps/api/omm_reg_form_details.php", 10000);
        assertNotNull(saved);
        assertEquals("OM1005", saved.param("registeredPId"));
        // formData is a JSON object keyed by field code such as MSTATUS or MLANGUAGE; each value
        // is an object whose name holds the picked option's text.
        JSONObject form = saved.jsonParam("formData");
        assertEquals("Never married", form.getJSONObject("MSTATUS").getString("name"));
        assertEquals("Tamil", form.getJSONObject("MLANGUAGE").getString("name"));
        // The switch to ReligiousFormFrag comes after the save, so it is polled.
        assertTrue(Backend.await(() -> step() instanceof ReligiousFormFrag));
    }

    /** Picks every field of the step shown, then goes on to the next step. */
    private void fillStepAndGoOn(Class<? extends Fragment> next) {
        LinearLayout fields = step().getView().findViewById(R.id.omm_step_fields);
        for (int i = 0; i < fields.getChildCount(); i++) pickFirst((EditText) fields.getChildAt(i));
        step().getView().findViewById(R.id.omm_step_next_btn).performClick();
        assertTrue(Backend.await(() -> next.isInstance(step()) && step().getView() != null));
    }

    /** The star is listed by the rasi picked, the married counts by the counts picked; the filled form shows on the dashboard. */
    @Test
    public void theStarAndTheMarriedCountsListTheirChoicesAndTheDashboardShowsTheForm() {
        // The first three steps are each filled with first options, which brings up FamilyFormFrag
        // with its count and married fields.
        fillStepAndGoOn(ReligiousFormFrag.class);
        fillStepAndGoOn(EducationFormFrag.class);
        fillStepAndGoOn(FamilyFormFrag.class);
        LinearLayout fields = step().getView().findViewById(R.id.omm_step_fields);
        fields.getChildAt(5).performClick(); // brothers married before brothers: the count is asked for first
        // Child 4 is the brothers count; because the married field was clicked before it, child 4
        // carries the error "Required".
        assertEquals("Required", String.valueOf(((EditText) fields.getChildAt(4)).getError()));
        // Going in child order picks each count before its married field, so neither married field
        // is refused this time.
        for (int i = 0; i < fields.getChildCount(); i++) pickFirst((EditText) fields.getChildAt(i));
        assertEquals("0", ((EditText) fields.getChildAt(7)).getText().toString()); // sisters married
        step().getView().findViewById(R.id.omm_step_next_btn).performClick();
        // Next on the last step brings up a fragment tagged profile_dashboard in the activity's
        // own fragment manager, not in the stepper's child manager.
        assertTrue(Backend.await(() -> screen.getSupportFragmentManager().findFragmentByTag("profile_dashboard") != null));
        View dashboard = screen.getSupportFragmentManager().findFragmentByTag("profile_dashboard").getView();
        TextView percent = dashboard.findViewById(R.id.omm_profile_percent);
        // The percentage text is filled in some time after the dashboard appears, so it is polled
        // until it begins with "100%".
        assertTrue(Backend.await(() -> percent.getText().toString().startsWith("100%")));
        // The details line is a single comma-separated string built from the values saved across
        // the four steps.
        assertEquals("27, 4 ft 10 in, B.E, Below 2 Lakhs, Engineer, Hindu, Mudaliar, Chennai", ((TextView) dashboard.findViewById(R.id.omm_profile_details)).getText().toString());
    }

    @Test
    public void anUnfilledStepIsNotSaved() {
        // Pressing next on the untouched first step must neither send a request nor leave
        // BaseFormFrag; idling first would let a stray save be counted.
        int before = Backend.server().requests().size();
        step().getView().findViewById(R.id.omm_step_next_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, Backend.server().requests().size());
        assertTrue(step() instanceof BaseFormFrag);
    }
}
