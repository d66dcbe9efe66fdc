/*
 * Posts a link to the user's Facebook feed through the Facebook SDK. The UiLifecycleHelper is fed
 * every lifecycle call and activity result, so the active session follows the activity. onCreate
 * reads the link and CustomOptions from the intent and wires the login and post buttons. Depending
 * on the session state, it posts either a start or a login runnable. Session changes reach call,
 * which defers work to the handler once the session is OPENED. requestPublishPermissions,
 * showProgress and publishPost are package-visible for these helpers. publishPost relies on
 * showProgress having set progressDialog first.
 */
package com.rentatix.aurasmaplugin.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.rentatix.aurasmaplugin.CustomOptions;
import com.rentatix.aurasmaplugin.CustomisableResource;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.skinned.templateapp4.R;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;

/**
 * Posts the link of an uploaded screenshot to the user's Facebook feed after login and publish permission.
 */
public class FacebookPosting extends Activity implements Session.StatusCallback {
    static final Logger log = new Logger("FacebookPosting");

    /**
     * Created with the activity on the main thread; posting to it delays work until the current
     * callback has returned.
     */
    private final Handler handler = new Handler();
    private UiLifecycleHelper uiHelper;
    private String postingUrl;
    private CustomOptions customOptions;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this as the status callback makes every session state change arrive in call.
        uiHelper = new UiLifecycleHelper(this, this);
        uiHelper.onCreate(savedInstanceState);
        setContentView(R.layout.rentatix_facebook_posting);
        postingUrl = getIntent().getStringExtra("postingUrl");
        // The starter must supply this extra, because publishPost reads the custom text from it.
        customOptions = (CustomOptions) getIntent().getParcelableExtra("CustomOptions");

        LoginButton loginButton = (LoginButton) findViewById(R.id.rentatix_facebook_login_button);
        loginButton.setOnErrorListener(new FacebookLoginErrorListener(this));
        findViewById(R.id.rentatix_facebook_post_button).setOnClickListener(new FacebookPostingClickListener(this));

        // A cached token is opened by uiHelper.onResume and reaches call(); otherwise the login starts by itself.
        Session session = Session.getActiveSession();
        // Three cases: an already open session starts at once, and a fresh start with no cached
        // token starts the login. A restored activity, or one with a cached token, posts nothing
        // and waits for the session to reach call.
        if (session.isOpened()) {
            handler.post(new FacebookStartRunnable(this));
        } else if (savedInstanceState == null && session.getState() != SessionState.CREATED_TOKEN_LOADED) {
            handler.post(new FacebookLoginClickRunnable(this));
        }
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        // New permissions can't be requested while the session is still reporting its state change.
        if (state == SessionState.OPENED) {
            // Only the OPENED state acts; every other state change is ignored.
            handler.post(new FacebookDeferredRunnable(this));
        }
    }

    void requestPublishPermissions() {
        Session session = Session.getActiveSession();
        // Asked only when missing, so a repeat call after permission is granted does nothing; the
        // answer comes back through onActivityResult and uiHelper.
        if (!session.getPermissions().contains("publish_actions")) {
            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, "publish_actions"));
        }
    }

    void showProgress() {
        // Indeterminate and kept in a field, because publishPost hands this dialog to the request
        // callback.
        progressDialog = ProgressDialog.show(this, getString(R.string.rentatix_send_facebook_text),
                getString(R.string.rentatix_pleasewait), true);
    }

    void publishPost() {
        Bundle params = new Bundle();
        params.putString("link", postingUrl);
        int customTextId = customOptions.getResourceId(CustomisableResource.facebookText);
        // 0 (keep default) and -1 (hide) both leave out the message, so the post carries only the
        // link; any other id adds its string as the message.
        if (customTextId != 0 && customTextId != -1) {
            params.putString("message", getString(customTextId));
        }
        // executeAsync returns at once; the response reaches FacebookRequestCallback along with
        // the progress dialog.
        new Request(Session.getActiveSession(), "me/feed", params, HttpMethod.POST,
                new FacebookRequestCallback(this, progressDialog)).executeAsync();
    }

    /**
     * Each lifecycle override calls super, then forwards to uiHelper so the SDK keeps its session
     * state in step with the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login and permission screens answer here; forwarding lets the session update before
        // FacebookDialogCallback is used.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialogCallback(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }
}
