/*
 * Runs a GST calculator screen: it reads an amount and a rate, validates them, and then either
 * adds tax on top of the amount or extracts the tax already included in it. onCreateView inflates
 * the layout, picks the title and help text from a stored language preference, caches every view
 * in fields and wires five buttons to the private handlers. Both calculations share the same
 * validation chain and write to the same result views. Copy and share read whatever those views
 * show at that moment. Each calculation recolours the two mode buttons to mark which one ran last.
 */
package app.gst;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import com.dranevia.tamilcalendar.R;

public class GstCalculatorFragment extends Fragment {
    private EditText amountInput, gstRateInput;
    private TextView totalView, gstAmountView, netAmountView, cgstView, sgstView, igstView,
            cgstRateView, sgstRateView, gstRateView,infoText;

    private Button forwardButton, reverseButton;
    private LinearLayout forwardLayout, reverseLayout;

    private Button clearButton, copyButton, shareButton;
    private String shareText;

    TextView titleView;
    ImageView logoView;
    /**
     * Read once from the default shared preferences under ENGLISH_VIEW in onCreateView. When it is
     * false, which is the default if the key is unset, the calc_title_mr and gst_usage_mr
     * resources are used instead of the _en ones.
     */
    private boolean englishView;
    View rootView;

    /**
     * Only the reverse calculation uses this value, and it cancels out of that formula, so any
     * nonzero value gives the same result.
     */
    private float baseRate = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_gst_calculator, container, false);
        logoView = rootView.findViewById(R.id.c_menu);
        logoView.setImageResource(R.drawable.calculator_icon);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);

        titleView = rootView.findViewById(R.id.c_title);
        titleView.setText(getResources().getString(englishView ? R.string.calc_title_en : R.string.calc_title_mr));

        infoText = rootView.findViewById(R.id.instruction_title);
        // Html.fromHtml renders the markup in the usage string as styled text.
        infoText.setText(Html.fromHtml(getResources().getString(englishView ? R.string.gst_usage_en : R.string.gst_usage_mr)));

        amountInput = rootView.findViewById(R.id.Edit_t_amount);
        gstRateInput = rootView.findViewById(R.id.edit_gst_rate);
        totalView = rootView.findViewById(R.id.totalAmoutNumber);
        netAmountView = rootView.findViewById(R.id.netAmountNumber);
        gstAmountView = rootView.findViewById(R.id.gstAmount);
        forwardButton = rootView.findViewById(R.id.forwardBtn);
        reverseButton = rootView.findViewById(R.id.reverseBtn);
        cgstView = rootView.findViewById(R.id.cgst_amount);
        cgstRateView = rootView.findViewById(R.id.cgst_rate);
        igstView = rootView.findViewById(R.id.igstAmount);
        gstRateView = rootView.findViewById(R.id.igstRate);
        sgstView = rootView.findViewById(R.id.sgst_amount);
        sgstRateView = rootView.findViewById(R.id.sgst_rate);
        forwardLayout = rootView.findViewById(R.id.forwardLayout);
        reverseLayout = rootView.findViewById(R.id.reverseLayout);
        clearButton = rootView.findViewById(R.id.clearBtn);
        // The result layout starts hidden and is shown only after a calculation succeeds.
        reverseLayout.setVisibility(View.GONE);
        copyButton = rootView.findViewById(R.id.c_clipBtn);
        shareButton = rootView.findViewById(R.id.c_saveBtn);

        // Returning false from onCreateActionMode cancels the selection action mode. As a result,
        // long-pressing the amount field shows no cut, copy or paste toolbar, and the other
        // callbacks are never reached.
        amountInput.setCustomSelectionActionModeCallback(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        // The rate field gets the same blocking callback.
        gstRateInput.setCustomSelectionActionModeCallback(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        // Forward, clear and reverse pass the clicked button to their handler, which uses its
        // window token only to hide the keyboard.
        forwardButton.setOnClickListener(view -> {
            calculateAddGst(view);
        });

        clearButton.setOnClickListener(view -> {
            clearFields(view);
        });

        reverseButton.setOnClickListener(view -> {
            calculateRemoveGst(view);
        });

        copyButton.setOnClickListener(v -> {
            copyResult(v);
        });

        shareButton.setOnClickListener(v -> {
            shareResult(v);
        });
        return rootView;
    }

    /**
     * Adds tax on top of the entered amount. The checks run in order: both fields empty, rate
     * missing, amount missing, then unparsable input; each shows a toast and stops. For example,
     * an amount of 1000 at a rate of 18 gives GST 180.00 and a total of 1180.00. CGST and SGST are
     * 90.00 each at 9.00 %, and IGST shows the full 180.00.
     */
    private void calculateAddGst(View view) {
        hideKeyboard(view);
        String value = amountInput.getText().toString();
        String rate = gstRateInput.getText().toString();

        // length() counts characters, so a field holding only spaces counts as filled here. It is
        // then rejected by isNumber, because Double.parseDouble trims the text to empty and
        // throws.
        if (amountInput.length() == 0 && gstRateInput.length() == 0) {
            //if both fields are empty
            Toast.makeText(requireActivity(), "Enter Values", Toast.LENGTH_SHORT).show();

        } else if (amountInput.length() != 0 && gstRateInput.length() == 0) {
            // if amount is there but not gst
            Toast.makeText(requireActivity(), "Enter GST Rate ", Toast.LENGTH_SHORT).show();

        } else if (amountInput.length() == 0 && gstRateInput.length() != 0) {
            // if gst is there but not amount
            Toast.makeText(requireActivity(), "Enter Amount", Toast.LENGTH_SHORT).show();

        } else if (!isNumber(value) || !isNumber(rate)) {
            Toast.makeText(requireActivity(), "Enter Valid Values", Toast.LENGTH_SHORT).show();

        } else {
            // if both have values then we proceed!

            double gstRate = Double.parseDouble(rate);
            // A rate above 28 is refused with a toast, and the previous results stay on screen.
            if (gstRate <= 28) {
                double amount = Double.parseDouble(value);
                double gstAmount = (amount * gstRate) / 100;
                // The pattern #.00 always prints two decimals but drops a zero integer part, so
                // 0.5 shows as .50. DecimalFormat rounds half-even by default, so 0.125 becomes
                // .12.
                NumberFormat formatter = new DecimalFormat("#.00");

                String gstPriceFormat = formatter.format(gstAmount);
                String totalPriceFormat = formatter.format(amount + gstAmount);
                // CGST and SGST each take half of the tax and half of the rate, while IGST below
                // takes the whole tax.
                String gstAmountFormat = formatter.format(gstAmount / 2);
                String gstRateFormat = formatter.format(gstRate / 2);
                String amountFormat = formatter.format(amount);

                netAmountView.setText(amountFormat + "");
                totalView.setText(totalPriceFormat + "");
                gstAmountView.setText(gstPriceFormat + "");
                cgstView.setText(gstAmountFormat + "");
                sgstView.setText(gstAmountFormat + "");
                igstView.setText(gstPriceFormat + "");

                // The rate itself bypasses the formatter, so an input of 18 shows as 18.0 %.
                gstRateView.setText(gstRate + " % ");
                cgstRateView.setText(gstRateFormat + " % ");
                sgstRateView.setText(gstRateFormat + " % ");

                // Swaps forwardLayout out for reverseLayout. The pressed button turns red with
                // white text, and the other turns grey with dark red text.
                forwardLayout.setVisibility(View.GONE);
                reverseLayout.setVisibility(View.VISIBLE);

                forwardButton.setBackgroundColor(getResources().getColor(R.color.red));
                forwardButton.setTextColor(getResources().getColor(R.color.white));
                reverseButton.setBackgroundColor(getResources().getColor(R.color.grey));
                reverseButton.setTextColor(getResources().getColor(R.color.dark_red));

            } else {
                Toast.makeText(requireActivity(), "Maximum Gst Rate is 28%", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Empties both inputs and every result view, and returns focus to the amount field. Layout
     * visibility and the info text stay as the last calculation left them, while both buttons go
     * back to red with white text.
     */
    private void clearFields(View view) {
        hideKeyboard(view);

        amountInput.requestFocus();
        amountInput.setText("");
        gstRateInput.setText("");

        totalView.setText("");
        gstAmountView.setText("");
        netAmountView.setText("");
        cgstView.setText("");
        sgstView.setText("");
        igstView.setText("");

        cgstRateView.setText("");
        sgstRateView.setText("");
        gstRateView.setText("");

        forwardButton.setTextColor(getResources().getColor(R.color.white));
        reverseButton.setTextColor(getResources().getColor(R.color.white));

        forwardButton.setBackgroundColor(getResources().getColor(R.color.red));
        reverseButton.setBackgroundColor(getResources().getColor(R.color.red));
    }

    /**
     * Treats the entered amount as tax-inclusive and splits it into net and tax. It uses the same
     * validation and the same cap of 28 as calculateAddGst.
     */
    private void calculateRemoveGst(View view) {
        hideKeyboard(view);
        String value = amountInput.getText().toString();
        String rate = gstRateInput.getText().toString();
        if (amountInput.length() == 0 && gstRateInput.length() == 0) {
            Toast.makeText(requireActivity(), "Enter Values", Toast.LENGTH_SHORT).show();

        } else if (amountInput.length() != 0 && gstRateInput.length() == 0) {
            Toast.makeText(requireActivity(), "Enter GST Rate", Toast.LENGTH_SHORT).show();

        } else if (amountInput.length() == 0 && gstRateInput.length() != 0) {
            Toast.makeText(requireActivity(), "Enter Amount", Toast.LENGTH_SHORT).show();

        } else if (!isNumber(value) || !isNumber(rate)) {
            Toast.makeText(requireActivity(), "Enter Valid Values", Toast.LENGTH_SHORT).show();

        } else {
            double gstRate = Double.parseDouble(rate);
            if (gstRate <= 28) {
                double amount = Double.parseDouble(value);
                netAmountView.setText(amount + "");
                double resultant = (baseRate * amount);
                // Net is amount*base/(base*rate/100 + base), which reduces to amount/(1 +
                // rate/100). For example, 1180 at 18 gives 118000/118 = 1000 net, 180 GST and a
                // total of 1180 again, with 90 each for CGST and SGST.
                double netAmount = (resultant) / ((baseRate * gstRate / 100) + baseRate);
                double gstAmount = (netAmount * gstRate) / 100;
                double halfRate = gstAmount / 2;
                NumberFormat formatter = new DecimalFormat("#.00");
                String netAmountFormat = formatter.format(netAmount);
                String gstPriceFormat = formatter.format(gstAmount);
                String totalPriceFormat = formatter.format(netAmount + gstAmount);
                String gstAmountFormat = formatter.format(halfRate);
                String igstAmountFormat = formatter.format(gstAmount);
                String gstRateFormat = formatter.format(gstRate / 2);

                netAmountView.setText(netAmountFormat + "");
                gstAmountView.setText(gstPriceFormat + "");
                totalView.setText(totalPriceFormat + "");
                cgstView.setText(gstAmountFormat + "");
                sgstView.setText(gstAmountFormat + "");
                igstView.setText(igstAmountFormat + "");

                gstRateView.setText(gstRate + " % ");
                cgstRateView.setText(gstRateFormat + " % ");
                sgstRateView.setText(gstRateFormat + " % ");

                // Unlike the forward path, this step hides the info text and leaves forwardLayout
                // as it is. The button colours are the mirror image of the forward path.
                infoText.setVisibility(View.GONE);
                reverseLayout.setVisibility(View.VISIBLE);
                forwardButton.setBackgroundColor(getResources().getColor(R.color.grey));
                forwardButton.setTextColor(getResources().getColor(R.color.dark_red));
                reverseButton.setBackgroundColor(getResources().getColor(R.color.red));
                reverseButton.setTextColor(getResources().getColor(R.color.white));

            } else {
                Toast.makeText(requireActivity(), "Maximum GST Rate is 28%", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the three displayed values as labelled lines. Because it reads the result views
     * rather than the inputs, copying before any calculation or after clearing yields the labels
     * with empty values.
     */
    private void copyResult(View view) {
        ClipboardManager myClipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        shareText = "Net Amount : " + netAmountView.getText().toString()
                + "\nGST Amount : " + gstAmountView.getText().toString() + "\nTotal Amount : "
                + totalView.getText().toString();

        myClipboard.setText("" + shareText);
        Toast.makeText(requireActivity(), "Copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the same text as copyResult and sends it as plain text through a chooser, which lets
     * the user pick the receiving app.
     */
    private void shareResult(View view) {
        shareText = "Net Amount : " + netAmountView.getText().toString()
                + "\nGST Amount : " + gstAmountView.getText().toString() + "\nTotal Amount : "
                + totalView.getText().toString();

        Intent sIntent = new Intent();
        sIntent.setAction(Intent.ACTION_SEND);
        sIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sIntent, "Share via");
        startActivity(shareIntent);
    }

    /**
     * Returns true when Double.parseDouble accepts the text. That includes surrounding whitespace
     * and forms such as 1e3, NaN or Infinity, as well as plain decimals.
     */
    private boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Any exception is swallowed, for example requireActivity throwing IllegalStateException when
     * the fragment is detached. A keyboard failure therefore never stops the calculation that
     * follows.
     */
    private void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        } catch (Exception ignore) {
        }
    }

}
