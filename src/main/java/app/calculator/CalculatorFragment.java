/*
 * Runs a digit keypad that builds a whole number in an input field with the soft keyboard kept
 * hidden, and spells that number out in words as it changes. Key taps go through onClick, which
 * edits the field's text at the cursor. The text watcher then parses the whole text as a long and
 * writes the NumberWords.toWords output into wordsText, or clears it when the text is empty or
 * cannot be parsed. Copy and share send the same "Number : … In Words : …" text to the clipboard
 * or to a share chooser. onCreateView must run before any listener fires, since it assigns every
 * view field the listeners read.
 */
package app.calculator;

import app.R;
import app.numwords.NumberWords;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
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

public class CalculatorFragment extends Fragment implements View.OnClickListener {

    private EditText inputField;
    private TextView wordsText, key1, key2, key3, key4, key5, key6, key7, key8, key9, key0;
    private Button copyButton, shareButton;
    private String tag = "MainActivity";
    /**
     * Root of the inflated layout; onClick looks up views through it, so onCreateView must set it
     * first.
     */
    View rootView;
    ImageView logoImage;
    boolean englishView;
    TextView headerText;

    /**
     * Clears the words first and then the input; clearing the input also fires the text watcher,
     * which blanks the words again and hides the cursor. The view argument is unused.
     */
    private void clearInput(View v) {
        wordsText.setText("");
        inputField.setText("");
    }

    /**
     * Reads both texts when tapped, so the shared text matches the current input even when the
     * words are blank after an overflow.
     */
    private void shareResult(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Number : " + inputField.getText().toString() + "\nIn Words : " + wordsText.getText().toString());
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
        startActivity(shareIntent);
    }

    /**
     * Replaces the clipboard content with the same two-line text that sharing uses, then shows a
     * short toast.
     */
    private void copyResult(View v) {
        ClipboardManager clipboardManager = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText("Number : "+inputField.getText().toString()+"\nIn Words : "+ wordsText.getText().toString());
        Toast.makeText(requireActivity(),"Copied", Toast.LENGTH_SHORT).show();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs after every edit, including those made by keys, backspace and clear; s holds the
        // whole new text, not just the changed part, so the full number is parsed again each time.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The cursor shows only while there is text, so an empty field has no caret.
            if (inputField.length() == 0) inputField.setCursorVisible(false);
            else
                inputField.setCursorVisible(true);

            if (inputField.length() == 0) {
                wordsText.setText("");
            } else {
                try {
                    // Leading zeros parse away, so "007" gives 7. A number above Long.MAX_VALUE
                    // (9223372036854775807) throws NumberFormatException, which is caught, and the
                    // words are cleared.
                    long value = Long.parseLong(String.valueOf(s), 10);
                    String words = NumberWords.toWords(value, true);
                    wordsText.setText("" + words);
                } catch (NumberFormatException e) {
                    wordsText.setText("");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Stops the soft keyboard from opening when the field gains focus, so digits come only from
     * the on-screen keys; v is ignored.
     */
    private void disableSoftInput(View v) {
        inputField.setShowSoftInputOnFocus(false);
    }

    /**
     * Inserts at the selection end, so with a range selected the text lands after it rather than
     * replacing it. Example: "12" with the cursor after the 1 (end 1), plus "3", gives "132".
     */
    public void insertText(CharSequence text) {
        inputField.getText().insert(inputField.getSelectionEnd(), text);
    }

    @Override
    public void onClick(View v) {
        // Each digit key inserts its digit at the cursor; the switch matches on view ids, so a
        // view with no case here changes no text.
        switch (v.getId()) {
            case R.id.key1:
                insertText("1");
                break;
            case R.id.key2:
                insertText("2");
                break;
            case R.id.key3:
                insertText("3");
                break;
            case R.id.key4:
                insertText("4");
                break;
            case R.id.key5:
                insertText("5");
                break;
            case R.id.key6:
                insertText("6");
                break;
            case R.id.key7:
                insertText("7");
                break;
            case R.id.key8:
                insertText("8");
                break;
            case R.id.key9:
                insertText("9");
                break;
            case R.id.key0:
                insertText("0");
                break;
            case R.id.backspace:
                Editable text = inputField.getText();
                int end = inputField.getSelectionEnd();
                // With the cursor at the start there is nothing before it to delete. Example:
                // "123" with end 3 becomes "12", and the cursor goes back to 2, where the removed
                // digit was.
                if (end > 0) {
                    text.delete(end - 1, end);
                    inputField.setSelection(end - 1);
                }
                break;
        }
        // Sets, on every click, the same backspace and clear listeners that onCreateView already
        // set.
        ImageView btnBackspace = rootView.findViewById(R.id.backspace);
        btnBackspace.setOnClickListener(this);

        TextView clearButton = rootView.findViewById(R.id.clearnum);
        clearButton.setOnClickListener(view -> clearInput(view));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_main, container, false);
        logoImage = rootView.findViewById(R.id.logo);
        logoImage.setImageResource(R.mipmap.logo);

        // The preference defaults to false, which picks the banglaview_header_text string for the
        // header.
        englishView = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("ENGLISH_VIEW", false);
        headerText = rootView.findViewById(R.id.header_text);
        headerText.setText(getResources().getString(englishView ? R.string.title_activity_main : R.string.banglaview_header_text));

        inputField = rootView.findViewById(R.id.curnum);
        // The field starts empty, so the cursor starts hidden, as the text watcher requires. Focus
        // gives key input a target, and the soft keyboard is disabled before any can show.
        inputField.setCursorVisible(false);
        inputField.requestFocus();
        disableSoftInput(rootView);
        // Suppresses the text selection action menu.
        inputField.setCustomSelectionActionModeCallback(new AbsListView.MultiChoiceModeListener() {

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {

            }

            // Returning false stops the selection action mode from starting, so no cut, copy or
            // paste menu appears.
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            }

        });
        ((InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(inputField.getWindowToken(), 0);

        wordsText = rootView.findViewById(R.id.name);
        copyButton = rootView.findViewById(R.id.copy_button);
        shareButton = rootView.findViewById(R.id.share_button);

        key1 = rootView.findViewById(R.id.key1);
        key2 = rootView.findViewById(R.id.key2);
        key3 = rootView.findViewById(R.id.key3);
        key4 = rootView.findViewById(R.id.key4);
        key5 = rootView.findViewById(R.id.key5);
        key6 = rootView.findViewById(R.id.key6);
        key7 = rootView.findViewById(R.id.key7);
        key8 = rootView.findViewById(R.id.key8);
        key9 = rootView.findViewById(R.id.key9);
        key0 = rootView.findViewById(R.id.key0);

        key1.setOnClickListener(this);
        key2.setOnClickListener(this);
        key3.setOnClickListener(this);
        key4.setOnClickListener(this);
        key5.setOnClickListener(this);
        key6.setOnClickListener(this);
        key7.setOnClickListener(this);
        key8.setOnClickListener(this);
        key9.setOnClickListener(this);
        key0.setOnClickListener(this);
        rootView.findViewById(R.id.backspace).setOnClickListener(this);
        rootView.findViewById(R.id.clearnum).setOnClickListener(view -> clearInput(view));
        shareButton.setOnClickListener(view -> shareResult(view));
        copyButton.setOnClickListener(view -> copyResult(view));
        // Registered last, after wordsText is found, because the watcher writes to it on the first
        // change.
        inputField.addTextChangedListener(textWatcher);

        return rootView;
    }
}
