/*
 * Lets the user edit a tweet and posts it with the screenshot whose path comes in the intent.
 * onPostClicked posts at once when an access token is saved. Otherwise it fetches a request token
 * and passes the message to TwitterLoginCallback. The login answers onActivityResult with request
 * code 2, the callback URI, the request token and the message, after which the access token task
 * hands over to TwitterPostCallback. Each async step first shows progress, and the callbacks can
 * call hideProgress and postStatus.
 */
package com.rentatix.aurasmaplugin.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.rentatix.aurasmaplugin.util.ProgressDialogFragment;
import com.rentatix.skinned.templateapp4.R;

import java.io.File;

import twitter4j.auth.RequestToken;

/**
 * Lets the user edit the message and posts it with the screenshot to Twitter, logging in first when needed.
 */
public class TwitterPosting extends Activity {
    EditText messageBox;
    ProgressDialogFragment progressIndicator;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentatix_twitter_posting);
        filePath = getIntent().getStringExtra("twitterPostingFilepath");
        messageBox = (EditText) findViewById(R.id.rentatix_twitter_message);
        TextView counterView = (TextView) findViewById(R.id.rentatix_twitter_counter);
        // Attached before setText, so the counter also reflects the prefilled message.
        messageBox.addTextChangedListener(new TwitterCharCounterWatcher(this, counterView));
        messageBox.setText(getIntent().getStringExtra("twitterMessage"));
        findViewById(R.id.rentatix_twitter_post_button).setOnClickListener(new TwitterPostingClickListener(this));
    }

    void onPostClicked() {
        // Built on each click, so it reads any token saved by an earlier login.
        TwitterHelper helper = new TwitterHelper(this);
        String message = messageBox.getText().toString();
        if (helper.isAccessConfigured()) {
            postStatus(helper, message);
            return;
        }
        showProgress();
        new TwitterRequestTokenTask(helper, new TwitterLoginCallback(this, helper, message)).execute();
    }

    void postStatus(TwitterHelper helper, String message) {
        showProgress();
        // Without the path extra, the task gets a null photo.
        File photo = filePath != null ? new File(filePath) : null;
        new TwitterStatusUpdateTask(helper, message, photo, new TwitterPostDoneCallback(this)).execute();
    }

    void hideProgress() {
        // Null until a progress dialog has been shown, so hiding before any show does nothing.
        if (progressIndicator != null) {
            progressIndicator.dismissProgress();
        }
    }

    private void showProgress() {
        // runOnUiThread lets task callbacks call this from other threads; on the UI thread it runs
        // at once.
        runOnUiThread(new TwitterProgressRunnable(this, R.string.rentatix_send_twitter_text, R.string.rentatix_pleasewait));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RentatixWebActivity answers the login with the callback URI and the extras it was started with.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The message comes back in the result extras, travelling with the login round trip,
            // and goes with the callback URI and the request token to TwitterAccessTokenTask.
            TwitterHelper helper = new TwitterHelper(this);
            RequestToken requestToken = (RequestToken) data.getSerializableExtra("twitterResponseToken");
            String message = data.getStringExtra("twitterMessage");
            showProgress();
            new TwitterAccessTokenTask(helper, data.getData(), requestToken,
                    new TwitterPostCallback(this, helper, message)).execute();
        }
    }
}
