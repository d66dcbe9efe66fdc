/*
 * Keeps a counter view in step with the tweet text box. The counter shows how many of 140
 * characters remain, or, in red, by how many the text is over.
 */
package com.rentatix.aurasmaplugin.social;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.rentatix.skinned.templateapp4.R;

final class TwitterCharCounterWatcher implements TextWatcher {
    private final TextView counterView;
    private final TwitterPosting posting;

    TwitterCharCounterWatcher(TwitterPosting posting, TextView counterView) {
        this.posting = posting;
        this.counterView = counterView;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The full text box is read instead of the change arguments, and String.length counts
        // UTF-16 chars. Example: 150 characters gives -10, which is shown as 10 too many in red;
        // 100 characters gives 40 left, shown in black.
        int charactersLeft = 140 - this.posting.messageBox.getText().toString().length();
        String charactersString;
        if (charactersLeft < 0) {
            charactersString = this.posting.getString(R.string.rentatix_twitter_too_many_characters, -charactersLeft);
            this.counterView.setTextColor(Color.RED);
        } else {
            charactersString = this.posting.getString(R.string.rentatix_twitter_characters_left, charactersLeft);
            // Black is set again explicitly so that the red from an over-limit state clears once
            // the text is short enough.
            this.counterView.setTextColor(Color.BLACK);
        }
        this.counterView.setText(charactersString);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
