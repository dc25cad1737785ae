package com.dranevia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.revenuecat.purchases.Purchases;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The start harness (skipped unless -Dstart=true):
 * mvn -B -o test -Dtest=StartApp -Dstart=true [-Dstart.activity=com.x.Y | -Dstart.intent=ACTION_OR_URI]
 * [-Dstart.extra.NAME=VALUE ...] starts the app from its manifest's launcher (or the given activity /
 * intent, with the given extras: VALUE as text, or int:5, long:5, bool:true) with the backend
 * stand-in running, follows the activities it opens, prints the texts on screen and saves
 * target/start.png (texts also in target/start.txt; a dialog on top also in target/start-dialog.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @Test
    public void start() throws Exception {
        Assume.assumeTrue("run with -Dstart=true", Boolean.getBoolean("start"));
        // Robolectric's clock starts at 1 January 1970 (what TextClock and System.currentTimeMillis
        // read here): the host's clock is set to the real time before the app starts.
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        // The app starts with its normal permissions granted, RevenueCat talking to the stand-in.
        Backend.grantPermissions();
        Purchases.setProxyURL(new URL(Backend.server().url()));
        Application app = RuntimeEnvironment.getApplication();
        // the host has no AndroidKeyStore, which the app's secure prefs (Virtual Pooja, coins) ask for
        FakeAndroidKeyStore.install();
        Backend.start(app);
        StringWriter report = new StringWriter();
        PrintWriter out = new PrintWriter(report);
        out.println("backend stand-in: " + Backend.server().url());

        Intent intent = firstIntent(app);
        out.println("start: " + intent);
        Activity activity = null;
        for (int hop = 0; hop < 6 && intent != null; hop++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activity = controller.get();
            out.println("activity: " + cls.getName());
            // let Volley's answers arrive and delayed starts (splash screens) run
            Backend.settle(800, 20_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Backend.settle(500, 10_000);
            finishPageLoads(activity.getWindow().getDecorView());
            intent = nextOwnActivity(activity, app);
            if (intent != null) out.println("opens: " + intent);
        }

        out.println("---- texts on screen ----");
        View root = activity.getWindow().getDecorView();
        printTexts(root, out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        File target = new File(System.getProperty("user.dir"), "target");
        target.mkdirs();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.println("---- dialog ----");
            printTexts(dialog.getWindow().getDecorView(), out);
            savePicture(dialog.getWindow().getDecorView(), new File(target, "start-dialog.png"));
        }
        if (ShadowToast.getTextOfLatestToast() != null) out.println("toast: " + ShadowToast.getTextOfLatestToast());
        out.println("---- requests the stand-in answered ----");
        for (com.dranevia.stubserver.StubRequest r : Backend.server().requests()) out.println(r.method + " " + r.path);
        out.flush();

        Files.write(new File(target, "start.txt").toPath(), report.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print(report);
        savePicture(root, new File(target, "start.png"));
        System.out.println("picture: " + new File(target, "start.png"));
    }

    /** -Dstart.activity, else -Dstart.intent (an action, or a URI opened with ACTION_VIEW), else the launcher; plus -Dstart.extra.* */
    private static Intent firstIntent(Application app) {
        Intent intent = baseIntent(app);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (!name.startsWith("start.extra.")) continue;
            String key = name.substring("start.extra.".length());
            String v = System.getProperty(name);
            if (v.startsWith("int:")) intent.putExtra(key, Integer.parseInt(v.substring(4)));
            else if (v.startsWith("long:")) intent.putExtra(key, Long.parseLong(v.substring(5)));
            else if (v.startsWith("bool:")) intent.putExtra(key, Boolean.parseBoolean(v.substring(5)));
            else intent.putExtra(key, v);
        }
        return intent;
    }

    private static Intent baseIntent(Application app) {
        String pkg = app.getPackageName();
        String activity = System.getProperty("start.activity", "").trim();
        if (!activity.isEmpty()) {
            return new Intent().setComponent(new ComponentName(pkg, activity.startsWith(".") ? pkg + activity : activity));
        }
        String spec = System.getProperty("start.intent", "").trim();
        Intent intent;
        if (!spec.isEmpty()) {
            intent = spec.contains(":") ? new Intent(Intent.ACTION_VIEW, Uri.parse(spec)) : new Intent(spec);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setPackage(pkg);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) throw new IllegalStateException("no activity in the manifest answers " + intent);
        intent.setComponent(new ComponentName(pkg, found.get(0).activityInfo.name));
        return intent;
    }

    /** The next activity of this app that the screen started (the way it opened it), or null. */
    private static Intent nextOwnActivity(Activity activity, Application app) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(next, 0);
                if (found.isEmpty()) continue;
                next.setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
            }
            return next;
        }
        return null;
    }

    /** Robolectric's WebView loads nothing: each page it was asked for is reported loaded, as a device would. */
    private static void finishPageLoads(View v) {
        if (v instanceof android.webkit.WebView) {
            android.webkit.WebView web = (android.webkit.WebView) v;
            if (shadowOf(web).getWebViewClient() != null && shadowOf(web).getLastLoadedUrl() != null) {
                shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
                shadowOf(Looper.getMainLooper()).idle();
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) finishPageLoads(((ViewGroup) v).getChildAt(i));
        }
    }

    private static void printTexts(View v, PrintWriter out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.println(t.toString().trim().replace('\n', ' '));
        }
        CharSequence d = v.getContentDescription();
        if (d != null && d.toString().trim().length() > 0) out.println("[" + d.toString().trim() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), out);
        }
    }

    private static void savePicture(View root, File file) throws Exception {
        int w = root.getWidth() > 0 ? root.getWidth() : 720;
        int h = root.getHeight() > 0 ? root.getHeight() : 1440;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
