/*
 * Opens the EMI schedule for a calculation the fragment has just done. It holds the three input
 * strings from that moment. On a tap it hides the keyboard, parses the strings, has the fragment's
 * calculator build a schedule with the fragment's current period type, and passes the list to the
 * navigator.
 */
package interest.ui;

import android.view.View;

import java.util.ArrayList;

class CalculateClickListener implements View.OnClickListener {
    final CalculatorFragment fragment;
    final String principalText;
    final String rateText;
    final String yearsText;

    CalculateClickListener(CalculatorFragment fragment, String principalText, String rateText, String yearsText) {
        this.fragment = fragment;
        this.principalText = principalText;
        this.rateText = rateText;
        this.yearsText = yearsText;
    }

    public void onClick(View v) {
        CalculatorFragment.hideKeyboard(fragment.requireActivity(), fragment.rootView);
        // These strings already passed Float.parseFloat in the fragment, so Double.parseDouble
        // accepts them too.
        double principal = Double.parseDouble(principalText);
        double interest = Double.parseDouble(rateText);
        double years = Double.parseDouble(yearsText);
        ArrayList result = fragment.calculator.buildSchedule(principal, interest, years,fragment.periodType);
        fragment.listener.openEmiChart(result);
    }
}
