package com.rentatix.aurasmaplugin.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.rentatix.skinned.templateapp4.R;

/**
 * A MediaController with a share button that tells its ShareListener.
 */
public class ShareMediaController extends MediaController implements View.OnClickListener {

    private ShareListener listener;

    public ShareMediaController(Context context) {
        super(context);
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAnchorView(View view) {
        // The controller rebuilds its views here, so the share button is added again each time.
        super.setAnchorView(view);
        Button share = new Button(getContext());
        share.setText(R.string.rentatix_share);
        share.setOnClickListener(this);
        addView(share, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    @Override
    public void onClick(View v) {
        listener.onShare();
    }
}
