/*
 * Runs the full-screen camera tracking screen. onCreate picks the custom options and binds the
 * view. onResume builds a TrackingController for the current orientation, then wires the buttons,
 * listeners, connectivity receiver and cloud matching. onPause saves the controller's geographic
 * aura ids into geoAuras and then tears the session down; those ids go into the instance state and
 * seed the next controller. Callbacks from other threads reach the UI through runOnUiThread tasks,
 * and showMessage chooses between a progress dialog and an error dialog.
 */
package com.rentatix.aurasmaplugin;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.rentatix.rentatix4.organiser.OrganiserTabActivity;
import com.rentatix.aurasmaplugin.qrcontent.QRInfoPane;
import com.rentatix.aurasmaplugin.util.DialogConfirmListener;
import com.rentatix.aurasmaplugin.util.ProgressDialogFragment;
import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.RentatixJsonListener;
import com.rentatix.aurasmasdk.LikeInfo;
import com.rentatix.aurasmasdk.SocialService;
import com.rentatix.aurasmasdk.SyncService;
import com.rentatix.aurasmasdk.ToggleListener;
import com.rentatix.aurasmasdk.ToggleState;
import com.rentatix.aurasmasdk.TrackingController;
import com.rentatix.aurasmasdk.TrackingState;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.aurasmasdk.view.RentatixView;
import com.rentatix.aurasmasdk.view.RentatixViewOrientation;
import com.rentatix.skinned.templateapp4.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AurViewActivity extends FragmentActivity implements DialogConfirmListener {
    @SuppressWarnings("hiding")
    final static Logger LOG = new Logger("AurViewActivity");
    
    /**
     * Title resource that showMessage treats as a marker: passing it as the title selects the
     * progress dialog instead of the error dialog.
     */
    private static final int screenshotMessageRes = R.string.rentatix_creating_screenshot;
    private static final String GEO_LIST_DATA_TAG = "geoAuras";

    RentatixContext rentatixContext;
    TrackingController rentatixSession;
    RentatixView rentatixView;
    /**
     * Volatile because it is read and written from more than one thread; stopRecording acts only
     * while it is true.
     */
    volatile boolean recording= false;
    QRInfoPane qrInfoPane;
    private ArrayAdapter<String> geoAuraAdapter;
    /**
     * Geographic aura ids carried across pauses and recreation. They are null until a first pause
     * or a restored state supplies them, and each new TrackingController in onResume receives
     * them.
     */
    private ArrayList<String> geoAuras;
    long startTimeMillis;
    CustomOptions customOptions;
    TrackingState trackingState;
    int recordingProgress;
    ProgressDialogFragment progressDialog;
    volatile boolean paused = false;
    Handler handler = new Handler();
    /**
     * Emptied on every updateGeoButton call while geographic detection is enabled.
     */
    Map<String, Aura> aurasByGeoId = new HashMap<String, Aura>();
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    /**
     * Records whether onResume got as far as registering connectivityReceiver.
     */
    private boolean receiverRegistered = false;
    RentatixJsonListener sessionListener = new AurViewEventHandler(this);
    
    /**
     * Read by likeAura as the id of the aura to like.
     */
    String likeAuraId;
    private ToggleListener errorListener = new AuraErrorCallback(this);
    ProgressBar progressBar;
    Button screenshotButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //disable status bar notifications when this activity is in the foreground
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before setContentView adds content, and
        // throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Options passed in the intent take precedence; without them the options saved by
        // RentatixIntentFactory are loaded.
        Bundle extras = getIntent().hasExtra("CustomOptions") ? getIntent().getExtras() : null;
        
        if(extras==null) {
            customOptions= CustomOptions.load(this);
        } else {
            customOptions= (CustomOptions)extras.getParcelable("CustomOptions");
        }
        
        // On recreation the saved ids come back here, so onResume can pass them to the new
        // controller.
        if(savedInstanceState!=null){
            geoAuras= savedInstanceState.getStringArrayList(GEO_LIST_DATA_TAG);
        }
        setContentView(R.layout.activity_rentatix_view);
        // Button backgrounds and visibility come from customOptions, so this call has to follow
        // both setContentView and the options lookup above.
        setupButtons();
        try {
            rentatixContext= RentatixContextHolder.getRentatixContext(this);
        } catch (RentatixException e) {
            LOG.error("Error getting Context, ErrorType: "+ e.getErrorType(), e);
            showMessage(R.string.rentatix_error, R.string.rentatix_startup_failed);
            // The early return leaves rentatixView null, which the null checks in later callbacks
            // account for.
            return;
        }
        rentatixView= (RentatixView)findViewById(R.id.rentatix_view);
        if(customOptions.isEnabled(EnableableOption.scanningAnimation)){
            rentatixView.showOverlay();
        }
        rentatixView.onCreate();
        ((FirstTimeGuide) findViewById(R.id.rentatix_guide)).show(this, false);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is written before the first pause, so an activity recreated earlier than that
        // sees null again.
        if(geoAuras!=null){
            outState.putStringArrayList(GEO_LIST_DATA_TAG, geoAuras);
        }
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState!=null){
            geoAuras= savedInstanceState.getStringArrayList(GEO_LIST_DATA_TAG);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // This is paired with the registerReceiver call near the end of onResume, which a failed
        // resume skips. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
        try {
            SyncService.getInstance(rentatixContext).stopSync();
        } catch (InterruptedException e) {
            LOG.error("Error stopping Sync service", e);
        }catch (RentatixException e) {
            LOG.error("Error stopping Sync service: "+e.getErrorType(), e);
        }
        if(qrInfoPane!=null){
            qrInfoPane.setVisibility(View.INVISIBLE);
        }
        if(rentatixView!=null){
            rentatixView.onDestroy();
        }
        // The ids are copied before the session is destroyed. A null list becomes an empty
        // ArrayList, since putStringArrayList in onSaveInstanceState needs an ArrayList.
        if(rentatixSession!=null){
            List<String> ids = rentatixSession.getAvailableGeographicAuras();
            geoAuras= ids!=null ? new ArrayList<String>(ids) : new ArrayList<String>();
            rentatixSession.removeListener(sessionListener);
            rentatixSession.destroy();
        }
        stopCloudService();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if(rentatixView!=null){
            rentatixView.onPause();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(rentatixView!=null){
            rentatixView.onStop();
        }
    }
    
    @Override
    public void onBackPressed() {
        // A detached aura takes the back press first, then an open geo list; only when neither
        // applies does the activity close.
        if(TrackingState.Detached.equals(trackingState)){
            rentatixSession.stopDetachedAuras();
        } else if(findViewById(R.id.rentatix_list_geo_auras).getVisibility()==View.VISIBLE){
            findViewById(R.id.rentatix_list_geo_auras).setVisibility(View.GONE);
        } else {
            super.onBackPressed();            
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        boolean success= true;
        try {
            RentatixViewOrientation orientation;
            // Maps the requested screen orientation to the view's orientation. For example,
            // SCREEN_ORIENTATION_REVERSE_LANDSCAPE gives LANDSCAPE_RIGHT, while landscape,
            // unspecified and every other value fall to LANDSCAPE_LEFT.
            switch(getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                orientation= RentatixViewOrientation.PORTRAIT;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT :
                orientation= RentatixViewOrientation.REVERSE_PORTRAIT;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE :
                orientation= RentatixViewOrientation.LANDSCAPE_RIGHT;
                break;
            default: 
                orientation = RentatixViewOrientation.LANDSCAPE_LEFT;
                break;
            }
            // A new controller is built on each resume because onPause destroys the previous one;
            // geoAuras seeds it with the ids saved at that pause.
            rentatixSession = new TrackingController(this, rentatixContext, orientation, geoAuras);
            rentatixSession.addListener(sessionListener);
            rentatixSession.addErrorListener(errorListener);
            rentatixSession.setDetachingAurasAvailable();
            rentatixView.onResume(rentatixSession);
        } catch (RentatixException e) {
            success = false;
            LOG.error("Error starting the view activity, errorType: "+ e.getErrorType(), e);
        }
        // A failed start shows the startup error dialog and skips all button wiring, the receiver
        // registration and cloud matching.
        if(!success){
            showMessage(R.string.rentatix_error, R.string.rentatix_startup_failed);
            return;
        }
        
        setupTorch();
        
        screenshotButton= (Button) findViewById(R.id.rentatix_screenshot_button);
        // takeScreenshot disables this button; each resume enables it again.
        screenshotButton.setEnabled(true);
        Handler uiThreadHandler = new Handler();
        VideoRecordingTask recordingTask = new VideoRecordingTask(this);
        screenshotButton.setOnTouchListener(new AurViewTouchListener(this,
                uiThreadHandler, recordingTask));
        
        ToggleButton rateAuraButton= (ToggleButton)findViewById(R.id.rentatix_rateAuraButton);
        rateAuraButton.setOnClickListener(new ToggleClickListener(this, rateAuraButton));
        
        //Camera light button:
        ToggleButton toggleTorch= (ToggleButton) findViewById(R.id.rentatix_torch_button);
        // The torch toggle is shown only when isCameraTorchAvailable() is true; otherwise it is
        // removed from the layout.
        if(rentatixSession.isCameraTorchAvailable()){
            toggleTorch.setOnCheckedChangeListener(new CheckedChangeListener(this));
        } else {
            toggleTorch.setVisibility(View.GONE);
        }
        OnClickListener guideClickListener= new GuideClickListener(this);
        findViewById(R.id.rentatix_help_button).setOnClickListener(guideClickListener);
        //QR_Info pane
        qrInfoPane= (QRInfoPane)findViewById(R.id.rentatix_qr_info);
        View organizerButton= findViewById(R.id.rentatix_organizerButton);
        // launchOrganiser disables this button when it is tapped; it is enabled again here when
        // the activity resumes.
        organizerButton.setEnabled(true);
        //Geo Button:
        setupGeoButton();
        registerReceiver(connectivityReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        receiverRegistered = true;
        // Cloud matching is switched on last here and switched off in onPause via
        // stopCloudService, both only when the cloudMatch option is on.
        startCloudService();
    }
    
    private void setupGeoButton(){
        // Without geographicDetection, the geo button and list stay as the layout defines them,
        // and geoAuraAdapter stays null.
        if(customOptions.isEnabled(EnableableOption.geographicDetection)){
            //Geographic auras
            Button geoButton= (Button)findViewById(R.id.rentatix_geo_button);
            geoButton.setOnClickListener(new ActivityClickListener(this));
            updateGeoButton();
            geoAuraAdapter= new GeoAuraListAdapter(this, this, R.layout.rentatix_geo_list_element);
            ListView geoList= (ListView)findViewById(R.id.rentatix_list_geo_auras);
            geoList.setAdapter(geoAuraAdapter);
            // The list starts hidden; showGeoAuras opens it and onBackPressed closes it.
            findViewById(R.id.rentatix_list_geo_auras).setVisibility(View.GONE);
        }
    }
    /**
     * Use method to stop from video recording.
     */
    final void stopRecording() {
        // The button change is posted with runOnUiThread, so it happens on the UI thread whichever
        // thread calls this, while stopTracking runs on the calling thread.
        if (recording) {
           this.runOnUiThread(new DisableButtonRunnable(this));
           //try to stop Recording in every case.
           try {
               rentatixView.stopTracking();
           } catch (RentatixException e) {
               LOG.log("Error while stop recording the video: "+e.getMessage());
           }
        }
    }

    final void vibrate(){
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Vibrates for 200 ms unless the ringer is silent or there is no vibrator service; a
        // missing AudioManager counts as not silent.
        boolean silentMode= audio!=null && audio.getRingerMode()==AudioManager.RINGER_MODE_SILENT;
        Vibrator vibrator= (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null && !silentMode) {
            vibrator.vibrate(200);
        }
    }

    final void takeScreenshot() {
        // rentatixView is null when onCreate could not get the context, and then only a toast is
        // shown.
        if(rentatixView==null){
            Toast.makeText(getApplicationContext(), R.string.rentatix_screenshot_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // The button stays disabled here until the next onResume enables it.
        screenshotButton.setEnabled(false);
        try {
            // The screenshot title routes showMessage to the progress dialog, which stopProgress
            // dismisses.
            showMessage(screenshotMessageRes, R.string.rentatix_pleasewait);
            rentatixView.requestTrackingState(new ScreenshotCallback(this));
        } catch (RentatixException e) {
            LOG.error("Taking screenshot call failed! Error type: "+e.getErrorType(), e);
            runOnUiThread(new ScreenshotFailureTask(this));
        }
    }
    
    private void startCloudService(){
        if(customOptions.isEnabled(EnableableOption.cloudMatch)){
            try {
                ToggleState.forContext(rentatixContext).enable();
            } catch (RentatixException e) {
                LOG.error("Failure starting cloud service, errorType: "+ e.getErrorType(), e);
            }
        }
    }
    
    private void stopCloudService(){
        if(customOptions.isEnabled(EnableableOption.cloudMatch)){
            try {
                ToggleState.forContext(rentatixContext).disable();
            } catch (RentatixException e) {
                LOG.error("Failure starting cloud service, errorType: "+ e.getErrorType(), e);
            }
        }
    }
    
    final void updateGeoButton(){
        if(customOptions.isEnabled(EnableableOption.geographicDetection)){
            aurasByGeoId.clear();
            List<String> ids= rentatixSession.getAvailableGeographicAuras();
            Button geoButton= (Button)findViewById(R.id.rentatix_geo_button);
            int resource= customOptions.getResourceId(CustomisableResource.geoButton);
            // The button shows only when the geoButton resource is not -1 and at least one
            // geographic aura is available. For example, resource 0 with three ids shows it, while
            // resource -1 or an empty list hides it.
            geoButton.setVisibility(!(resource!=-1 && ids.size()>0) ? View.GONE: View.VISIBLE);
        }
    }
    
    final void showGeoAuras(){
        List<String> ids= rentatixSession.getAvailableGeographicAuras();
        // An empty list also hides the geo button besides showing the toast; otherwise the list
        // opens and the adapter's contents are replaced by the current ids.
        if(ids.isEmpty()){
            Toast.makeText(this, R.string.rentatix_no_geo_auras, Toast.LENGTH_SHORT).show();
            findViewById(R.id.rentatix_geo_button).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rentatix_list_geo_auras).setVisibility(View.VISIBLE);
            geoAuraAdapter.clear();
            geoAuraAdapter.addAll(ids);
        }
    }
    
    private void setupButtons(){
        applyButtonResource(CustomisableResource.helpButton, R.id.rentatix_help_button);
        applyButtonResource(CustomisableResource.screenshotButton, R.id.rentatix_screenshot_button);
        applyButtonResource(CustomisableResource.likeButton, R.id.rentatix_rateAuraButton);
        applyButtonResource(CustomisableResource.geoButton, R.id.rentatix_geo_button);
        View braces= findViewById(R.id.rentatix_bracesView);
        braces.setVisibility(customOptions.isEnabled(EnableableOption.braces) ? View.VISIBLE : View.GONE);
    }

    private void setupTorch(){
        // Torch styling is applied only when the device has a torch; otherwise onResume removes
        // the toggle from the layout.
        if(rentatixSession.isCameraTorchAvailable()){
            applyButtonResource(CustomisableResource.flashButton, R.id.rentatix_torch_button);
        }
    }
        
    /**
     * A resource id of 0 leaves the layout's button untouched, -1 hides it, and any other value
     * becomes its background.
     */
    private void applyButtonResource(CustomisableResource buttonId, int id){
        int resource= customOptions.getResourceId(buttonId);
        if(resource!=0){
            Button b= (Button) findViewById(id);
            if(resource==-1) {
                b.setVisibility(View.GONE);
            } else {
                b.setBackgroundResource(resource);
            }
        }
    }
    
    final void likeAura() {
        try {
            SocialService socialService= SocialService.getInstance(rentatixContext);
            socialService.likeAura(likeAuraId, new LikeStatusCallback(this, socialService));
        } catch (RentatixException e) {
            // Covers failures thrown while getting the service or sending the request; they show
            // the like-failed dialog.
            LOG.error("Aura like failed, errorType: "+ e.getErrorType(), e);
            showMessage(R.string.rentatix_error, R.string.rentatix_like_failed);
        }
    }

    final void onLikeResult(LikeInfo likeInfo, Throwable thrown, boolean isUserPerformed) {
        // Passes the like result, the throwable and the user flag to a task that runs on the UI
        // thread.
        runOnUiThread(new LikeStatusUpdateTask(this, thrown, likeInfo, isUserPerformed));
    }
    
    
    final void updateSubscribedChannels(String subscription){
        // Sent only within this app through LocalBroadcastManager, with the action
        // subscriptionChanged and the new value in the newSubscription extra.
        Intent intent= new Intent("subscriptionChanged");
        intent.putExtra("newSubscription", subscription);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void launchOrganiser(View view) {
        // Disabled so a second tap cannot start another organiser; onResume enables it again.
        view.setEnabled(false);
        Intent intent = new Intent(this, OrganiserTabActivity.class);
        startIntent(intent);
    }
    
    final void startIntent(Intent intent){
        runOnUiThread(new StartActivityRunnable(this, intent));
    }

    final void stopProgress() {
        // Does nothing when no progress dialog has been set.
        if (progressDialog != null) {
            progressDialog.dismissProgress();
        }
    }
    
    final void showMessage(int title, int message) {
        // The screenshotMessageRes title selects the progress dialog and every other title selects
        // an error dialog; both are posted to the UI thread.
        if(title==screenshotMessageRes){
            runOnUiThread(new ShowProgressDialogRunnable(this, title, message));
        } else {
            runOnUiThread(new ErrorDialogTask(this, title, message));
        }
    }

    final void showToastText(int title, int message) {
        runOnUiThread(new ToastTextRunnable(this, title, message));
    }
    /**@see DialogConfirmListener*/
    @Override
    public final void onConfirmed() {
        // Confirming the dialog closes the activity, for example after the startup-failed message.
        finish();
    }
    
    
    
}
