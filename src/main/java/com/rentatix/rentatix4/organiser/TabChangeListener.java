/*
 * On each tab switch, pops the activity's support back stack only when it holds exactly one entry;
 * with none or several entries it does nothing.
 */
package com.rentatix.rentatix4.organiser;

import android.widget.TabHost;

final class TabChangeListener implements TabHost.OnTabChangeListener {
    final OrganiserTabActivity activity;

    TabChangeListener(OrganiserTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabChanged(String tabId) {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() == 1)
            activity.getSupportFragmentManager().popBackStack();
    }
}
