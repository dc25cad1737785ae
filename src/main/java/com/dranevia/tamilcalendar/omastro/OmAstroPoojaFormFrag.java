/*
 * Builds a pooja order form from fragment arguments, prefills email from app preferences, and
 * fills the rest from a server fetch when a cancelled or edit order id is given. Names entered
 * before come back as autocomplete suggestions; picking one refills the form from a local cache
 * keyed by form type and name. Ticking the declaration box validates the fields and opens a
 * preview dialog whose CONFIRM runs submitForm, which validates again, caches the values and hands
 * the JSON to the host's OrderFormListener. Dates are shown as dd-MMM-yyyy and sent or cached as
 * dd-MM-yyyy, with formatServerDate and formatDisplayDate converting between the two.
 */
package com.dranevia.tamilcalendar.omastro;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Order form for a pooja. It collects name, phone, email, address, date and question, validates
 * them and passes the JSON to the host activity through OrderFormListener, either as an edit or as a
 * reorder.
 */
public class OmAstroPoojaFormFrag extends Fragment {

	/**
	 * Set in onAttach from the host context; receives the form JSON through editOrder or
	 * cancelOrder.
	 */
	private OrderFormListener listener;
	private View rootView;

	private String productId = "";
	private String emptyText = "";
	/**
	 * Key for the local form cache: suggestions, cached lookups and saved values are all scoped to
	 * this form type.
	 */
	private String formType = "";
	private String cancelledOrderId="";
	/**
	 * Only the value "Y", in any case, makes submitForm call editOrder; any other value takes the
	 * cancelOrder path.
	 */
	private String canEdit ="";
	private String editOrderId = "";
	private String selectedService="";
	private AutoCompleteTextView nameField;
	private EditText phoneField;
	private EditText emailField;
	private EditText addressField;
	private TextView poojaDateView;
	private EditText questionField;
	private AppCompatCheckBox declareCheckBox;
	private TextView placeOrderView;

	private AppDataStore dataStore;
	private ArrayList<String> nameSuggestions;


	private int pageNumber = 1;
	/**
	 * Gates only the cancelOrder path in submitForm; the edit path does not check it.
	 */
	private boolean allowSubmit= true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		Bundle arguments = getArguments();

		// cancelledOrderId and editOrderId are later tested with isEmpty without a null check, so
		// the caller must pass both, even if empty.
		productId=arguments.getString("productId");
		formType = arguments.getString("fType");
		cancelledOrderId = arguments.getString("cancelledOrderId");
		editOrderId =arguments.getString("editOrderId");
		canEdit =arguments.getString("canEdit");
		selectedService=arguments.getString("selectedService");

		rootView =  inflater.inflate(R.layout.omastro_pooja_form, container, false);

		// A non-blank cancelled or edit order id hides the open_menu view.
		if(cancelledOrderId != null && !cancelledOrderId.trim().isEmpty()) {
			rootView.findViewById(R.id.open_menu).setVisibility(View.GONE);
		}
		if(editOrderId != null && !editOrderId.trim().isEmpty()) {
			rootView.findViewById(R.id.open_menu).setVisibility(View.GONE);
		}

		((ImageView)this.rootView.findViewById(R.id.close)).setImageResource(R.drawable.back);
		((TextView)this.rootView.findViewById(R.id.section_title)).setText(R.string.form_name);
		placeOrderView = rootView.findViewById(R.id.place_order);

