/*
 * Collects birth name, date, time and place for one male and one female person, plus one shared
 * set of contact details, and hands the finished form to the host activity through
 * OrderFormListener. Each person's record is saved as a JSON draft under the form type plus an
 * "_F" or "_M" suffix, keyed by that person's name. Those drafts feed the name fields' suggestion
 * lists and can refill a person's fields when a name is picked. When a cancelled or edited order
 * id is passed in, the fields are instead filled from a server response. Each picker or suggestion
 * click unchecks the declaration box, and submitting needs both a valid form and a checked box.
 * The host then gets either an edit call or a cancel-order call.
 */
package com.dranevia.tamilcalendar.omastro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import app.astro.OrderFormListener;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.InputValidator;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Form for the birth details of a male and a female person, plus shared contact details. It can
 * prefill from local drafts or from a server order, and hands the result to the host through
 * OrderFormListener.
 */
public class OmAstroMMFormFrag extends Fragment
{
	/**
	 * Place, time and date of birth are shown in plain TextViews and are filled only by the place,
	 * time and date pickers, the draft loaders or the server response.
	 */
	private TextView		    femalePobView;
	private TextView		    femaleTobView;
	private TextView		    femaleDobView;
	private TextView		    malePobView;
	private TextView		    maleTobView;
	private TextView			maleDobView;

	private EditText		    userNameEdit;

	/**
	 * Name fields that suggest names taken from saved drafts of the same form type and gender.
	 */
	private AutoCompleteTextView femaleNameEdit;
	private AutoCompleteTextView maleNameEdit;

	private EditText		    emailEdit;
	private EditText		    phoneEdit;

	/**
	 * Declaration box that gates submitForm; every picker, suggestion pick and the preview's EDIT
	 * button unchecks it.
	 */
	private AppCompatCheckBox 	declareCheckBox;
	private AppCompatCheckBox 	whatsAppCheckBox;
	private AppCompatCheckBox 	pavaamsamCheckBox;

	private OrderFormListener        listener;
	private AppDataStore           draftStore;

	/**
	 * Names read from the draft store once in onCreateView; the lists are not refreshed after a
	 * later saveDraft.
	 */
	private ArrayList<String>   femaleNames;
	private ArrayList<String>   maleNames;

	private View				rootView;
	private String				productId		= "";
	private String				defaultText		= "";
	/**
	 * Argument values read from the fragment bundle in onCreateView; formType prefixes the draft
	 * keys, and canEdit "Y" selects the edit path over the cancel-order path.
	 */
	private String              formType        = "";
	private String              cancelledOrderId = "";
	private String              selectedService = "";
	private String              canEdit         = "";
	private String              editOrderId     = "";
	/**
	 * Request codes that onActivityResult uses to tell which person a returned place belongs to.
	 */
	private int maleRequestCode = 1;
	private int femaleRequestCode = 2;
	/**
	 * Place picked in this session; while it is non-null, its address and LatLng take priority
	 * over the stored address and geoLocation strings below.
	 */
	private Place malePlace = null;
	private Place femalePlace = null;
	/**
	 * Address and geoLocation loaded from a draft or the server, used whenever the matching Place
	 * is null.
	 */
	private String maleGeoLocation = "";
	private String maleAddress = "";
	private String femaleGeoLocation = "";
	private String femaleAddress = "";

