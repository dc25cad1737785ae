package interest.ui;

import java.util.ArrayList;

/**
 * Builds the EMI repayment schedule shown by SummaryFragment: one CompoundResult a year (YEAR) or
 * a month (MONTH) with the principal and interest paid in it, the balance left and its number.
 */
public class Calculator {

    public ArrayList buildSchedule(double principal, double rate, double term, String periodType) {
        boolean yearly = periodType.equalsIgnoreCase("YEAR");
        int months = (int) Math.round(yearly ? term * 12.0 : term);
        double ratePerMonth = rate / 12.0 / 100.0;
        double factor = Math.pow(1 + ratePerMonth, months);
        double emi = ratePerMonth == 0 ? principal / months : principal * ratePerMonth * factor / (factor - 1);
        ArrayList result = new ArrayList<>();
        double balance = principal;
        double principalPaid = 0, interestPaid = 0;
        for (int month = 1; month <= months; month++) {
            double interest = balance * ratePerMonth;
            interestPaid += interest;
            principalPaid += emi - interest;
            balance -= emi - interest;
            if (!yearly || month % 12 == 0 || month == months) {
                CompoundResult row = new CompoundResult();
                row.setPrincipal(principalPaid);
                row.setGain(interestPaid);
                row.setTotal(Math.max(balance, 0));
                row.setRateChange(yearly ? Math.ceil(month / 12.0) : month);
                result.add(row);
                principalPaid = 0;
                interestPaid = 0;
            }
        }
        return result;
    }
}