		// A direct tap still needs the declaration box ticked; without it submitForm only shows a
		// toast and scrolls to the bottom.
		placeOrderView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				resetFocus();
				submitForm();
			}
		});

		// App-private preferences; only USER_EMAIL is read from them, to prefill the email field.
		SharedPreferences pref= requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);

		nameField = rootView.findViewById(R.id.name_edittext);
		phoneField =rootView.findViewById(R.id.phone_number);
		emailField = rootView.findViewById(R.id.email_edittext);
		addressField = rootView.findViewById(R.id.address_edittext);
		poojaDateView = rootView.findViewById(R.id.pooja_date_edittext);
		questionField = rootView.findViewById(R.id.question_edittext);

		declareCheckBox = rootView.findViewById(R.id.declare_info);

		declareCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
				// This flag is read from the default preferences, not the app-private file above;
				// with no stored value it counts as "Y", and any other value turns off all
				// handling here so the box toggles freely.
				String showCheckBoxDialog =PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("OMASTRO_CDIALOG","Y");
				if(showCheckBoxDialog.equalsIgnoreCase("Y"))
				{
					resetFocus();
					// Unchecking, or checking while any field is invalid, forces the box off;
					// setChecked(false) fires this listener again only if the state changes, and
					// that second pass lands in the same branch.
					if(ischecked && validateForm())
					{
						showPreviewDialog();
					}
					else declareCheckBox.setChecked(false);
				}
			}
		});

		emailField.setText(pref.getString("USER_EMAIL",""));

		// Any date change invalidates an earlier confirmation, so the box is cleared before the
		// picker opens.
		poojaDateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				declareCheckBox.setChecked(false);
				resetFocus();
				hideKeyboard();
				showDatePicker(poojaDateView);
			}
		});

		// The database is opened only around each read or write and closed right after.
		dataStore = new AppDataStore(requireActivity(),requireActivity());
		dataStore.openDatabase();

		// Names saved earlier by submitForm for this form type feed the autocomplete list.
		nameSuggestions = dataStore.getFormCacheNames(formType);

		dataStore.closeDatabase();

		final ArrayAdapter adapter = new ArrayAdapter
				(requireActivity(),android.R.layout.simple_dropdown_item_1line, nameSuggestions);

		nameField = rootView.findViewById(R.id.name_edittext);
		nameField.setAdapter(adapter);
		nameField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The field now holds the picked suggestion, which is the same trimmed name
				// submitForm used as the cache key.
				String nameStr = nameField.getText().toString();
				if(!nameStr.isEmpty())
				{
					dataStore.openDatabase();
					String savedFields = dataStore.getFormCache(formType,nameStr);
					// An empty cache string means nothing is stored for that name, so the form is
					// left as it is.
					if(!savedFields.isEmpty())
					{
						fillForm(savedFields);
					}
					dataStore.closeDatabase();
					hideKeyboard();
					resetFocus();
					// Refilled values have not been previewed, so the declaration must be ticked
					// again.
					declareCheckBox.setChecked(false);
				}
			}
		});

		// Each non-empty id starts its own fetch, so passing both sends two requests that each
		// refill the form.
		if(!cancelledOrderId.isEmpty()) fetchFormDetails();
		if(!editOrderId.isEmpty()) fetchFormDetails();

		return rootView;
	}

	/**
	 * Runs every check with no early return so each invalid field gets its own error. The question
	 * field is not checked and may be empty. Returns true only when address, date, email, phone
	 * and name all pass.
	 */
	private boolean validateForm(){
		boolean isValid = true;

		if(!InputValidator.validateRequiredView(addressField.getText().toString().trim(), addressField,requireActivity().getString(R.string.otc_validation_address)))
		{
			isValid = false;
		}
		else addressField.setError(null);

		if(!InputValidator.validateRequiredView(poojaDateView.getText().toString().trim(), poojaDateView,requireActivity().getString(R.string.otc_validation_pooja_date)))
		{
			isValid = false;
		}
		else poojaDateView.setError(null);

		if(!InputValidator.validateEmailField(emailField.getText().toString().trim(), emailField, emptyText))
		{
			isValid = false;
		}
		else emailField.setError(null);

		if(!InputValidator.validatePhoneField(phoneField.getText().toString().trim(), phoneField, emptyText))
		{
			isValid = false;
		}
		else phoneField.setError(null);

		if(!InputValidator.validateNameView(nameField.getText().toString().trim(), nameField, requireActivity().getString(R.string.otc_validation_name_en)))
		{
			isValid = false;
		}
		else nameField.setError(null);

		return isValid;
	}

	// Date Picker
	private void showDatePicker(final TextView dateView) {
		// Process to get Current Date
		final Calendar c = Calendar.getInstance();

		//set current date text to booking date
		if(!dateView.getText().toString().isEmpty() && InputValidator.isValidBirthDate(dateView.getText().toString(),productId)){
			// The field holds dd-MMM-yyyy; it is turned into dd-MM-yyyy and split so the picker
			// opens on that date. A month part of 03 becomes Calendar.MONTH 2, because Calendar
			// months count from 0.
			String selectedDate = formatServerDate(dateView.getText().toString());
			String date[] = selectedDate.split("-");
			c.set(Calendar.DAY_OF_MONTH,Integer.parseInt(date[0]));
			c.set(Calendar.MONTH,Integer.parseInt(date[1]) - 1);
			c.set(Calendar.YEAR, Integer.parseInt(date[2]));
		}
		// With no earlier date these are today's values.
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Launch Date Picker Dialog
		DatePickerDialog dpd = new DatePickerDialog(requireActivity(),
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month,
										  int day) {
						// The picker's month is already 0-based, so it goes into Calendar
						// unchanged; setError(null) then clears any error left by validateForm.
						Calendar selectedCalendar = Calendar.getInstance();
						selectedCalendar.set(Calendar.DAY_OF_MONTH,day);
						selectedCalendar.set(Calendar.MONTH,month);
						selectedCalendar.set(Calendar.YEAR, year);
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
						String displayDate = sdf.format(selectedCalendar.getTime());
						dateView.setText(displayDate);
						dateView.setError(null);
					}
				}, year, month, day);

		// Past dates cannot be picked
		Calendar now = Calendar.getInstance();
		// The minimum is the current instant, so today can still be picked.
		dpd.getDatePicker().setMinDate(now.getTimeInMillis());
		dpd.setTitle("");
		dpd.show();
	}

	/**
	 * Hides the form behind a progress view while the server returns the saved details for the
	 * cancelled or edit order. Status "S" fills the form from fDetails; any other status shows a
	 * toast and finishes the host activity. The success and error paths both show the form again.
	 */
	private void fetchFormDetails(){

		rootView.findViewById(R.id.form_container).setVisibility(View.GONE);
		rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
		UrlProvider objServer = new UrlProvider(getActivity());
		/* Create StringRequest object */
		String DOMAIN_URL = objServer.resolveUrl("OTC");
		String serverURL = DOMAIN_URL + "/apps/api/get_omastro_formdetails.php";
		StringRequest requestJsonObjRequest = new StringRequest(Request.Method.POST, serverURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if(response!=null) {
							// A parse failure is printed and swallowed, so the form keeps its
							// current values and is made visible again below.
							try {
								JSONObject responseObj = new JSONObject(response);

								String status = responseObj.getString("status");

								if (status.equalsIgnoreCase("S")) {
									JSONObject data = responseObj.getJSONObject("fDetails");
									fillForm(data.toString());
								} else {
									if (requireActivity() != null) {
										Toast.makeText(requireActivity(), R.string.exit_section, Toast.LENGTH_SHORT).show();
										requireActivity().finish();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						rootView.findViewById(R.id.form_container).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
					}



				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				rootView.findViewById(R.id.form_container).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
			}
		})
		{
			@Override
			protected Map<String,String> getParams(){
				Map<String,String> params = new HashMap<String, String>();
				UserInfoProvider userInfo = new UserInfoProvider(getActivity());
				params.put("appDetails", userInfo.getAppInfoJson());
				params.put("userDetails", userInfo.getUserInfoJson());
				params.put("productId", productId);
				params.put("cancelledOrderId",cancelledOrderId);
				params.put("editOrderId", editOrderId);
				params.put("canEdit",canEdit);
				return params;
			}

		};
		VolleyManager.getInstance(getActivity()).addRequestWithTag(
				requestJsonObjRequest, "OMASTRO_CANCEL_FORM_DETAILS");
	}

	/**
	 * Validates again even after the preview, then requires the declaration box. The values are
	 * cached under the trimmed name before the listener is called, so a later suggestion pick
	 * restores them. poojaDate is stored as dd-MM-yyyy, the format fillForm expects.
	 */
	private void submitForm(){
		hideKeyboard();

		if(validateForm())
		{
			if(declareCheckBox.isChecked())
			{
				Map<String,String> params = new HashMap<>();

				params.put("name", nameField.getText().toString().trim());
				params.put("phone", phoneField.getText().toString().trim());
				params.put("email", emailField.getText().toString().trim());
				params.put("poojaDate", formatServerDate(poojaDateView.getText().toString().trim()));
				params.put("address", addressField.getText().toString().trim());
				params.put("question", questionField.getText().toString().trim());
				params.put("selectedService",selectedService);

				try
				{
					// new JSONObject(Map) keeps each value as a string; any failure while caching
					// or calling the listener is printed and swallowed.
					JSONObject formValues = new JSONObject(params);

					dataStore.openDatabase();
					dataStore.saveFormCache(formType,nameField.getText().toString().trim(),formValues.toString());
					dataStore.closeDatabase();

					// editOrder receives editOrderId and cancelOrder receives cancelledOrderId,
					// each as read from the arguments.
					if(canEdit.equalsIgnoreCase("Y")){
						listener.editOrder(formType,productId,formValues.toString(),editOrderId);
					}else{
						if(allowSubmit){
							//calling interface method
							listener.cancelOrder(formType, productId, formValues.toString(),cancelledOrderId);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}else{
				Toast.makeText(requireActivity(), R.string.otc_declare_toast, Toast.LENGTH_SHORT).show();
				((ScrollView) rootView.findViewById(R.id.scroll_view)).fullScroll(ScrollView.FOCUS_DOWN);
			}
		}
	}

	// Convert Server Date Format to Local Date Format
	public String formatDisplayDate(String booking_date){
		// Parses dd-MM-yyyy and reformats it as dd-MMM-yyyy with the default locale's short month
		// name. Null, empty or unparseable input returns an empty string.
		String bookingDate = "";

		if(booking_date != null && !booking_date.isEmpty()){
			try{
				SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
				Date input = originalFormat.parse(booking_date);
				originalFormat.applyPattern("dd-MMM-yyyy");
				String stringInput = originalFormat.format(input);
				bookingDate = stringInput;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bookingDate;

	}

	/**
	 * Turning focusable off and back on drops focus from each of these three fields; the address
	 * and question fields are left as they are.
	 */
	public void resetFocus() {
		// To clear Focus from Edittext
		phoneField.setFocusableInTouchMode(false);
		phoneField.setFocusable(false);
		phoneField.setFocusableInTouchMode(true);
		phoneField.setFocusable(true);

		nameField.setFocusableInTouchMode(false);
		nameField.setFocusable(false);
		nameField.setFocusableInTouchMode(true);
		nameField.setFocusable(true);

		emailField.setFocusableInTouchMode(false);
		emailField.setFocusable(false);
		emailField.setFocusableInTouchMode(true);
		emailField.setFocusable(true);
	}

	// Convert Local Date Format to Server Date Format
	public String formatServerDate(String booking_date){
		// Inverse of formatDisplayDate: dd-MMM-yyyy in, dd-MM-yyyy out, and an empty string on
		// null, empty or unparseable input. Both use the default locale, so a display string
		// written under one locale may fail to parse under another.
		String bookingDate = "";

		if(booking_date != null && !booking_date.isEmpty()) {
			try{
				SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MMM-yyyy");
				Date input = originalFormat.parse(booking_date);
				originalFormat.applyPattern("dd-MM-yyyy");
				String stringInput = originalFormat.format(input);
				bookingDate = stringInput;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bookingDate;

	}

	/**
	 * Only the view holding focus supplies the window token for hiding the keyboard; with no
	 * focused view nothing happens. Errors, such as requireActivity throwing when the fragment is
	 * detached, are printed and swallowed.
	 */
	public void hideKeyboard(){
		try{

			final View v =  requireActivity().getCurrentFocus();
			if (v != null) {
				InputMethodManager imm = (InputMethodManager) requireActivity().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the trimmed current values, without the question, in a dialog that only its buttons
	 * can close. CONFIRM runs submitForm while the box is still checked; EDIT unchecks it so the
	 * user must tick again after changing fields.
	 */
	public void showPreviewDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		LayoutInflater inflater = getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View viewInflated = inflater.inflate(R.layout.omastro_pooja_form_preview, null);

		TextView nameText = viewInflated.findViewById(R.id.name_preview);
		TextView emailText = viewInflated.findViewById(R.id.email_preview);
		TextView phoneText = viewInflated.findViewById(R.id.phone_preview);
		TextView poojaDateText = viewInflated.findViewById(R.id.pooja_date_preview);
		TextView addrText = viewInflated.findViewById(R.id.address_preview);

		addrText.setText(addressField.getText().toString().trim());
		nameText.setText(nameField.getText().toString().trim());
		emailText.setText(emailField.getText().toString().trim());
		phoneText.setText(phoneField.getText().toString().trim());
		poojaDateText.setText(poojaDateView.getText().toString().trim());

		builder.setView(viewInflated);
		builder.setTitle(R.string.form_name);
		builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				submitForm();
			}
		});
		builder.setNegativeButton("EDIT", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				declareCheckBox.setChecked(false);
				dialog.dismiss();
			}
		});

		AlertDialog c = builder.create();
		c.show();
	}

	/**
	 * optString yields an empty string for missing keys, so a missing field clears its view; the
	 * question field is never filled. If fDetails is not a JSON object, the constructor throws
	 * before any view changes.
	 */
	public void fillForm(String fDetails){
		try{
			JSONObject details = new JSONObject(fDetails);
			poojaDateView.setText(formatDisplayDate(details.optString("poojaDate")));
			emailField.setText(details.optString("email"));
			phoneField.setText(details.optString("phone"));
			nameField.setText(details.optString("name"));
			addressField.setText(details.optString("address"));
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try{
			// The host activity must implement OrderFormListener; otherwise listener stays null.
			listener = (OrderFormListener) context;
		} catch(ClassCastException e){
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		hideKeyboard();
	}

}
