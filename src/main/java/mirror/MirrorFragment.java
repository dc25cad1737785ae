/*
 * Shows the front camera's live picture on a SurfaceView. The surface callbacks set and clear the
 * shared holder field, and startCamera opens the camera only when a surface exists and no camera
 * is open. Because of that check, the host's resumeCamera and pauseCamera calls and the surface's
 * own lifetime can arrive in any order.
 */
package mirror;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;

/**
 * Tools MIRROR: the front camera's preview full screen. ToolsDashboardActivity pauses, resumes
 * and stops the camera with the activity.
 */
public class MirrorFragment extends Fragment implements SurfaceHolder.Callback {
    Camera camera;
    SurfaceHolder holder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mirror, container, false);
        SurfaceView preview = rootView.findViewById(R.id.mirror_preview);
        preview.getHolder().addCallback(this);
        return rootView;
    }

    private void startCamera() {
        // Returning here makes a resume before the surface exists a no-op; surfaceCreated then
        // starts the preview.
        if (camera != null || holder == null) return;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int id = 0;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                // Keeps the last front-facing index; with no front camera, index 0 is opened.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) id = i;
            }
            camera = Camera.open(id);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a camera that opened but then failed to start its preview.
            stopCamera();
        }
    }

    public void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void pauseCamera() {
        stopCamera();
    }

    public void resumeCamera() {
        startCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is stopped first, while its surface still exists, and only then is the holder
        // cleared.
        stopCamera();
        holder = null;
    }
}
