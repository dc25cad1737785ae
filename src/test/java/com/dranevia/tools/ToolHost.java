package com.dranevia.tools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens a tool fragment the way ToolsDashboardActivity.showFragment adds it, and lays it out. */
public class ToolHost {
    public final AppCompatActivity activity;

    public ToolHost(Fragment tool, String code) {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(R.style.AppTheme);
        activity = c.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tool, code).commitNow();
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** Where the view's top stands on screen, to check the order a user reads views in. */
    public int top(int id) {
        return com.dranevia.testing.Screen.top(view(id));
    }
}
