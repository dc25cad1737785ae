/*
 * Counts cash by note denomination using eight entry fields, one each for the 2000, 500, 200, 100,
 * 50, 20, 10 and 5 notes, and shows count times face value beside each row. onCreateView inflates
 * the layout, binds every view, and attaches one shared text watcher so that any edit reruns
 * updateDisplay. updateDisplay reparses all eight fields, recomputes the subtotals and sets the
 * plus/minus button handlers, which step a field by one and so trigger the watcher again. The
 * grand total and its wording are produced only when Calculate is pressed, which sums the
 * subtotals and hands the result to NumberWords.toWords. Clear empties the fields and resets the
 * shown totals, and the watcher then brings the parsed counts back to zero.
 */
package cashcount;

import app.numwords.NumberWords;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import com.dranevia.tamilcalendar.R;

/**
 * All state lives in fields set by onCreateView, updateDisplay and the button handlers. None of it
 * is written to saved instance state here.
 */
public class DenominationCounterFragment extends Fragment {

    /**
     * Count entry fields, one per denomination. The shared watcher and the plus/minus handlers
     * both read them as text.
     */
    private EditText twoThousandInput;
    private EditText fiveHundredInput;
    private EditText twoHundredInput;
    private EditText hundredInput;
    private EditText fiftyInput;
    private EditText twentyInput;
    private EditText tenInput;
    private EditText fiveInput;
    private Button calculateButton;
    private Button clearButton;
    /**
     * Per-row subtotal views. updateDisplay writes them, and clearFields resets them to "0". No
     * watcher is attached to them, so writing them does not call updateDisplay again.
     */
    private TextView twoThousandTotalText;
    private TextView fiveHundredTotalText;
    private TextView twoHundredTotalText;
    private TextView hundredTotalText;
    private TextView fiftyTotalText;
    private TextView twentyTotalText;
    private TextView tenTotalText;
    private TextView fiveTotalText;
    /**
     * Only onCalculateClicked and clearFields write the grand total, so after an edit it keeps
     * showing the last calculated sum until Calculate is pressed again.
     */
    private TextView grandTotalText;
    /**
     * Holds the NumberWords text for the last calculated total. clearFields sets it to an empty
     * string.
     */
    private TextView amountWordsText;
    /**
     * Set once in onCreateView from an HTML string resource.
     */
    private TextView noteInfoText;

    /**
     * Header whose text is chosen by englishView in onCreateView.
     */
    TextView headerText;
    ImageView logoImage;
    View rootView;
    /**
     * Read from the default shared preferences key "ENGLISH_VIEW". It is false when the key is
     * absent.
     */
    boolean englishView;

    /**
     * Note counts parsed from the fields by parseCount. An empty or unparsable field gives 0.
     */
    private long twoThousandCount, fiveHundredCount, twoHundredCount, hundredCount, fiftyCount, twentyCount, tenCount, fiveCount;
    /**
     * Count times face value for each row, set only by computeSubtotals.
     */
    private long twoThousandSubtotal, fiveHundredSubtotal, twoHundredSubtotal, hundredSubtotal, fiftySubtotal, twentySubtotal, tenSubtotal, fiveSubtotal;
    /**
     * Sum of the eight subtotals. It is computed only in onCalculateClicked.
     */
    private long totalAmount;

    /**
     * Multiplies each parsed count by its face value, using the counts as the last updateDisplay
     * left them. It must therefore follow the parsing step, or it would use stale counts. For
     * example, twoThousandCount 4 gives 8000 and fiveCount 3 gives 15.
     */
    private void computeSubtotals(){
        twoThousandSubtotal =  twoThousandCount * 2000;
        fiveHundredSubtotal =  fiveHundredCount * 500;
        twoHundredSubtotal =  twoHundredCount * 200;
        hundredSubtotal =  hundredCount * 100;
        fiftySubtotal =  fiftyCount * 50;
        twentySubtotal =  twentyCount * 20;
        tenSubtotal =  tenCount * 10;
        fiveSubtotal =  fiveCount * 5;
    }

