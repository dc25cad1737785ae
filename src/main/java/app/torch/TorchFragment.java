/*
 * Screen with one button that toggles the device torch. A tap goes through
 * requestCameraPermission, which either asks for the camera permission or calls toggleTorch at
 * once; a granted result reaches onRequestPermissionsResult, which also calls toggleTorch. With
 * torchMode at "N" the toggle runs applyTorchSetting, which reads the HAS_TORCH_LIGHT preference,
 * checks for a flash, resolves the first camera id and flips the torch, or opens the OpenTorch
 * activity when the preference is not "Y". The torchOn flag, CameraManager and camera id are state
 * shared by these calls, and onDestroyView switches a lit torch off.
 */
package app.torch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dranevia.tools.torch.OpenTorch;
import com.dranevia.tamilcalendar.R;

public class TorchFragment extends Fragment{

    private String tag = "MainActivity";
    private Camera camera;
    /**
     * Tracks the torch state as this fragment last set it; the toggle methods choose on or off
     * from this flag rather than asking the camera service.
     */
    boolean torchOn = false;
    boolean hasFlash;
    SharedPreferences prefs;
    String torchSetting;
    boolean englishView;
    ImageView torchIcon;
    /**
     * Only the value "N", in any case, routes a toggle through applyTorchSetting; any other value
     * flips the torch with the camera manager and id already stored.
     */
    String torchMode = "N";
    /**
     * Request code for the camera permission; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    int requestCode = 5;
    View rootView;
    ImageView logoView;
    private ImageView torchButton;
    TextView statusText;
    Activity activity;
    /**
     * Both are assigned in applyTorchSetting and stay null until it has run on a device with a
     * flash.
     */
    private CameraManager cameraManager;
    private String cameraId;

    /**
     * Clears torchOn and swaps the button icon even when setTorchMode throws, and drops the
     * keep-screen-on flag on the button view.
     */
    private void turnOffTorch() {
        try {
            cameraManager.setTorchMode(cameraId, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        torchOn = false;
        torchIcon = rootView.findViewById(R.id.torch_button);
        torchIcon.setImageResource(R.drawable.sym_micro_on);
        torchIcon.setKeepScreenOn(false);
    }
    /**
     * torchOn is set and the screen kept awake only after setTorchMode succeeds; any exception
     * leaves torchOn false and shows a "Permission Denied" toast.
     */
    private void turnOnTorch() {
        // Turning flash on
        try {
            cameraManager.setTorchMode(cameraId, true);
            torchOn = true;
            torchIcon = rootView.findViewById(R.id.torch_button);
            torchIcon.setImageResource(R.drawable.sym_torch_off);
            torchIcon.setKeepScreenOn(true);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(requireActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Confirming this alert stores HAS_TORCH_LIGHT as "N", so later taps open the OpenTorch
     * activity instead of trying the flash again.
     */
    private void showNoFlashDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.no_camera);
        builder.setMessage(R.string.no_flash);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("OK", (dialogInterface, i) -> onNoFlashConfirmed(dialogInterface, i));
        AlertDialog alert = builder.create();
        alert.show();
        // The dialog's positive button exists only after show(), so it is recolored afterwards.
        Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setTextColor(getResources().getColor(R.color.alert_blue));
    }
    /**
     * When the permission must be asked for, the toggle waits for onRequestPermissionsResult; when
     * it is already granted, the torch is toggled at once.
     */
    private void requestCameraPermission(final View view) {
        if (requireActivity().checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Camera permission has not been granted.
            requestPermissions(new String[] { Manifest.permission.CAMERA }, requestCode);
        } else {
            // Camera permissions is already available.
            // Request for light on or off
            toggleTorch();
        }
    }
    private void onNoFlashConfirmed(DialogInterface dialog, int which) {
        dialog.cancel();
        prefs.edit().putString("HAS_TORCH_LIGHT", "N").apply();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(rootView,savedInstanceState);
        rootView= inflater.inflate(R.layout.torch_screen, container,false);
        logoView = rootView.findViewById(R.id.logo_icon);
        logoView.setImageResource(R.drawable.up_arrow);
        SharedPreferences pPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity()); // Look up values from the shared settings
        // ENGLISH_VIEW defaults to false, so the title uses the app_name_bengali string unless the
        // preference is set.
        englishView  = pPrefs.getBoolean("ENGLISH_VIEW", false);
        statusText = rootView.findViewById(R.id.titleText);
        statusText.setText(getResources().getString(englishView?R.string.app_name:R.string.app_name_bengali));
        activity = requireActivity();
        // Kept for the HAS_TORCH_LIGHT read in applyTorchSetting and the write from the no-flash
        // dialog.
        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        torchButton = rootView.findViewById(R.id.torch_button);
        torchButton.setOnClickListener(view -> {
            requestCameraPermission(view);
        });
        return rootView;
    }
    /**
     * Turns the torch off when the view is torn down so it does not stay lit; any failure,
     * including requireActivity throwing when the fragment is detached, is only logged.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            hasFlash = requireActivity().getApplicationContext().
                getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            // torchOn can only be true after setTorchMode succeeded, so cameraManager and cameraId
            // are already set when this branch runs.
            if (hasFlash && torchOn) {
                try {
                    cameraManager.setTorchMode(cameraId, false);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                torchOn = false;
            }
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result array from an interrupted request, leaves the torch
        // unchanged.
        if (requestCode != this.requestCode) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Camera permission has been granted.
            // Request for light on or off
            toggleTorch();
        }
    }

    /**
     * HAS_TORCH_LIGHT defaults to "Y", so the built-in flash is tried until the no-flash dialog
     * stores "N"; any other value opens the OpenTorch activity.
     */
    public void applyTorchSetting() {
        torchSetting = prefs.getString("HAS_TORCH_LIGHT", "Y");
        if (torchSetting.equalsIgnoreCase("Y")) {
            // Check if the phone has the LED flashlight
            hasFlash = requireActivity().getApplicationContext().
                getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (!hasFlash) {
                // Notify user that we cannot operate in this device
                showNoFlashDialog();
            } else {

                try {
                    cameraManager = (CameraManager) requireActivity().getSystemService(Context.CAMERA_SERVICE);
                    // Takes the first camera id the service reports; an empty list throws, which
                    // is caught below and leaves the torch state unchanged.
                    cameraId = cameraManager.getCameraIdList()[0];
                    if (torchOn) {
                        turnOffTorch();
                    } else {
                        // Turning flash on
                        turnOnTorch();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Intent openTorch = new Intent(activity, OpenTorch.class);
            startActivity(openTorch);
        }
    }
    /**
     * Exceptions from either path are logged here rather than passed back to the click or
     * permission callback.
     */
    public void toggleTorch() {
        try {
            if (torchMode.equalsIgnoreCase("N")) {
                applyTorchSetting();
            } else {
                if (torchOn) {
                    turnOffTorch();
                } else {
                    turnOnTorch();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
