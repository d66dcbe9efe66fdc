package com.rentatix.aurasmaplugin;

import android.view.View;

import com.rentatix.skinned.templateapp4.R;

/**
 * The guide view is looked up on each click, and the layout must declare rentatix_guide as a
 * FirstTimeGuide.
 */
final class GuideClickListener implements View.OnClickListener {

    final AurViewActivity activity;

    GuideClickListener(AurViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FirstTimeGuide guide = (FirstTimeGuide) activity.findViewById(R.id.rentatix_guide);
        guide.show(activity, true);
    }
}