    /**
     * Maps empty text to "0" first, because Long.parseLong throws on an empty string. Any other
     * text it rejects, such as "1a", prints the stack trace and returns 0, so one bad field never
     * stops the rest. For example, "25" returns 25.
     */
    private long parseCount(String text) {
        try {
            return Long.parseLong(text.isEmpty() ? "0" : text);
        } catch (NumberFormatException eNFE) {
            eNFE.printStackTrace();
            return 0;
        }
    }

    /**
     * Asks the InputMethodManager to hide the soft keyboard for the window holding the fragment's
     * view. getView() returns the view only while it exists, which holds while a button in it is
     * being clicked.
     */
    private void hideKeyboard() {
        ((InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Empties everything through clearFields and then puts focus on the 2000 field, so the user
     * can start typing the first count at once.
     */
    private void onClearClicked(View v) {
        clearFields();
        twoThousandInput.requestFocus();
    }

    /**
     * Hides the keyboard, recomputes every row from the current text, then writes the grand total
     * and its wording. This is the only place either of them gets a nonzero value.
     */
    private void onCalculateClicked(View v){
        hideKeyboard();
        // The subtotals are zeroed before reparsing. This reset does not touch the count fields;
        // updateDisplay reparses each of them, and a field that fails to parse counts as 0.
        twoThousandSubtotal = 0;
        fiveHundredSubtotal = 0;
        twoHundredSubtotal = 0;
        hundredSubtotal = 0;
        fiftySubtotal = 0;
        twentySubtotal = 0;
        tenSubtotal = 0;
        fiveSubtotal = 0;
        totalAmount = 0;
        // Rereads all eight fields, so the sum below reflects what is on screen now and not values
        // left over from an earlier edit.
        updateDisplay();
        // Adds the freshly computed subtotals. For example, 3 notes of 500 and 2 notes of 10 give
        // 1500 + 20 = 1520, which is shown as "1520".
        totalAmount = (twoThousandSubtotal + fiveHundredSubtotal + twoHundredSubtotal + hundredSubtotal + fiftySubtotal + twentySubtotal + tenSubtotal + fiveSubtotal);
        grandTotalText.setText(""+totalAmount);
        // Converts the total to words with NumberWords.toWords, passing the flag true, and shows
        // the result unchanged.
        final String amountWords = NumberWords.toWords(totalAmount, true);
        amountWordsText.setText(""+amountWords);
    }

    /**
     * Reads all eight fields, parses them, recomputes the subtotals, writes them to the row views,
     * and then sets the click handlers of the sixteen plus/minus buttons. onCreateView calls it
     * once, and the shared watcher calls it twice per text change. setOnClickListener replaces any
     * earlier listener, so each button keeps a single handler. It never touches the grand total or
     * the words.
     */
    private void updateDisplay(){
        String tempTwoThousand = twoThousandInput.getText().toString();
        String tempFiveHundred = fiveHundredInput.getText().toString();
        String tempTwoHundred = twoHundredInput.getText().toString();
        String tempHundred = hundredInput.getText().toString();
        String tempFifty = fiftyInput.getText().toString();
        String tempTwenty = twentyInput.getText().toString();
        String tempTen = tenInput.getText().toString();
        String tempFive = fiveInput.getText().toString();

        // Each field is parsed on its own. If one field holds text Long.parseLong rejects, that
        // field counts as 0 and the other fields are still updated. The subtotals are still
        // recomputed and shown below. An empty field is read as "0", so a blank row counts as no
        // notes instead of throwing.
        twoThousandCount = parseCount(tempTwoThousand);
        fiveHundredCount = parseCount(tempFiveHundred);
        twoHundredCount = parseCount(tempTwoHundred);
        hundredCount = parseCount(tempHundred);
        fiftyCount = parseCount(tempFifty);
        twentyCount = parseCount(tempTwenty);
        tenCount = parseCount(tempTen);
        fiveCount = parseCount(tempFive);

        // Runs only after all eight counts are parsed, because computeSubtotals reads them.
        computeSubtotals();
        // Concatenating with "" turns the long into its decimal text. For example, a subtotal of
        // 8000 shows as "8000".
        twoThousandTotalText.setText("" + twoThousandSubtotal);
        fiveHundredTotalText.setText("" + fiveHundredSubtotal);
        twoHundredTotalText.setText("" + twoHundredSubtotal);
        hundredTotalText.setText(""+hundredSubtotal);
        fiftyTotalText.setText(""+fiftySubtotal);
        twentyTotalText.setText(""+twentySubtotal);
        tenTotalText.setText(""+tenSubtotal);
        fiveTotalText.setText(""+fiveSubtotal);

        // Minus for the 2000 field. A value of 1 or more goes down by one, so "7" becomes "6". A
        // value of 0 or below is replaced with "0". Empty or non-numeric text makes
        // Integer.parseInt throw, which is caught, and the field is left as it was. Each setText
        // fires the shared watcher, so the subtotal updates at once.
        twoThousandDecrementButton.setOnClickListener(new View.OnClickListener() {
            // Writes the new count, then moves the cursor to the end of the text so that further
            // typing appends after the digits.
            private void showCount(int var){
                twoThousandInput.setText("" + (var));
                twoThousandInput.setSelection(twoThousandInput.getText().length());
            }
            @Override
            public void onClick(View view) {
                try {
                    // The parsed value goes into a field, not a local variable. It is overwritten
                    // on every press, so nothing carries over from one press to the next.
                    twoThousandDecrement = Integer.parseInt(twoThousandInput.getText().toString());
                    if(twoThousandDecrement >= 1){
                        twoThousandDecrement--;
                        showCount(twoThousandDecrement);
                    } else {
                        // Also catches negative text. For example, "-2" is reset to "0" and not
                        // decremented.
                        twoThousandInput.setText("0");
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });

        // Plus for the 2000 field. Empty or whitespace-only text starts from 0, so the first press
        // shows "1". Text that Integer.parseInt rejects, including a number too big for an int, is
        // caught and leaves the field unchanged.
        twoThousandIncrementButton.setOnClickListener(new View.OnClickListener() {
            private void showCount(int var){
                twoThousandInput.setText("" + (var));
                twoThousandInput.setSelection(twoThousandInput.getText().length());
            }

            @Override
            public void onClick(View view) {
                try {
                    // The trim check means a field holding only spaces also counts as 0 and does
                    // not throw.
                    if(twoThousandInput.getText().toString().trim().isEmpty()){
                        twoThousandIncrement = 0;
                    } else {
                        twoThousandIncrement = Integer.parseInt(twoThousandInput.getText().toString());
                    }
                    // The increment happens only while the value is below 999999, so the highest
                    // reachable count is 999999. For example, 999998 becomes 999999, and the next
                    // press shows the toast instead.
//                    Increment only if the whole numbers are 6. That is entered value should be lesser than 999999
                    if(twoThousandInput.length() <= 6 && twoThousandIncrement < 999999){
                        twoThousandIncrement++;
                        showCount(twoThousandIncrement);
                    } else {
                        Toast.makeText(requireActivity(), "Entered Value should be lesser than 999999", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });

        // Minus for the 500 field, with the same rule as the 2000 row. This handler first requests
        // focus on its field, so input focus follows the row whose button was pressed.
        fiveHundredDecrementButton.setOnClickListener(new View.OnClickListener() {
            private void showCount(int var){
                fiveHundredInput.setText("" + (var));
                fiveHundredInput.setSelection(fiveHundredInput.getText().length());
            }
            @Override
            public void onClick(View view) {
                try {
                    fiveHundredInput.requestFocus();
                    fiveHundredDecrement = Integer.parseInt(fiveHundredInput.getText().toString());
                    if(fiveHundredDecrement >= 1){
                        fiveHundredDecrement--;
                        showCount(fiveHundredDecrement);
                    } else {
                        fiveHundredInput.setText("0");
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });

        // Plus for the 500 field, with the same empty-as-zero start and 999999 limit as the 2000
        // row.
        fiveHundredIncrementButton.setOnClickListener(new View.OnClickListener() {
            private void showCount(int var){
                fiveHundredInput.setText("" + (var));
                // Unlike the other rows, this helper also forces the cursor to be visible after
                // the value is written.
                fiveHundredInput.setCursorVisible(true);
                fiveHundredInput.setSelection(fiveHundredInput.getText().length());

            }

            @Override
            public void onClick(View view) {
                try {
                    if(fiveHundredInput.getText().toString().trim().isEmpty()){
                        fiveHundredIncrement = 0;
                    } else {
                        fiveHundredIncrement = Integer.parseInt(fiveHundredInput.getText().toString());
                    }
//                    Increment only if the whole numbers are 6. That is entered value should be lesser than 999999
                    if(fiveHundredInput.length() <= 6 && fiveHundredIncrement < 999999){
                        // Focus moves to the field only when the increment is accepted. A rejected
                        // press leaves focus where it was.
                        fiveHundredInput.requestFocus();
                        fiveHundredIncrement++;
                        showCount(fiveHundredIncrement);
                    } else {
                        Toast.makeText(requireActivity(), "Entered Value should be lesser than 999999", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });

        // Minus for the 200 field. A value of 1 or more goes down by one, 0 or below becomes "0",
        // and an empty field is left as it is after the caught exception.
        twoHundredDecrementButton.setOnClickListener(new View.OnClickListener() {
            private void showCount(int var){
                twoHundredInput.setText("" + (var));
                twoHundredInput.setSelection(twoHundredInput.getText().length());
            }
            @Override
            public void onClick(View view) {
                try {
                    twoHundredInput.requestFocus();
                    twoHundredDecrement = Integer.parseInt(twoHundredInput.getText().toString());
                    if(twoHundredDecrement >= 1){
                        twoHundredDecrement--;
                        showCount(twoHundredDecrement);
                    } else {
                        twoHundredInput.setText("0");
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });

        // Plus for the 200 field. Empty text starts from 0 and the count stops at 999999. For
        // example, "41" becomes "42".
        twoHundredIncrementButton.setOnClickListener(new View.OnClickListener() {
            private void showCount(int var){
                twoHundredInput.setText("" + (var));
                twoHundredInput.setSelection(twoHundredInput.getText().length());
            }

            @Override
            public void onClick(View view) {
                try {
                    if(twoHundredInput.getText().toString().trim().isEmpty()){
                        twoHundredIncrement = 0;
                    } else {
                        twoHundredIncrement = Integer.parseInt(twoHundredInput.getText().toString());
                    }
//                    Increment only if the whole numbers are 6. That is entered value should be lesser than 999999
                    if(twoHundredInput.length() <= 6 && twoHundredIncrement < 999999){
                        twoHundredInput.requestFocus();
                        twoHundredIncrement++;
                        showCount(twoHundredIncrement);
                    } else {
                        Toast.makeText(requireActivity(), "Entered Value should be lesser than 999999", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });

        // Minus for the 100 field, following the same steps as the other minus handlers.
        hundredDecrementButton.setOnClickListener(new View.OnClickListener() {
            private void showCount(int var){
                hundredInput.setText("" + (var));
                hundredInput.setSelection(hundredInput.getText().length());
            }
            @Override
            public void onClick(View view) {
                try {
                    hundredInput.requestFocus();
                    hundredDecrement = Integer.parseInt(hundredInput.getText().toString());
                    if(hundredDecrement >= 1){
                        hundredDecrement--;
                        showCount(hundredDecrement);
                    } else {
                        hundredInput.setText("0");
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });

        // Plus for the 100 field. The toast appears once the value reaches 999999 or the text is
        // longer than six characters.
        hundredIncrementButton.setOnClickListener(new View.OnClickListener() {
            private void showCount(int var){
                hundredInput.setText("" + (var));
                hundredInput.setSelection(hundredInput.getText().length());
            }

            @Override
            public void onClick(View view) {
                try {
                    if(hundredInput.getText().toString().trim().isEmpty()){
                        hundredIncrement = 0;
                    } else {
                        hundredIncrement = Integer.parseInt(hundredInput.getText().toString());
                    }
//                    Increment only if the whole numbers are 6. That is entered value should be lesser than 999999
                    if(hundredInput.length() <= 6 && hundredIncrement < 999999){
                        hundredInput.requestFocus();
                        hundredIncrement++;
                        showCount(hundredIncrement);
                    } else {
                        Toast.makeText(requireActivity(), "Entered Value should be lesser than 999999", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });


        // Minus for the 50 field. For example, "1" becomes "0", and a further press rewrites "0".
        fiftyDecrementButton.setOnClickListener(new View.OnClickListener() {
            private void showCount(int var){
                fiftyInput.setText("" + (var));
                fiftyInput.setSelection(fiftyInput.getText().length());
            }
            @Override
            public void onClick(View view) {
                try {
                    fiftyInput.requestFocus();
                    fiftyDecrement = Integer.parseInt(fiftyInput.getText().toString());
                    if(fiftyDecrement >= 1){
                        fiftyDecrement--;
                        showCount(fiftyDecrement);
                    }  else {
                        fiftyInput.setText("0");
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });

        // Plus for the 50 field. It sets focus on the field before writing the incremented count.
        fiftyIncrementButton.setOnClickListener(new View.OnClickListener() {
            private void showCount(int var){
                fiftyInput.setText("" + (var));
                fiftyInput.setSelection(fiftyInput.getText().length());
            }

            @Override
            public void onClick(View view) {
                try {
                    if(fiftyInput.getText().toString().trim().isEmpty()){
                        fiftyIncrement = 0;
                    } else {
                        fiftyIncrement = Integer.parseInt(fiftyInput.getText().toString());
                    }
//                    Increment only if the whole numbers are 6. That is entered value should be lesser than 999999
                    if(fiftyInput.length() <= 6 && fiftyIncrement < 999999){
                        fiftyInput.requestFocus();
                        fiftyIncrement++;
                        showCount(fiftyIncrement);
                    }  else {
                        Toast.makeText(requireActivity(), "Entered Value should be lesser than 999999", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });

        // Minus for the 20 field, following the same steps as the other minus handlers.
        twentyDecrementButton.setOnClickListener(new View.OnClickListener() {
            private void showCount(int var){
                twentyInput.setText("" + (var));
                twentyInput.setSelection(twentyInput.getText().length());
            }
            @Override
            public void onClick(View view) {
                try {
                    twentyInput.requestFocus();
                    twentyDecrement = Integer.parseInt(twentyInput.getText().toString());
                    if(twentyDecrement >= 1){
                        twentyDecrement--;
                        showCount(twentyDecrement);
                    } else {
                        twentyInput.setText("0");
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });

        // Plus for the 20 field.
        twentyIncrementButton.setOnClickListener(new View.OnClickListener() {
            private void showCount(int var){
                twentyInput.setText("" + (var));
                twentyInput.setSelection(twentyInput.getText().length());
            }

            @Override
            public void onClick(View view) {
                try {
                    // Single-statement form of the same empty-text check used by the other plus
                    // handlers.
                    if(twentyInput.getText().toString().trim().isEmpty()) twentyIncrement = 0;
                    else {
                        twentyIncrement = Integer.parseInt(twentyInput.getText().toString());
                    }
//                    Increment only if the whole numbers are 6. That is entered value should be lesser than 999999
                    if(twentyInput.length() <= 6 && twentyIncrement < 999999){
                        twentyInput.requestFocus();
                        twentyIncrement++;
                        showCount(twentyIncrement);
                    } else {
                        Toast.makeText(requireActivity(), "Entered Value should be lesser than 999999", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });

        // Minus for the 10 field, following the same steps as the other minus handlers.
        tenDecrementButton.setOnClickListener(new View.OnClickListener() {
            private void showCount(int var){
                tenInput.setText("" + (var));
                tenInput.setSelection(tenInput.getText().length());
            }
            @Override
            public void onClick(View view) {
                try {
                    tenInput.requestFocus();
                    tenDecrement = Integer.parseInt(tenInput.getText().toString());
                    if(tenDecrement >= 1){
                        tenDecrement--;
                        showCount(tenDecrement);
                    } else {
                        tenInput.setText("0");
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });

        // Plus for the 10 field, with the same empty-as-zero start and 999999 limit.
        tenIncrementButton.setOnClickListener(new View.OnClickListener() {
            private void showCount(int var){
                tenInput.setText("" + (var));
                tenInput.setSelection(tenInput.getText().length());
            }

            @Override
            public void onClick(View view) {
                try {
                    if(tenInput.getText().toString().trim().isEmpty()){
                        tenIncrement = 0;
                    } else {
                        tenIncrement = Integer.parseInt(tenInput.getText().toString());
                    }
//                    Increment only if the whole numbers are 6. That is entered value should be lesser than 999999
                    if(tenInput.length() <= 6 && tenIncrement < 999999){
                        tenInput.requestFocus();
                        tenIncrement++;
                        showCount(tenIncrement);
                    } else {
                        Toast.makeText(requireActivity(), "Entered Value should be lesser than 999999", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });

        // Minus for the 5 field, following the same steps as the other minus handlers.
        fiveDecrementButton.setOnClickListener(new View.OnClickListener() {
            private void showCount(int var){
                fiveInput.setText("" + (var));
                fiveInput.setSelection(fiveInput.getText().length());
            }
            @Override
            public void onClick(View view) {
                try {
                    fiveInput.requestFocus();
                    fiveDecrement = Integer.parseInt(fiveInput.getText().toString());
                    if(fiveDecrement >= 1){
                        fiveDecrement--;
                        showCount(fiveDecrement);
                    } else {
                        fiveInput.setText("0");
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });

        // Plus for the 5 field. For example, an empty field becomes "1" and its subtotal shows "5"
        // after the watcher runs.
        fiveIncrementButton.setOnClickListener(new View.OnClickListener() {
            private void showCount(int var){
                fiveInput.setText("" + (var));
                fiveInput.setSelection(fiveInput.getText().length());
            }
            @Override
            public void onClick(View view) {
                try {
                    if(fiveInput.getText().toString().trim().isEmpty()){
                        fiveIncrement = 0;
                    } else {
                        fiveIncrement = Integer.parseInt(fiveInput.getText().toString());
                    }
//                    Increment only if the whole numbers are 6. That is entered value should be lesser than 999999
                    if(fiveInput.length() <= 6 && fiveIncrement < 999999){
                        fiveInput.requestFocus();
                        fiveIncrement++;
                        showCount(fiveIncrement);
                    } else {
                        Toast.makeText(requireActivity(), "Entered Value should be lesser than 999999", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException eNFE){
                    eNFE.printStackTrace();
                }
            }
        });
    }

    /**
     * Scratch values for the minus handlers. They are ints, so text beyond the int range fails to
     * parse and the press does nothing.
     */
    private int twoThousandDecrement;
    private int fiveHundredDecrement;
    private int twoHundredDecrement;
    private int hundredDecrement;
    private int fiftyDecrement;
    private int twentyDecrement;
    private int tenDecrement;
    private int fiveDecrement;

    /**
     * Scratch values for the plus handlers. Each press overwrites its field from the current text
     * before using it.
     */
    private int twoThousandIncrement;
    private int fiveHundredIncrement;
    private int twoHundredIncrement;
    private int hundredIncrement;
    private int fiftyIncrement;
    private int twentyIncrement;
    private int tenIncrement;
    private int fiveIncrement;

    /**
     * Image views used as plus/minus buttons. They are bound in onCreateView before the first
     * updateDisplay call sets their click handlers.
     */
    private ImageView twoThousandDecrementButton;
    private ImageView twoThousandIncrementButton;
    private ImageView fiveHundredDecrementButton;
    private ImageView fiveHundredIncrementButton;
    private ImageView twoHundredDecrementButton;
    private ImageView twoHundredIncrementButton;
    private ImageView hundredDecrementButton;
    private ImageView hundredIncrementButton;
    private ImageView fiftyDecrementButton;
    private ImageView fiftyIncrementButton;
    private ImageView twentyDecrementButton;
    private ImageView twentyIncrementButton;
    private ImageView tenDecrementButton;
    private ImageView tenIncrementButton;
    private ImageView fiveDecrementButton;
    private ImageView fiveIncrementButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Inflates without attaching to the container, because the fragment manager attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_denomination_counter, container, false);
        logoImage = rootView.findViewById(R.id.appLogo);
        logoImage.setImageResource(R.mipmap.app_launcher_foreground);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing "ENGLISH_VIEW" key gives false, which selects the other header string.
        englishView = preferences.getBoolean("ENGLISH_VIEW", false);
        headerText = rootView.findViewById(R.id.header_text);
        headerText.setText(getResources().getString(englishView ? R.string.header_english:R.string.header_french));
        twoThousandInput = rootView.findViewById(R.id.two_thousand_edittext);
        fiveHundredInput = rootView.findViewById(R.id.five_hundred_edittext);
        twoHundredInput = rootView.findViewById(R.id.two_hundred_edittext);
        hundredInput = rootView.findViewById(R.id.hundred_edittext);
        fiftyInput = rootView.findViewById(R.id.fifty_edittext);
        twentyInput = rootView.findViewById(R.id.twenty_edittext);
        tenInput = rootView.findViewById(R.id.ten_edittext);
        fiveInput = rootView.findViewById(R.id.five_edittext);
        twoThousandTotalText = rootView.findViewById(R.id.two_thousand_total_textview);
        fiveHundredTotalText = rootView.findViewById(R.id.five_hundred_total_textview);
        twoHundredTotalText = rootView.findViewById(R.id.two_hundred_total_textview);
        hundredTotalText = rootView.findViewById(R.id.hundred_total_textview);
        fiftyTotalText = rootView.findViewById(R.id.fifty_total_textview);
        twentyTotalText = rootView.findViewById(R.id.twenty_total_textview);
        tenTotalText = rootView.findViewById(R.id.ten_total_textview);
        fiveTotalText = rootView.findViewById(R.id.five_total_textview);
        grandTotalText = rootView.findViewById(R.id.grand_total_textview);
        amountWordsText = rootView.findViewById(R.id.amount_words);
        noteInfoText = rootView.findViewById(R.id.noteInfo);
        // Html.fromHtml turns the markup in the note string into styled text before it is shown.
        noteInfoText.setText(Html.fromHtml(getResources().getString(R.string.note)));
        twoThousandDecrementButton = rootView.findViewById(R.id.two_thousand_sub);
        twoThousandIncrementButton = rootView.findViewById(R.id.two_thousand_add);
        fiveHundredDecrementButton = rootView.findViewById(R.id.five_hundred_sub);
        fiveHundredIncrementButton = rootView.findViewById(R.id.five_hundred_add);
        twoHundredDecrementButton = rootView.findViewById(R.id.two_hundred_sub);
        twoHundredIncrementButton = rootView.findViewById(R.id.two_hundred_add);
        hundredDecrementButton = rootView.findViewById(R.id.hundred_sub);
        hundredIncrementButton = rootView.findViewById(R.id.hundred_add);
        fiftyDecrementButton = rootView.findViewById(R.id.fifty_sub);
        fiftyIncrementButton = rootView.findViewById(R.id.fifty_add);
        twentyDecrementButton = rootView.findViewById(R.id.twenty_sub);
        twentyIncrementButton = rootView.findViewById(R.id.twenty_add);
        tenDecrementButton = rootView.findViewById(R.id.ten_sub);
        tenIncrementButton = rootView.findViewById(R.id.ten_add);
        fiveDecrementButton = rootView.findViewById(R.id.five_sub);
        fiveIncrementButton = rootView.findViewById(R.id.five_add);

        // This call must come after every view above is bound, because it writes the subtotal
        // views and sets listeners on the sixteen buttons. It runs before any watcher is attached,
        // so empty fields show subtotals of "0" from the start.
        updateDisplay();

        // One watcher instance is shared by all eight fields. It does not care which field
        // changed, because updateDisplay always rereads every field.
        final TextWatcher giveMemberWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reruns the full parse and display while the text is changing.
                updateDisplay();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs again after the change is applied, so each keystroke or setText recomputes
                // the subtotals twice.
                updateDisplay();
            }
        };

        twoThousandInput.addTextChangedListener(giveMemberWatcher);
        // Returning false from onCreateActionMode aborts the text-selection action mode, so
        // selecting text in this field shows no copy, cut or paste bar. The other callbacks do
        // nothing.
        twoThousandInput.setCustomSelectionActionModeCallback(new AbsListView.MultiChoiceModeListener() {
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

        // Same watcher and the same selection suppression for the 500 field.
        fiveHundredInput.addTextChangedListener(giveMemberWatcher);
        fiveHundredInput.setCustomSelectionActionModeCallback(new AbsListView.MultiChoiceModeListener() {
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

        // Same watcher and the same selection suppression for the 200 field.
        twoHundredInput.addTextChangedListener(giveMemberWatcher);
        twoHundredInput.setCustomSelectionActionModeCallback(new AbsListView.MultiChoiceModeListener() {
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

        // Same watcher and the same selection suppression for the 100 field.
        hundredInput.addTextChangedListener(giveMemberWatcher);
        hundredInput.setCustomSelectionActionModeCallback(new AbsListView.MultiChoiceModeListener() {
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

        // Same watcher and the same selection suppression for the 50 field.
        fiftyInput.addTextChangedListener(giveMemberWatcher);
        fiftyInput.setCustomSelectionActionModeCallback(new AbsListView.MultiChoiceModeListener() {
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

        // Same watcher and the same selection suppression for the 20 field.
        twentyInput.addTextChangedListener(giveMemberWatcher);
        twentyInput.setCustomSelectionActionModeCallback(new AbsListView.MultiChoiceModeListener() {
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

        // Same watcher and the same selection suppression for the 10 field.
        tenInput.addTextChangedListener(giveMemberWatcher);
        tenInput.setCustomSelectionActionModeCallback(new AbsListView.MultiChoiceModeListener() {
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

        // Same watcher and the same selection suppression for the 5 field.
        fiveInput.addTextChangedListener(giveMemberWatcher);
        fiveInput.setCustomSelectionActionModeCallback(new AbsListView.MultiChoiceModeListener() {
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

        // The action buttons are bound last. Their method-reference listeners call
        // onCalculateClicked and onClearClicked with the clicked view.
        calculateButton = rootView.findViewById(R.id.calculate_button);
        clearButton = rootView.findViewById(R.id.clear_button);

        clearButton.setOnClickListener(this::onClearClicked);

        calculateButton.setOnClickListener(this::onCalculateClicked);

        return rootView;
    }

    /**
     * Resets the shown totals to "0" and the words to empty, then empties every input. Each
     * setText("") fires the shared watcher, which rereads the empty fields as 0, so the counts and
     * row subtotals also return to zero. totalAmount is not reset here, but onCalculateClicked
     * rebuilds it from the subtotals every time.
     */
    public void clearFields() {
        grandTotalText.setText("0");
        amountWordsText.setText("");
        twoThousandTotalText.setText("0");
        fiveHundredTotalText.setText("0");
        twoHundredTotalText.setText("0");
        hundredTotalText.setText("0");
        fiftyTotalText.setText("0");
        twentyTotalText.setText("0");
        tenTotalText.setText("0");
        fiveTotalText.setText("0");
        grandTotalText.setText("0");
        // Clearing the inputs comes after the totals are reset. The watcher calls caused by these
        // writes then recompute the row subtotals from the empty fields, which gives "0" again.
        twoThousandInput.setText("");
        fiveHundredInput.setText("");
        twoHundredInput.setText("");
        hundredInput.setText("");
        fiftyInput.setText("");
        twentyInput.setText("");
        tenInput.setText("");
        fiveInput.setText("");
    }
}
