package com.rentatix.aurasmaplugin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rentatix.aurasmaplugin.errors.RentatixPluginException;
import com.rentatix.aurasmaplugin.util.DialogConfirmListener;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.skinned.templateapp4.R;

/**
 * The splash activity which is shown when the plugin is starting up.
 */
public class SplashActivity extends Activity implements DialogConfirmListener
{
    /** Tag for logging */
    static final Logger LOG = new Logger("SplashActivity");
    
    /** Key which we used to indicate whether we already launched this activity to create the context */
    public static String alreadyCreatedContextKey = "alreadyCreatedContext";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The feature request must come before setContentView below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.rentatix_splash_activity);
        CustomOptions customOptions;
        if(this.getIntent().hasExtra("CustomOptions"))
        {
            customOptions = (CustomOptions) this.getIntent().getParcelableExtra("CustomOptions");
        }
        else
        {
            customOptions = CustomOptions.load(this);
        }

        int splash_custom_img = customOptions.getResourceId(CustomisableResource.splashImage);
        // Id 0 means no custom splash image, so the layout's own image stays.
        if(splash_custom_img != 0)
        {
            ((ImageView)this.findViewById(R.id.rentatix_splashImage1)).setImageResource(splash_custom_img);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Posting runs the task after onResume returns instead of inside it. This happens on every
        // resume, so the startup step can run again when the user comes back to this screen.
        Handler progressTimerHandler = new Handler();
        Runnable continuePreparation = new SplashContinueTask(this);
        progressTimerHandler.post(continuePreparation);
    }

    /**
     * Starts the rentatix plugin context and will lead to the crucial part of the app
     */
    final void startContext()
    {
        try
        {
            // If the context was already created, proceed to the main activity directly;
            // otherwise start it up first
            if(this.getIntent().getBooleanExtra(SplashActivity.alreadyCreatedContextKey, false))
            {
                this.proceedToMain();
            }
            else
            {
                // Startup completion is reported to SplashSetupCallback.
                RentatixContextHolder.startup(this, new SplashSetupCallback(this));
            }
        }
        catch (RentatixPluginException e)
        {
            // A startup failure is shown as a dialog; confirming it finishes the splash through
            // onConfirmed.
            SplashActivity.LOG.error("Creating context threw an exception: " + e.getRentatixErrorType(), e);
            this.showStartupError(R.string.rentatix_startup_failed);
        }
    }

    /**
     * Called by SplashSetupCallback once the context is created and the user signed in.
     */
    final void onRentatixLoaded()
    {
        this.proceedToMain();
    }

    /**
     * Proceeds to open the rentatix plugin view that will record videos/take screenshots.
     */
    final void proceedToMain()
    {
        Runnable showAuraViewTask = new OpenAurViewTask(this);
        // runOnUiThread lets this be called from any thread. On the UI thread it runs at once.
        this.runOnUiThread(showAuraViewTask);
    }

    /**
     * Shows the the splash startup error in a dialog. 
     * @param errorMessage passed to the dialog.
     */
    final void showStartupError(int errorMessage)
    {
        this.runOnUiThread(new SplashErrorTask(this, errorMessage));
    }

    @Override
    public final void onConfirmed()
    {
        this.finish();
    }
}
