/*
 * Shows one classifieds entry from intent extras as a floating, dim-backed dialog and offers
 * dialing, emailing, sharing and opening the entry's website. onCreate reads the plain extras and
 * parses the "popup" JSON extra into the contact, email, website and details fields, which the
 * click handlers read later. The comma-separated contact string fills up to two tappable number
 * rows. Each action logs an analytics event through the tracker before it starts its intent.
 */
package com.dranevia.tamilcalendar.classifieds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifiedsDialog extends Activity {

    /**
     * Raw comma-separated phone numbers from the popup JSON; if parsing fails before this is set,
     * onCreate sets it to an empty string.
     */
    String contact;
    String email;
    String website;
    String details;
    /**
     * Pieces of contact after splitting on commas; only the first two are ever shown.
     */
    ArrayList contacts;
    /**
     * Website address with a scheme added when it lacks one. It stays empty when the popup has no
     * website, and in that case the website row is hidden, so openWebsite is never reached with it
     * empty.
     */
    String url = "";
    AnalyticsTracker tracker;



    public void finishDialog(View view) {
        finish();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     */
    public void dialNumber(String number)
    {
        tracker.logCustomEvent("OM_CLASSIFIEDS","omc_action","CL_CONTACT_PHONE_CALLS",0);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+number));
        startActivity(intent);

    }

    public void publicShare(View view)
    {
        tracker.logCustomEvent("OM_CLASSIFIEDS","omc_action","CL_CONTACT_SHARED",0);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the details block built in onCreate, then a blank line, then the
        // consent string.
        sendIntent.putExtra(Intent.EXTRA_TEXT, details+"\n\n"+getString(R.string.contact_consent));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.omc_share)));

    }

    public void sendEmail(View view)
    {
        tracker.logCustomEvent("OM_CLASSIFIEDS","omc_action","CL_CONTACT_EMAILED",0);
        // The mailto URI carries only the address, with no subject or body.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"+email)));
    }

    /**
     * Bound to the first contact row; it looks up contactView1 inside the clicked row, so the
     * number dialed is exactly the text onCreate put there.
     */
    private void dialFirstNumber(View view ) {

        TextView tv = view.findViewById(R.id.contactView1);
        String dailNumber = tv.getText().toString();
        dialNumber(dailNumber);

    }


    private void dialSecondNumber(View view) {

        TextView tv = view.findViewById(R.id.contactView2);
        String dialNumber = tv.getText().toString();
        dialNumber(dialNumber);

    }


    /**
     * url already has a scheme from onCreate, so the view intent gets a complete address.
     */
    private void openWebsite(View v) {

        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android does not allow window features to
        // be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        new FontScaleHelper(this).applyFontScale(this.getResources().getConfiguration());
        setContentView(R.layout.activity_classifieds_dialog);

        // Wrap-content size, a transparent background and a 0.5 dim behind the window make this
        // activity look like a dialog over the previous screen.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.dimAmount = 0.5f;
            getWindow().setAttributes(params);
        }

        tracker = new AnalyticsTracker(this);
        TextView name = findViewById(R.id.textName);
        TextView location = findViewById(R.id.textLocation);
        TextView notes = findViewById(R.id.textNameDetails);
        TextView address = findViewById(R.id.textAddress);
        TextView tnotes = findViewById(R.id.textNotes);
        TextView twebsite = findViewById(R.id.textWebsite);

        String shortNotes = getIntent().getStringExtra("short_notes");
        String popupJson = getIntent().getStringExtra("popup");
        String city = getIntent().getStringExtra("city");
        String loc = getIntent().getStringExtra("location");
        String positionName = getIntent().getStringExtra("name");
        name.setText(positionName);
        location.setText(loc+", "+city);
        notes.setText(shortNotes);
        // Empty short notes hide the header here, but the JSON notes below set the header's
        // visibility again, so non-empty popup notes show it anyway.
        if(shortNotes.equals(""))
        {
            findViewById(R.id.header).setVisibility(View.GONE);
            notes.setVisibility(View.GONE);
        }

        try {
            JSONObject popupObject = new JSONObject(popupJson);
            String notesText = popupObject.getString("notes");
            String addressText = popupObject.getString("address");
            contact = popupObject.getString("contact");
            email = popupObject.getString("email");
            website = popupObject.getString("website");
            String profession = popupObject.getString("prof");

            // Builds the share text one line per item and leaves out email and address when they
            // are empty. Example: name N, profession P, contact "C1,C2", email E and no address
            // give "N,\nP,\nC1,C2,\nE".
            if(email.equals(""))
            {
                if(addressText.equals(""))
                    details = positionName +",\n"+profession+",\n"+contact;
                else
                    details = positionName +",\n"+profession+",\n"+contact+",\n"+addressText;
            }
            else
            {
                if(addressText.equals(""))
                    details = positionName +",\n"+profession+",\n"+contact+",\n"+email;
                else
                    details = positionName +",\n"+profession+",\n"+contact+",\n"+email+",\n"+addressText;
            }

            if(addressText.equals(""))
                address.setVisibility(View.GONE);
            else
                address.setText(addressText);

            if(notesText.equals(""))
            {
                tnotes.setVisibility(View.GONE);
                findViewById(R.id.header).setVisibility(View.GONE);
            }
            else
            {
                tnotes.setText(notesText);
                findViewById(R.id.header).setVisibility(View.VISIBLE);
            }

            if(website.equals(""))
                twebsite.setVisibility(View.GONE);
            else
            {
                if (!(website.startsWith("http://",0) || website.startsWith("https://",0)))
                    url = "http://" + website;
                else
                    url = website;

                twebsite.setText(website);
                twebsite.setOnClickListener(this::openWebsite);
            }

        } catch (JSONException e) {

            e.printStackTrace();
            // Fields read before the failure keep their values; these defaults keep the later
            // split and isEmpty calls away from null.
            if (contact == null)
                contact = "";
            if (email == null)
                email = "";
        }

        String clist = contact;
        // Example: "111,222,333" gives three items, and the first two are shown. An empty contact
        // gives one empty item, so the first row still appears with no number. Spaces around
        // commas are kept.
        String[] listitems = clist.split(",");
        int length = listitems.length;
        contacts = new ArrayList();

        contacts.addAll(Arrays.asList(listitems).subList(0, length));

        LinearLayout plcontact1 = findViewById(R.id.placeholderContact1);
        LinearLayout plcontact2 = findViewById(R.id.placeholderContact2);
        TextView contactView1 = findViewById(R.id.contactView1);
        TextView contactView2 = findViewById(R.id.contactView2);

        if(!contacts.isEmpty())
        {
            // One item shows only the first row; the next check handles two or more.
            if (contacts.size() == 1 )
            {
                plcontact1.setVisibility(View.VISIBLE);
                plcontact2.setVisibility(View.GONE);
                contactView1.setText((String) contacts.get(0));
            }
            if (contacts.size() == 2 || contacts.size() > 2)
            {
                plcontact1.setVisibility(View.VISIBLE);
                plcontact2.setVisibility(View.VISIBLE);
                contactView1.setText((String) contacts.get(0));
                contactView2.setText((String) contacts.get(1));
            }

        }

        LinearLayout pemail = findViewById(R.id.placeholderEmail);

        // The email row is shown only for a non-empty address, which is what sendEmail uses.
        if(email.isEmpty())
        {
            pemail.setVisibility(View.GONE);
        }
        else
        {
            pemail.setVisibility(View.VISIBLE);
        }

        // The listeners read the row texts when clicked, so they always dial the numbers set
        // above.
        plcontact1.setOnClickListener(this::dialFirstNumber);
        plcontact2.setOnClickListener(this::dialSecondNumber);
        tracker.logCustomEvent("OM_CLASSIFIEDS","omc_action","CL_CONTACT_DIALOG",0);
    }

}
