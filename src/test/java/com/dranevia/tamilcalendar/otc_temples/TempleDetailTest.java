package com.dranevia.tamilcalendar.otc_temples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;


import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.dranevia.utils.PlayerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A temple's detail page (TempleContentActivity pager, TempleDetailFragment) read from the realtime database's temples/temple/{id}/data. */
@RunWith(RobolectricTestRunner.class)
public class TempleDetailTest {

    private TempleContentActivity activity;

    @Before
    public void setUp() {
        Backend.start();
        FeatureItem temple = new FeatureItem();
        temple.setCategory("T2");
        temple.setTitle("Arulmigu Meenakshi Amman Temple");
        PlayerState.queueB.clear();
        PlayerState.queueB.add(temple);
        Bundle extras = new Bundle();
        extras.putString("itemType", "ListItem");
        extras.putInt("templeIndex", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TempleContentActivity.class).putExtras(extras);
        activity = Robolectric.buildActivity(TempleContentActivity.class, intent).setup().visible().get();
    }

    @Test
    public void detailPageShowsTheTempleFromTheDatabase() {
        // the page subscribes to the database 500 ms after it is made
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(Backend.await(() -> {
            TextView title = activity.findViewById(R.id.head_main_txt);
            return title != null && "அருள்மிகு மீனாட்சி அம்மன் கோவில்".contentEquals(title.getText());
        }));
        assertEquals("மதுரை", ((TextView) activity.findViewById(R.id.head_sub_txt)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_section).getVisibility());
    }

    @Test
    public void aTagOpensItsPopupAPrayerRowItsContentPageARelatedTempleItsPage() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(Backend.await(() -> {
            android.view.ViewGroup rows = activity.findViewById(R.id.pari_container);
            return rows != null && rows.getChildCount() == 1;
        }));
        ((android.view.ViewGroup) activity.findViewById(R.id.tags_section)).getChildAt(0).performClick();
        Intent popup = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TempleTagPopup.class.getName(), popup.getComponent().getClassName());
        assertEquals("Thevaram", popup.getStringExtra("title"));

        activity.findViewById(R.id.pari_container).findViewById(R.id.list_tile_click).performClick();
        Intent prayer = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TempleContentPariharamActivity.class.getName(), prayer.getComponent().getClassName());
        assertEquals("Prathanai", prayer.getStringExtra("title"));
        assertTrue(prayer.getStringExtra("desc").contains("Light a lamp."));

        activity.findViewById(R.id.related_container).findViewById(R.id.list_tile_click).performClick();
        Intent related = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TempleContentActivity.class.getName(), related.getComponent().getClassName());
        assertEquals("RelatedItems", related.getStringExtra("itemType"));
    }

    /** A version the database keeps no update flags for still shows the temple (the page stayed loading). */
    @Test
    public void aVersionWithoutUpdateFlagsStillShowsTheTemple() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(Backend.await(() -> {
            TextView title = activity.findViewById(R.id.head_main_txt);
            return title != null && "அருள்மிகு மீனாட்சி அம்மன் கோவில்".contentEquals(title.getText());
        }));
    }

    /** A promo page whose stored promo list is empty opens with no promo (its view creation threw before). */
    @Test
    public void anEmptyPromoListOpensAPromoPageWithNoPromo() {
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("PROMO_ADS_DETAILS", "[]").commit();
        PromoAdFragment promo = new PromoAdFragment().newInstance(new Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(promo, null).commitNow();
        assertTrue(promo.getView() != null);
    }

    /** At phone size the temple's sections are on screen under its title, and the page scrolls to the related temples. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void sectionsAreOnScreenAtPhoneSize() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(Backend.await(() -> ((android.view.ViewGroup) activity.findViewById(R.id.top_section_container)).getChildCount() > 0
                && activity.findViewById(R.id.top_section_container).getGlobalVisibleRect(new android.graphics.Rect())));
        activity.findViewById(R.id.related_btn_click).performClick();
        assertTrue(Backend.await(() -> activity.findViewById(R.id.related_container).getGlobalVisibleRect(new android.graphics.Rect())));
    }

    /** At phone size a prayer row and a related temple's row show their title inside their tappable tile (flat stacks before). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void rowsShowTheirTitleAtPhoneSize() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(Backend.await(() -> ((android.view.ViewGroup) activity.findViewById(R.id.pari_container)).getChildCount() == 1));
        activity.findViewById(R.id.related_btn_click).performClick();
        assertTrue(Backend.await(() -> activity.findViewById(R.id.related_container).findViewById(R.id.feature_title).getGlobalVisibleRect(new android.graphics.Rect())));
        android.view.View prayer = activity.findViewById(R.id.pari_container).findViewById(R.id.list_tile_click);
        assertTrue(prayer.getHeight() > 0 && prayer.findViewById(R.id.temple_title).getHeight() > 0);
    }

    /** The colour in the middle of an image view's picture (low bits dropped, as RGB_565 keeps them), or -1 with no picture. */
    public static int centre(android.widget.ImageView v) {
        android.graphics.Bitmap b = v.getDrawable() instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap() : null;
        return b == null ? -1 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xF8FCF8;
    }

    /** At phone size a gallery thumbnail shows its photo at a usable size (16dp blank strips before), and the pager opened from it shows that photo (a blank page before). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void galleryThumbnailShowsItsPhotoAndOpensItInThePager() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        androidx.recyclerview.widget.RecyclerView gallery = activity.findViewById(R.id.recycler_view_galleries);
        // the second photo is temple_2.png, #0277BD
        assertTrue(Backend.await(() -> gallery.getChildCount() > 1 && centre(gallery.getChildAt(1).findViewById(R.id.itemImage)) == (0x0277BD & 0xF8FCF8)));
        android.widget.ImageView thumb = gallery.getChildAt(1).findViewById(R.id.itemImage);
        assertTrue(thumb.getWidth() >= 200 && thumb.getHeight() >= 120);
        thumb.performClick();
        Intent open = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        com.dranevia.tamilcalendar.otc_gallery.GalleryViewPage pager = Robolectric.buildActivity(com.dranevia.tamilcalendar.otc_gallery.GalleryViewPage.class, open).setup().visible().get();
        assertTrue(Backend.await(() -> {
            androidx.fragment.app.Fragment page = pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
            return page != null && centre((android.widget.ImageView) page.getView()) == (0x0277BD & 0xF8FCF8);
        }));
    }

    /** At phone size a tag is its icon (the asset the data names), not a ~500 px band of empty rows. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aTagIsItsIcon() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        android.view.ViewGroup tags = activity.findViewById(R.id.tags_section);
        // tag_thevaram.png is #00695C
        assertTrue(Backend.await(() -> tags.getChildCount() == 1 && centre(tags.findViewById(R.id.image_item)) == (0x00695C & 0xF8FCF8)));
        assertTrue(tags.getHeight() > 0 && tags.getHeight() <= 120 && tags.getGlobalVisibleRect(new android.graphics.Rect()));
    }
}