	/**
	 * Reads the bundle arguments, builds the view, wires each picker and suggestion field, and
	 * loads draft names for both genders. If an order id was passed in, it also starts the server
	 * fetch.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Each of these arguments is read without a default, so a missing key yields null in the
		// field.
		Bundle bundle           = getArguments();
		productId 		= bundle.getString("productId");
        formType        = bundle.getString("fType");
        cancelledOrderId = bundle.getString("cancelledOrderId");
        selectedService = bundle.getString("selectedService");
        editOrderId     = bundle.getString("editOrderId");
        canEdit         = bundle.getString("canEdit");
		rootView 		= inflater.inflate(R.layout.omastro_mm_form, container, false);


		// Setup Places Picker
		if (!Places.isInitialized()) {
			// The Places SDK is set up only once per process, with the key read from default
			// shared preferences; an absent key becomes the empty string.
			final SharedPreferences prefs    = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String placesApi = prefs.getString("otc_places_api_key", "").trim();
			Places.initialize(requireActivity(), placesApi);
		}


		// The menu button is hidden when the form works on an existing order, either cancelled or
		// being edited.
		if(cancelledOrderId != null && !cancelledOrderId.trim().isEmpty()) {
			rootView.findViewById(R.id.open_menu).setVisibility(View.GONE);
		}

		if(editOrderId != null && !editOrderId.trim().isEmpty()) {
			rootView.findViewById(R.id.open_menu).setVisibility(View.GONE);
		}

		ImageView downButton = rootView.findViewById(R.id.close);
		downButton.setImageResource(R.drawable.back);

		TextView sectionTitle = rootView.findViewById(R.id.section_title);
		sectionTitle.setText(R.string.form_name);

		TextView placeOrder = rootView.findViewById(R.id.place_order);
		// The same button says "Save" when editing and "Continue" otherwise; both labels run
		// submitForm.
		placeOrder.setText(canEdit.equalsIgnoreCase("Y") ? "Save" : "Continue");

		placeOrder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitForm();
			}
		});

		// Email is prefilled from a named preference file, while the user name comes from
		// UserInfoProvider.
		SharedPreferences preferences = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs", 0);

		femalePobView 	        = rootView.findViewById(R.id.female_pob_edittext_city);
		femaleTobView 	        = rootView.findViewById(R.id.female_tob_edittext);
		femaleDobView 	        = rootView.findViewById(R.id.female_dob_edittext);

        malePobView 	= rootView.findViewById(R.id.male_pob_edittext_city);
        maleTobView 	= rootView.findViewById(R.id.male_tob_edittext);
        maleDobView 	= rootView.findViewById(R.id.male_dob_edittext);

		userNameEdit	    = rootView.findViewById(R.id.username);
		phoneEdit 	        = rootView.findViewById(R.id.phone_number);
		emailEdit 	        = rootView.findViewById(R.id.email_edittext);

        declareCheckBox     = rootView.findViewById(R.id.declare_info);
		whatsAppCheckBox	= rootView.findViewById(R.id.whatsapp_no);
		pavaamsamCheckBox   = rootView.findViewById(R.id.pavamsamam_chk_box);
        // Toggling the box can open the preview dialog; see onDeclareToggled.
        declareCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onDeclareToggled(compoundButton, b));

		emailEdit.setText(preferences.getString("USER_EMAIL", ""));
		UserInfoProvider deviceInfo = new UserInfoProvider(getActivity());
		userNameEdit.setText(deviceInfo.getUserName());

		femalePobView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each picker click first drops focus from the text fields and closes the
				// keyboard, so the dialog or activity opens over a settled form.
				resetFocus();
				hideKeyboard();
				launchPlacePicker("F");
                declareCheckBox.setChecked(false);
			}
		});

		femaleTobView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetFocus();
				hideKeyboard();
				showTimePicker(femaleTobView);
                declareCheckBox.setChecked(false);
			}
		});

		femaleDobView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetFocus();
				hideKeyboard();
				showDatePicker(femaleDobView);
                declareCheckBox.setChecked(false);
			}
		});

		malePobView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetFocus();
				hideKeyboard();
				launchPlacePicker("M");
                declareCheckBox.setChecked(false);
			}
		});

		maleTobView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetFocus();
				hideKeyboard();
				showTimePicker(maleTobView);
                declareCheckBox.setChecked(false);
			}
		});

		maleDobView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetFocus();
				hideKeyboard();
				showDatePicker(maleDobView);
                declareCheckBox.setChecked(false);
			}
		});

		// The database is opened only long enough to read both name lists, then closed; later
		// reads and writes reopen it the same way.
		draftStore = new AppDataStore(requireActivity(), requireActivity());
		draftStore.openDatabase();
		femaleNames = draftStore.getFormCacheNames(formType + "_F");
		maleNames = draftStore.getFormCacheNames(formType + "_M");
		draftStore.closeDatabase();

		//Adapter that can set items in this autocomplete Text views
		ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_dropdown_item_1line, femaleNames);

		//Setting the adapter to my Text View
		femaleNameEdit = (AutoCompleteTextView) rootView.findViewById(R.id.female_name_edittext);
		// The adapter is built on the list field itself, so the suggestions are just the names
		// that were present at creation.
		femaleNameEdit.setAdapter(adapter);
        femaleNameEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The field text after a pick is the chosen suggestion, which is the draft key
                // that saveDraft used.
                String name = femaleNameEdit.getText().toString();
                if (!name.isEmpty()) {
                    draftStore.openDatabase();
                    // An empty string from the store means no draft under that name, and the
                    // fields are left as they are.
                    String details = draftStore.getFormCache(formType + "_F", name);
                    if (!details.isEmpty()) {
                        fillFemaleDetails(details);
                    }
                    draftStore.closeDatabase();

                    hideKeyboard();
                    declareCheckBox.setChecked(false);
                    resetFocus();
                }
            }
        });

		adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_dropdown_item_1line, maleNames);

		//Setting the adapter to my Text View
		maleNameEdit = (AutoCompleteTextView) rootView.findViewById(R.id.male_name_edittext);
		maleNameEdit.setAdapter(adapter);
        maleNameEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
				String name = maleNameEdit.getText().toString();
				if (!name.isEmpty()) {
					draftStore.openDatabase();
					String details = draftStore.getFormCache(formType + "_M", name);
					if (!details.isEmpty()) {
						fillMaleDetails(details);
					}
					draftStore.closeDatabase();

					hideKeyboard();
					declareCheckBox.setChecked(false);
					resetFocus();
				}
            }
        });

		// Each non-empty order id starts a fetch that fills both persons and the contact fields
		// from the server.
		if(!cancelledOrderId.isEmpty()) {
			fetchFormDetails();
		}

		if(!editOrderId.isEmpty()) {
			fetchFormDetails();
		}

		return rootView;
	}

	// Override fragment attach event to attach caller as listener
	@Override
	public void onAttach(Context context)
	{
		// When the cast fails, the exception is swallowed and listener keeps its previous value.
		super.onAttach(context);

		// The host activity is expected to implement OrderFormListener. Otherwise listener stays null.
		try {
			listener = (OrderFormListener) context;
		}
		catch (ClassCastException e) {
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
        // Closing the keyboard on detach keeps it from staying up over the host after the form
        // goes away; any failure is only printed.
        hideKeyboard();
	}

	/**
	 * Turns stored "dd-MM-yyyy" text into the displayed "dd-MMM-yyyy" form, using the default
	 * locale's short month name. Null, empty or unparsable input returns "". toStorageDate is its
	 * inverse, and a date survives the round trip.
	 */
	public String toDisplayDate(String date) {
		if(date != null && !date.isEmpty()) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				Date dateobj = sdf.parse(date);

				sdf = new SimpleDateFormat("dd-MMM-yyyy");
				return sdf.format(dateobj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * Turns displayed "dd-MMM-yyyy" text back into "dd-MM-yyyy" for drafts and submission. Null,
	 * empty or unparsable text gives "", so a date field that was never filled is stored as "".
	 */
	public String toStorageDate(String date) {
		if(date != null && !date.isEmpty()) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
				Date dateobj = sdf.parse(date);

				sdf = new SimpleDateFormat("dd-MM-yyyy");
				return sdf.format(dateobj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * Hides the soft keyboard only when the activity has a focused view to take the window token
	 * from; exceptions, for example with no attached activity, are printed and ignored.
	 */
	public void hideKeyboard() {
		try {
			View view = requireActivity().getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switching each text field's focusability off and back on makes a focused field lose focus.
	 * The field is still focusable for the next touch, so the keyboard and cursor do not come back
	 * after a picker closes.
	 */
	public void resetFocus() {
		phoneEdit.setFocusableInTouchMode(false);
		phoneEdit.setFocusable(false);
		phoneEdit.setFocusableInTouchMode(true);
		phoneEdit.setFocusable(true);

		maleNameEdit.setFocusableInTouchMode(false);
		maleNameEdit.setFocusable(false);
		maleNameEdit.setFocusableInTouchMode(true);
		maleNameEdit.setFocusable(true);

		femaleNameEdit.setFocusableInTouchMode(false);
		femaleNameEdit.setFocusable(false);
		femaleNameEdit.setFocusableInTouchMode(true);
		femaleNameEdit.setFocusable(true);

		emailEdit.setFocusableInTouchMode(false);
		emailEdit.setFocusable(false);
		emailEdit.setFocusableInTouchMode(true);
		emailEdit.setFocusable(true);

		userNameEdit.setFocusableInTouchMode(false);
		userNameEdit.setFocusable(false);
		userNameEdit.setFocusableInTouchMode(true);
		userNameEdit.setFocusable(true);
	}

	/**
	 * Opens the full-screen Places autocomplete limited to regions, asking for id, name, address
	 * and LatLng. "M" (any case) picks the male request code and any other value the female one,
	 * and onActivityResult routes the result back by that code.
	 */
	public void launchPlacePicker(String type) {

		// The progress indicator shown here is hidden in onActivityResult for either request code,
		// whatever the result.
		rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
		// Set the fields to specify which types of place data to
		// return after the user has made a selection.
		List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS,
				Place.Field.LAT_LNG);

		// Start the autocomplete intent.
		Intent intent = new Autocomplete.IntentBuilder(
				AutocompleteActivityMode.FULLSCREEN, fields)
				.setHint("eg: Chennai")
				.setTypeFilter(TypeFilter.REGIONS)
				.build(getActivity());
		int requestCode = type.equalsIgnoreCase("M") ? maleRequestCode : femaleRequestCode;
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == maleRequestCode) {
			rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
			if (resultCode == Activity.RESULT_OK) {
				this.malePlace = Autocomplete.getPlaceFromIntent(data);
				this.malePobView.setText(this.malePlace.getName());

				this.malePobView.setNextFocusDownId(R.id.declare_info);
				this.malePobView.setError(null);
			} else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
				// On an error result the status is read but not shown, so the field keeps its
				// earlier text.
				Autocomplete.getStatusFromIntent(data);
			}
		}
		else if(requestCode == femaleRequestCode) {
			rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
			if (resultCode == Activity.RESULT_OK) {
				this.femalePlace = Autocomplete.getPlaceFromIntent(data);

				this.femalePobView.setText(this.femalePlace.getName());
				this.femalePobView.setError(null);
			} else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
				Autocomplete.getStatusFromIntent(data);
			}
		}
	}

	/**
	 * Parses a stored or server JSON record and fills the male fields; missing keys become "". The
	 * date goes through toDisplayDate, so a record holding dd-MM-yyyy text shows as dd-MMM-yyyy.
	 * Text that is not JSON leaves the fields unchanged and only prints the error.
	 */
	public void fillMaleDetails(String details) {
		try {
			JSONObject formData = new JSONObject(details);
			maleDobView.setText(this.toDisplayDate(formData.optString("dob")));
			maleTobView.setText(formData.optString("tob"));
			maleNameEdit.setText(formData.optString("name"));
			malePobView.setText(formData.optString("pob"));
			maleGeoLocation = formData.optString("geoLocation");
			maleAddress = formData.optString("address");
			// Clearing the Place makes saveDraft and submitForm use the address and geoLocation
			// just loaded, not a place picked earlier.
			malePlace = null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Female twin of fillMaleDetails: the same keys, the same date conversion, and the same Place
	 * reset so the loaded address and geoLocation apply.
	 */
	public void fillFemaleDetails(String details) {
		try {
			JSONObject formData = new JSONObject(details);
			femaleDobView.setText(this.toDisplayDate(formData.optString("dob")));
			femaleTobView.setText(formData.optString("tob"));
			femaleNameEdit.setText(formData.optString("name"));
			femalePobView.setText(formData.optString("pob"));
			femaleGeoLocation = formData.optString("geoLocation");
			femaleAddress = formData.optString("address");
			femalePlace = null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one draft per person under formType plus "_F" or "_M", keyed by the trimmed name. The
	 * phone, WhatsApp flag, pavaamsam flag, email and user name go into both records, so loading
	 * either person's draft carries them. Any failure is printed and no exception reaches
	 * submitForm.
	 */
	public void saveDraft() {
		try {
			//Saving Female Data
			HashMap<String, String> formData = new HashMap<String, String>();
			formData.put("name", femaleNameEdit.getText().toString().trim());
			formData.put("dob", toStorageDate(femaleDobView.getText().toString().trim()));
			formData.put("tob", femaleTobView.getText().toString().trim());
			formData.put("pob", femalePobView.getText().toString().trim());
			// A Place picked this session wins; its null address or LatLng is stored as "", while
			// a record with no Place keeps the strings loaded earlier.
			if(this.femalePlace != null) {
				formData.put("address", this.femalePlace.getAddress() != null ? this.femalePlace.getAddress().toString().trim() : "");
				formData.put("geoLocation", this.femalePlace.getLatLng() != null ? this.femalePlace.getLatLng().toString().trim() : "");
			}
            else {
				formData.put("address", this.femaleAddress);
				formData.put("geoLocation", this.femaleGeoLocation);
			}

            formData.put("phone", phoneEdit.getText().toString().trim());
			formData.put("isWhatsApp", whatsAppCheckBox.isChecked() ? "Y" : "N");
			formData.put("pavaamsam", pavaamsamCheckBox.isChecked() ? "Y" : "N");
			formData.put("email", emailEdit.getText().toString().trim());
			formData.put("userName", userNameEdit.getText().toString().trim());

			//Saving Male Data
            HashMap<String, String> formDataMale = new HashMap<String, String>();
            formDataMale.put("name", maleNameEdit.getText().toString().trim());
            formDataMale.put("dob", toStorageDate(maleDobView.getText().toString().trim()));
            formDataMale.put("tob", maleTobView.getText().toString().trim());
            formDataMale.put("pob", malePobView.getText().toString().trim());
			if(this.malePlace != null) {
				formDataMale.put("address", this.malePlace.getAddress() != null ? this.malePlace.getAddress().toString().trim() : "");
				formDataMale.put("geoLocation", this.malePlace.getLatLng() != null ? this.malePlace.getLatLng().toString().trim() : "");
			}
			else {
				formDataMale.put("address", this.maleAddress);
				formDataMale.put("geoLocation", this.maleGeoLocation);
			}
            formDataMale.put("phone", phoneEdit.getText().toString().trim());
			formDataMale.put("isWhatsApp", whatsAppCheckBox.isChecked() ? "Y" : "N");
			formDataMale.put("pavaamsam", pavaamsamCheckBox.isChecked() ? "Y" : "N");
            formDataMale.put("email", emailEdit.getText().toString().trim());
            formDataMale.put("userName", userNameEdit.getText().toString().trim());

			draftStore.openDatabase();
            // Saving under a name that is already stored is left to saveFormCache; the two records
            // are written one after the other within one open database session.
            draftStore.saveFormCache(formType +"_F", femaleNameEdit.getText().toString().trim(), new JSONObject(formData).toString());
			draftStore.saveFormCache(formType +"_M", maleNameEdit.getText().toString().trim(), new JSONObject(formDataMale).toString());
			draftStore.closeDatabase();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Shows a preview of both persons' details that cannot be dismissed by tapping outside.
     * CONFIRM submits, and EDIT unchecks the declaration box and returns to the form. The dialog
     * only appears after validateForm has passed.
     */
    public void showPreviewDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // not cancelable
        alertDialogBuilder.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.omastro_mm_form_preview, null);

        TextView maleName = dialogView.findViewById(R.id.male_name_preview);
        TextView maleDob = dialogView.findViewById(R.id.male_dob_preview);
        TextView maleTob = dialogView.findViewById(R.id.male_tob_preview);
        TextView malePob = dialogView.findViewById(R.id.male_pob_preview);
        TextView femaleName = dialogView.findViewById(R.id.female_name_preview);
        TextView femaleDob = dialogView.findViewById(R.id.female_dob_preview);
        TextView femaleTob = dialogView.findViewById(R.id.female_tob_preview);
        TextView femalePob = dialogView.findViewById(R.id.female_pob_preview);

        maleName.setText(maleNameEdit.getText().toString().trim());
        maleDob.setText(maleDobView.getText().toString().trim());
        maleTob.setText(maleTobView.getText().toString().trim());
        malePob.setText(malePobView.getText().toString().trim());
        femaleName.setText(femaleNameEdit.getText().toString().trim());
        femaleDob.setText(femaleDobView.getText().toString().trim());
        femaleTob.setText(femaleTobView.getText().toString().trim());
        femalePob.setText(femalePobView.getText().toString().trim());

        alertDialogBuilder.setView(dialogView);

        alertDialogBuilder.setTitle(R.string.form_name);

        // submitForm runs while the declaration box is still checked, so it passes the declaration
        // gate and reaches the listener.
        alertDialogBuilder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id)
            {
                dialog.dismiss();
                submitForm();
            }
        });

        // Unchecking here forces the preview to open again before the next submit through the
        // checkbox path.
        alertDialogBuilder.setNegativeButton("EDIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id)
            {
                declareCheckBox.setChecked(false);
                dialog.dismiss();
            }
        });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

	/**
	 * Opens a 12-hour time picker starting at the current time and writes the choice as "h:mm
	 * AM/PM" into the given view, clearing its error.
	 */
	private void showTimePicker(final TextView tobView)
	{
		// Process to get Current Time
		final Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);

		// Launch Time Picker Dialog
		TimePickerDialog timePickerDialog = new TimePickerDialog(requireActivity(),
				new TimePickerDialog.OnTimeSetListener()
				{

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						String ampm = "AM";
						// The hour is converted from 24-hour to 12-hour form. For example 0:05
						// becomes "12:05 AM", 12:30 becomes "12:30 PM" and 15:07 becomes "3:07
						// PM"; hours 1 to 11 stay as AM unchanged.
						if (hourOfDay > 12) {
							hourOfDay 	= hourOfDay - 12;
							ampm		= "PM";
						} else if (hourOfDay == 0) {
							hourOfDay 	= 12;
						} else if (hourOfDay == 12) {
							ampm		= "PM";
						}

						// Only the minutes are zero-padded, so hour 9 minute 5 gives "9:05 AM"
						// with a one-digit hour.
						String timeStr = hourOfDay + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute)) + " " + ampm;
						tobView.setText(timeStr);
						tobView.setError(null);
					}
				}, mHour, mMinute, false);
		timePickerDialog.show();
	}

	/**
	 * Runs only when the OMASTRO_CDIALOG preference is "Y" in any case, which is also its default.
	 * Any other value leaves the box free to toggle without preview or validation.
	 */
	private void onDeclareToggled(CompoundButton view, boolean isChecked)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String showDialogValue = prefs.getString("OMASTRO_CDIALOG", "Y");
		if(showDialogValue.equalsIgnoreCase("Y")) {
			resetFocus();
			// Checking the box validates the whole form; on success the preview opens, and the box
			// stays checked until EDIT or a later field change.
			if (isChecked && this.validateForm()) {
				showPreviewDialog();
			} else {
				// Also reached when the box is unchecked. Setting the same state again does not
				// fire the listener, so this does not recurse.
				declareCheckBox.setChecked(false);
			}
		}
	}

	/**
	 * Opens a date picker for the given field and writes the chosen date as dd-MMM-yyyy. The
	 * picker starts on the field's current date if it has one, and on today otherwise.
	 */
	private void showDatePicker(final TextView dobView)
	{
		Calendar cal = Calendar.getInstance();
        // Displayed text is turned into dd-MM-yyyy first so it can be split into day, month and
        // year numbers; the month is lowered by one because Calendar months start at 0.
        if(!dobView.getText().toString().isEmpty()) {
            String dobVal = toStorageDate(dobView.getText().toString());

            String[] parts = dobVal.split("-");
            int day = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]) - 1;
            int year = Integer.parseInt(parts[2]);
            cal.set(Calendar.DAY_OF_MONTH,day);
            cal.set(Calendar.MONTH,month);
            cal.set(Calendar.YEAR,year);
        }

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(),
				new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
						// save date
						Calendar date = Calendar.getInstance();
						date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						date.set(Calendar.MONTH, monthOfYear);
						date.set(Calendar.YEAR, year);

                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

						dobView.setText(sdf.format(date.getTime()));
						dobView.setError(null);
					}
				}, year, month, day);

		// Earliest selectable date is 1 January of the year 60 years before the current one; for a
		// current year Y, the minimum is 1 January of Y minus 60. No maximum is set.
		Calendar minDate = Calendar.getInstance();
		minDate.set(Calendar.YEAR, (minDate.get(Calendar.YEAR)-60));
		minDate.set(Calendar.DAY_OF_MONTH, 1);
		minDate.set(Calendar.MONTH, 0);
		datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());

		// Which touchable child gets clicked depends on the API level: index 1 on API 21 and 22,
		// index 0 from API 23 on, and nothing below API 21. Any failure is printed, and the dialog
		// still opens.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				try {
					//forces the Year title bar to be touched
					datePickerDialog.getDatePicker().getTouchables().get(1).performClick();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			else {
				try {
					//forces the Year title bar to be touched
					datePickerDialog.getDatePicker().getTouchables().get(0).performClick();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		datePickerDialog.show();

	}

	/**
	 * Validates form fields.
	 * @return boolean
	 **/
	private boolean validateForm()
	{
		// Every check runs without stopping at the first failure, so each invalid field gets its
		// error shown in one pass; the result is false if any check fails.
		boolean result = true;

		// Validate Place
		if (!InputValidator.validateRequiredView(femalePobView.getText().toString().trim(), femalePobView, requireActivity().getString(R.string.otc_validation_place_tm))) {
			result = false;
		}
		else {
			femalePobView.setError(null);
		}

		// Validate Birth Time
		if (!InputValidator.validateRequiredView(femaleTobView.getText().toString().trim(), femaleTobView, requireActivity().getString(R.string.otc_validation_time_tm))) {
			result = false;
		}
		else {
			femaleTobView.setError(null);
		}

		// Validate Birth Date
		if (!InputValidator.validateRequiredView(femaleDobView.getText().toString().trim(), femaleDobView, requireActivity().getString(R.string.otc_validation_date_tm))) {
			result = false;
		}
		else {
			femaleDobView.setError(null);
		}

		// Validate Birth Date for the product
		if (!InputValidator.validateDateView(femaleDobView.getText().toString().trim(), femaleDobView, productId)) {
			result = false;
		}
		else {
			femaleDobView.setError(null);
		}

		// Validate Name
		if (!InputValidator.validateNameView(femaleNameEdit.getText().toString().trim(), femaleNameEdit, requireActivity().getString(R.string.otc_validation_name_tm))) {
			result = false;
		}
		else {
			femaleNameEdit.setError(null);
		}


		// Validate Place
		if (!InputValidator.validateRequiredView(malePobView.getText().toString().trim(), malePobView, requireActivity().getString(R.string.otc_validation_place_tm))) {
			result = false;
		}
		else {
			malePobView.setError(null);
		}

		// Validate Birth Time
		if (!InputValidator.validateRequiredView(maleTobView.getText().toString().trim(), maleTobView, requireActivity().getString(R.string.otc_validation_time_tm))) {
			result = false;
		}
		else {
			maleTobView.setError(null);
		}

		// Validate Birth Date
		if (!InputValidator.validateRequiredView(maleDobView.getText().toString().trim(), maleDobView, requireActivity().getString(R.string.otc_validation_date_tm))) {
			result = false;
		}
		else {
			maleDobView.setError(null);
		}

		// Validate Birth Date for the product
		if (!InputValidator.validateDateView(maleDobView.getText().toString().trim(), maleDobView, productId)) {
			result = false;
		}
		else {
			maleDobView.setError(null);
		}

		// Validate Name
		if (!InputValidator.validateNameView(maleNameEdit.getText().toString().trim(), maleNameEdit, requireActivity().getString(R.string.otc_validation_name_tm))) {
			result = false;
		}
		else {
			maleNameEdit.setError(null);
		}

		// Validate Email
		if (!InputValidator.validateEmailEditText(emailEdit.getText().toString().trim(), emailEdit)) {
			result = false;
		}
		else {
			emailEdit.setError(null);
		}

		// Validate Phone Number
		if (!InputValidator.validatePhoneNumber(phoneEdit.getText().toString().trim(), phoneEdit)) {
			result = false;
		}
		else {
			phoneEdit.setError(null);
		}

		// Validate user name
		if (!InputValidator.validateRequiredView(userNameEdit.getText().toString().trim(), userNameEdit, requireActivity().getString(R.string.otc_validation_name_tm))) {
			result = false;
		}
		else {
			userNameEdit.setError(null);
		}

		return result;
	}

	/**
	 * Hides the form and shows progress while it POSTs the order ids to the server, then fills
	 * both persons and the contact fields from the "fDetails" object. The form is made visible
	 * again after any response or error.
	 */
	private void fetchFormDetails() {

		rootView.findViewById(R.id.form_container).setVisibility(View.GONE);
		rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);

		UrlProvider config = new UrlProvider(getActivity());

		// The base URL comes from UrlProvider under the "OTC" key, with a fixed path added.
		String url 	= config.resolveUrl("OTC") + "/apps/api/get_omastro_formdetails.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						// A null response skips filling but still falls through to show the form
						// again.
						if (response != null) {
							try {
								JSONObject responseJson = new JSONObject(response);
								String status = responseJson.getString("status");
								// Status "S" in any case counts as success. "fDetails" must hold
								// "male" and "female" objects, each in the shape fillMaleDetails
								// expects, plus top-level email, phone and userName.
								if(status.equalsIgnoreCase("S")) {
									JSONObject result = responseJson.getJSONObject("fDetails");

									fillMaleDetails(result.getJSONObject("male").toString());
									fillFemaleDetails(result.getJSONObject("female").toString());
									emailEdit.setText(result.optString("email"));
									phoneEdit.setText(result.optString("phone"));
									userNameEdit.setText(result.optString("userName"));
								}
								else {
									// Any other status shows a toast and closes the whole host
									// activity, not just this fragment.
									if(requireActivity() != null) {
										Toast.makeText(requireActivity(), R.string.exit_section, Toast.LENGTH_SHORT).show();
										requireActivity().finish();
									}
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The form reappears even if parsing threw, so a malformed response leaves
						// the fields as they were before the fetch.
						rootView.findViewById(R.id.form_container).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
					}
				}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A network or server error shows the form again with whatever it held before the
				// fetch, and no message is shown.
				rootView.findViewById(R.id.form_container).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
			}
		})
		{
			// These values go out as POST form parameters despite the map's name. Each order id,
			// productId and canEdit is sent as read from the bundle, and userName is the current
			// field text or "".
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> headers = new HashMap<>();
				UserInfoProvider deviceInfo = new UserInfoProvider(getActivity());
				headers.put("appDetails", deviceInfo.getAppInfoJson());
				headers.put("userDetails", deviceInfo.getUserInfoJson());
				headers.put("productId", productId);
				headers.put("cancelledOrderId", cancelledOrderId);
				headers.put("editOrderId", editOrderId);
				headers.put("canEdit", canEdit);

				if(!userNameEdit.getText().toString().isEmpty() && userNameEdit.getText().toString() != null) {
					headers.put("userName", userNameEdit.getText().toString());
				}
				else {
					headers.put("userName", "");
				}

				return headers;
			}
		};
		// The tag groups this request in VolleyManager so it can be found by tag.
		VolleyManager.getInstance(getActivity()).addRequestWithTag(stringRequest, "OMASTRO_CANCEL_FORM_DETAILS");
	}

	/**
	 * Validates the form, requires the declaration box, then saves drafts and passes a flat JSON
	 * of both persons and the shared details to the listener. Values are sent untrimmed, while the
	 * drafts store trimmed copies.
	 */
	private void submitForm()
	{
		hideKeyboard();
		if(!this.validateForm()) {
			return;
		}

		if (declareCheckBox.isChecked()) {

			// Keys carry a "female_" or "male_" prefix so both persons fit in one flat object next
			// to the shared contact keys and selectedService.
			HashMap<String, String> specificData = new HashMap<String, String>();
			specificData.put("female_name", this.femaleNameEdit.getText().toString());
			specificData.put("female_dob", this.toStorageDate(this.femaleDobView.getText().toString()));
			specificData.put("female_tob", this.femaleTobView.getText().toString());
			specificData.put("female_pob", this.femalePobView.getText().toString());

			// As in saveDraft, a Place picked this session gives the address and LatLng text, and
			// otherwise the loaded strings are used.
			if(this.femalePlace != null) {
				specificData.put("female_address", this.femalePlace.getAddress() != null ? this.femalePlace.getAddress().toString() : "");
				specificData.put("female_geoLocation", this.femalePlace.getLatLng() != null ? this.femalePlace.getLatLng().toString() : "");
			}
			else {
				specificData.put("female_address", this.femaleAddress);
				specificData.put("female_geoLocation", this.femaleGeoLocation);
			}

            specificData.put("male_name", this.maleNameEdit.getText().toString());
            specificData.put("male_dob", this.toStorageDate(this.maleDobView.getText().toString()));
            specificData.put("male_tob", this.maleTobView.getText().toString());
            specificData.put("male_pob", this.malePobView.getText().toString());

			if(this.malePlace != null) {
				specificData.put("male_address", this.malePlace.getAddress() != null ? this.malePlace.getAddress().toString() : "");
				specificData.put("male_geoLocation", this.malePlace.getLatLng() != null ? this.malePlace.getLatLng().toString() : "");
			}
			else {
				specificData.put("male_address", this.maleAddress);
				specificData.put("male_geoLocation", this.maleGeoLocation);
			}

            specificData.put("phone", this.phoneEdit.getText().toString());
			specificData.put("isWhatsApp", this.whatsAppCheckBox.isChecked() ? "Y" : "N");
			specificData.put("pavaamsam", this.pavaamsamCheckBox.isChecked() ? "Y" : "N");
            specificData.put("email", this.emailEdit.getText().toString());
			specificData.put("userName", this.userNameEdit.getText().toString());
            specificData.put("selectedService", this.selectedService);

			JSONObject json = null;

			try {
				// Drafts are saved before the listener call, so a successful submit also refreshes
				// the suggestions for the next visit.
				saveDraft();
				json = new JSONObject(specificData);
				// canEdit "Y" sends the edit with editOrderId and leaves the progress indicator
				// visible, since this fragment never hides it on this path. Any other value goes
				// down the cancel-order path with cancelledOrderId.
				if(canEdit.equalsIgnoreCase("Y")) {
					rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
					listener.editOrder(formType, productId, json.toString(), editOrderId);
				}
				else {
					listener.cancelOrder(formType, productId, json.toString(), cancelledOrderId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			// With the declaration box unchecked, nothing is sent: a toast explains why and the
			// scroll view jumps to its bottom.
			Toast.makeText(requireActivity(), R.string.otc_declare_toast, Toast.LENGTH_SHORT).show();
			ScrollView scroll = rootView.findViewById(R.id.scroll_view);
			scroll.fullScroll(View.FOCUS_DOWN);
		}
	}

}
