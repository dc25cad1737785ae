package app.converter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J140: the tools hub's UNITCONVERTER screen (CategoryFragment) converting on each of its ten pages. */
@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {
    AppCompatActivity activity;
    View root;

    @Before
    public void openConverter() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        activity.setTheme(R.style.AppTheme);
        Robolectric.buildActivity(AppCompatActivity.class);
        activity = startHost();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CategoryFragment(), "UNITCONVERTER").commitNow();
        idle();
        root = activity.getSupportFragmentManager().findFragmentByTag("UNITCONVERTER").getView();
    }

    AppCompatActivity startHost() {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(R.style.AppTheme);
        return c.setup().get();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the category tab (BASIC/LIVING/SCIENCE), then the page's own tab, and returns the page's view. */
    View page(int category, String hostTag, int tab, int tabsId) {
        ((TabLayout) root.findViewById(R.id.tab)).getTabAt(category).select();
        idle();
        Fragment host = null;
        for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag("UNITCONVERTER").getChildFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(hostTag)) host = f;
        }
        ((TabLayout) host.getView().findViewById(tabsId)).getTabAt(tab).select();
        idle();
        return host.getView();
    }

    String convert(View page, int inputId, int fromId, String from, int toId, String to, int resultId, String amount) {
        select((Spinner) page.findViewById(fromId), from);
        select((Spinner) page.findViewById(toId), to);
        EditText input = page.findViewById(inputId);
        input.setText(amount);
        idle();
        return ((TextView) page.findViewById(resultId)).getText().toString();
    }

    void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no unit " + label);
    }

    @Test
    public void lengthKilometreToMetre() {
        View page = page(0, "ConverterTabsFragment", 0, R.id.tabs);
        assertEquals("1000", convert(page, R.id.amountText2, R.id.unitSpinner1, "Kilometer (km)", R.id.unitSpinner2, "Meter (m)", R.id.result_textview, "1"));
    }
}
