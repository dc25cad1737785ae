/*
 * Lets the user download an on-demand feature module through the Play Core split-install API and
 * opens that module's screen once it is installed. onCreate reads the module name and title from
 * the "moudule_bundle" extra, maps the name to a module key and icon, creates the install manager,
 * registers the listener and builds the install request. The install button calls startInstall;
 * the session id it returns is stored in sessionId, and the listener built in the constructor
 * handles only updates carrying that id. Those updates show download progress, ask for user
 * confirmation, report failure, or on INSTALLED start the module's activity and finish. When the
 * active-sessions limit is hit, existing downloading sessions are looked up, cancelled and the
 * install is started again. The listener is registered in onCreate and onResume and removed in
 * onPause.
 */
package com.dranevia.tamilcalendar;

import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;

import java.util.List;

public class FeatureRequestActivity extends AppCompatActivity {

    /**
     * Built in the constructor, so it already exists when onCreate and onResume register it.
     */
    SplitInstallStateUpdatedListener installStateListener;

    private ProgressBar progressBar;
    private TextView statusText;
    private int progressCount = 0;
    /**
     * Holds the id returned by startInstall; state updates whose id differs from this value are
     * ignored.
     */
    private int sessionId = 0;

    Button actionButton;
    SplitInstallManager installManager;
    SplitInstallRequest installRequest;
    ImageView iconView;

    /**
     * Install request code to track the request.
     */
    int installRequestCode = 123;

    /**
     * moduleName is the name from the intent ("WALLPAPER" or "BABYNAMES") and picks the screen to
     * open; moduleKey is the module name put into the install request.
     */
    String moduleName;
    String moduleKey;

    @Override
    public void onResume() {
        super.onResume();
        // installManager is null before onCreate sets it, or if onCreate's try block failed before
        // creating it.
        if (installManager != null) {
            installManager.registerListener(installStateListener);
        }
    }

