package ads;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screen banners follow the server's switch and the premium flags; ads load nothing here. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private View bannerHolder() {
        FrameLayout holder = new FrameLayout(app);
        RelativeLayout slot = new RelativeLayout(app);
        slot.setId(R.id.googleadLL);
        holder.addView(slot);
        return holder;
    }

    /** A premium (yearly subscription) user sees no banner even when the server enables it. */
    @Test
    public void premiumUserSeesNoBanner() {
        app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("YEARLY_SUBSCRIPTION", true).commit();
        CalendarApp.setBannerLoadStatus("Y");
        View holder = bannerHolder();

        new AdsDisplay(app).showBannerIfEnabled(holder, new String[]{"1", "1"});

        assertEquals(View.GONE, holder.getVisibility());
    }

    /** A free user gets no banner slot while no banner has loaded (the stand-in fills nothing). */
    @Test
    public void freeUserWithoutALoadedBannerSeesNone() {
        CalendarApp.setBannerLoadStatus("N");
        View holder = bannerHolder();

        new AdsDisplay(app).showBannerIfEnabled(holder, new String[]{"1", "0"});

        assertEquals(View.GONE, holder.getVisibility());
    }

    /** A native ad slot stops its progress bar when no ad is filled. */
    @Test
    public void nativeSlotStopsLoadingWhenNoAdIsFilled() {
        View slot = LayoutInflater.from(app).inflate(R.layout.ad_small_native, null);
        View progress = slot.findViewById(R.id.ad_progress_bar);
        progress.setVisibility(View.VISIBLE);

        new AdmobNativeLoader().load(slot, app);

        assertEquals(View.GONE, progress.getVisibility());
    }
}
