/*
 * Drives the torch tool through ToolHost under Robolectric and checks both paths a tap on the
 * switch can take. With the flash feature and a camera registered, taps turn that camera's torch
 * mode on and off. With no flash, the tap shows a dialog whose positive answer stores
 * HAS_TORCH_LIGHT as "N", and taps after that start OpenTorch. Each test does its setup before
 * calling open(), so the fragment is built in that state.
 */
package app.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tools.ToolHost;
import com.dranevia.tools.torch.OpenTorch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Tools hub TORCH: the camera torch, or the bright white screen where there is no flash. */
@RunWith(RobolectricTestRunner.class)
public class TorchTest {

    ToolHost open() {
        // The camera permission is granted before the host and its fragment exist, so the tap does
        // not depend on a permission being granted later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return new ToolHost(new TorchFragment(), "TORCH");
    }

    @Test
    public void tapsTurnTheFlashOnAndOff() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Camera id "0", with default characteristics, is the one whose torch mode the assertions
        // read.
        shadowOf(cameras).addCamera("0", org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics());
        ToolHost host = open();
        host.view(R.id.torch_button).performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // A second tap on the same switch must turn that camera's torch back off.
        host.view(R.id.torch_button).performClick();
        assertEquals(false, shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void withoutFlashTheDialogLeadsToTheWhiteScreen() {
        ToolHost host = open();
        // No flash feature is set in this test, so the first tap shows an AlertDialog instead of
        // reaching a camera.
        host.view(R.id.torch_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        // Reading with the default "Y" makes the check fail unless the positive button actually
        // stored "N".
        assertEquals("N", PreferenceManager.getDefaultSharedPreferences(host.activity).getString("HAS_TORCH_LIGHT", "Y"));
        // With "N" stored, the next tap goes straight to the white-screen activity.
        host.view(R.id.torch_button).performClick();
        assertEquals(OpenTorch.class.getName(), shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The switch shows its (off) art and a real size before the first tap, under the title. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void switchHasItsArtBeforeTheFirstTap() {
        ToolHost host = open();
        android.widget.ImageView button = host.view(R.id.torch_button);
        // At xhdpi one dp is two pixels, so 160 dp means at least 320 px. A drawable being set
        // shows the off art is in place before any tap.
        assertTrue(button.getDrawable() != null && button.getHeight() >= 160 * 2);
        assertTrue(host.view(R.id.titleText).getBottom() <= button.getTop());
    }
}