    /**
     * Create an instance of {@link SplitInstallStateUpdatedListener} that would handle the
     * states of an installation session like downloading, installing, installed, failed etc
     */
    public FeatureRequestActivity() {
        // The listener reads progressBar, statusText, moduleName and installManager, which are
        // only set in onCreate.
        installStateListener = new SplitInstallStateUpdatedListener() {
            /**
             * Handle the states of an installation session and update the status text accordingly
             * @param state Split Install Session State Update.
             */
            @Override
            public void onStateUpdate(SplitInstallSessionState state) {
                handleInstallState(state);
            }

            // Updates are applied on the listener callback directly to the progress bar and status
            // text.
            private void handleInstallState(SplitInstallSessionState state) {
                // Only updates for the session this screen started are handled.
                if(state.sessionId() == sessionId) {
                    switch (state.status()) {
                        case SplitInstallSessionStatus.DOWNLOADING:
                            // Both byte counts are cast to int; for example 3,000,000 of 6,000,000
                            // bytes fills the bar halfway.
                            progressBar.setMax((int) state.totalBytesToDownload());
                            progressBar.setProgress((int) state.bytesDownloaded());
                            progressCount++;
                            statusText.setText("Downloading...");
                            break;
                        case SplitInstallSessionStatus.INSTALLED:
                            // The module's activity is started by class-name string; any other
                            // moduleName starts nothing and the screen simply finishes.
                            switch(moduleName) {
                                case "WALLPAPER":
                                    Intent intent = new Intent();
                                    intent.setClassName("com.dranevia.tamilcalendar", "com.dranevia.wallpaper.WallpaperActivity");
                                    startActivity(intent);
                                    break;
                                case "BABYNAMES":
                                    Intent babyNamesIntent = new Intent();
                                    babyNamesIntent.setClassName("com.dranevia.tamilcalendar", "com.dranevia.babynames.BabyNamesActivity");
                                    startActivity(babyNamesIntent);
                                    break;
                            }
                            // Guards against calling finish again if another INSTALLED update
                            // arrives while the activity is already finishing.
                            if(!isFinishing()) {
                                finish();
                            }
                            break;
                        case SplitInstallSessionStatus.INSTALLING:
                            statusText.setText("Installing...");
                            break;
                        case SplitInstallSessionStatus.FAILED:
                            statusText.setText("Failed to install...");
                            break;
                        case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
                            /*
                                Displays a dialog that requests user confirmation for the installation.
                                activity must be the FeatureRequestActivity instance
                             */
                            try {
                                installManager.startConfirmationDialogForResult(state,
                                        FeatureRequestActivity.this,
                                        installRequestCode);
                            } catch (Exception e) {
                                // If the confirmation dialog cannot be shown, the error is only
                                // logged and the status text stays as it was.
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }

        };

    }

    /**
     * Starts the install; success stores the session id used to filter updates, and failure goes
     * to onSessionFailed. It is also called again after a blocking session is cancelled.
     */
    private void fetchSessionId() {
        installManager.startInstall(installRequest).
                addOnSuccessListener(integer -> onSessionIdReceived(integer)).
                addOnFailureListener(e -> onSessionFailed(e));
    }

    /**
     * Runs after the active-sessions limit was reached. For each downloading session found, it
     * cancels that session and starts the install again once the cancel succeeds.
     */
    private void onPendingInstallsChecked(Task task) {
        // If the session lookup fails, nothing further happens and the progress bar stays shown.
        if(task.isSuccessful())
            for (SplitInstallSessionState installState : (List<SplitInstallSessionState>) task.getResult()) {
                if(installState.status() == SplitInstallSessionStatus.DOWNLOADING)
                    installManager.cancelInstall(installState.sessionId())
                            .addOnSuccessListener(v -> fetchSessionId());
            }
    }

    /**
     * The Integer is unboxed into the field that handleInstallState compares against.
     */
    private void onSessionIdReceived(Integer sessionId) {
        this.sessionId = sessionId;
    }

    private void onSessionFailed(Exception e) {
        try {
            // An exception that is not a SplitInstallException fails this cast and is caught
            // below. Other error codes show the failure and bring the install button back.
            switch(((SplitInstallException) e).getErrorCode()) {
                // Only a toast is shown here; the install button stays hidden and the progress bar
                // visible.
                case SplitInstallErrorCode.NETWORK_ERROR:
                    Toast.makeText(FeatureRequestActivity.this, "Please check your network connection", Toast.LENGTH_SHORT).show();
                    break;
                case SplitInstallErrorCode.ACTIVE_SESSIONS_LIMIT_EXCEEDED:
                    // Looks up the existing sessions, then cancels the downloading ones and
                    // retries via onPendingInstallsChecked.
                    loadInstallStatus();
                    break;
                default:
                    statusText.setText("Failed to install...");
                    progressBar.setVisibility(View.INVISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setClickable(true);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides and disables the button so repeated taps cannot start more installs; the default
     * failure branch of onSessionFailed brings it back.
     */
    private void onInstallClicked(View v) {
        fetchSessionId();
        this.actionButton.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.actionButton.setClickable(false);
    }

    /**
     * Fetches all current session states asynchronously and hands the finished task to
     * onPendingInstallsChecked.
     */
    void loadInstallStatus() {
        Task<List<SplitInstallSessionState>> pendingInstalls = installManager.getSessionStates();
        pendingInstalls.addOnCompleteListener(task -> onPendingInstallsChecked(task));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_request_layout);
        try {

            //1. Receive the values of passed
            Bundle bundle = getIntent().getExtras().getBundle("moudule_bundle");
            // The extra keys spelled "moudule_..." must match what the sending screen puts in; a
            // missing bundle throws here, is caught below and leaves every later field unset.
            moduleName = bundle.getString("moudule_name", "");
            String moduleTitle = bundle.getString("moudule_title", "");
            progressBar = findViewById(R.id.module_install_progress);
            statusText = findViewById(R.id.module_install_text);
            TextView titleText = findViewById(R.id.module_title);
            iconView  = findViewById(R.id.moduleIcon);

            //2. set the title and icon accordingly
            switch(moduleName) {
                // Any other name leaves moduleKey null and the title and icon unchanged.
                case "WALLPAPER":
                    moduleKey = "wallpaper";
                    titleText.setText(moduleTitle);
                    iconView.setImageResource(R.drawable.wallpapers_list);
                    break;
                case "BABYNAMES":
                    moduleKey = "babynames";
                    titleText.setText(moduleTitle);
                    iconView.setImageResource(R.drawable.module_babynames);
                    break;
            }
            //3. Initialize the install button
            actionButton = findViewById(R.id.install_module);

            //4. Create the split install manager
            installManager = SplitInstallManagerFactory.create(this);
            //5. Register for module installation updates
            installManager.registerListener(installStateListener);
            //6. Build the install request for the module
            installRequest = SplitInstallRequest.newBuilder()
                    .addModule(moduleKey)
                    .build();

            // The click handler needs installManager and installRequest, which are created just
            // above.
            actionButton.setOnClickListener(v -> onInstallClicked(v));

        } catch (Exception e) {
            // A failure is only logged, and the steps after the failing one are skipped, so
            // installManager may stay null; onResume and onPause check for that.
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Updates are not delivered while the screen is paused; onResume registers the listener
        // again.
        super.onPause();
        if (installManager != null) {
            installManager.unregisterListener(installStateListener);
        }
    }
}
