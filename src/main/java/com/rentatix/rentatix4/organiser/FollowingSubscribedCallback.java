package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.ChannelSubscriptionInfo;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.skinned.templateapp4.R;

import java.util.List;

/**
 * Collects subscription pages until a short page arrives, then fills the Following list on the UI thread.
 */
final class FollowingSubscribedCallback implements ResultCallback, Runnable {
    final FollowingMeTabFragment tab;
    final List<ChannelSubscriptionInfo> results;

    FollowingSubscribedCallback(FollowingMeTabFragment tab, List<ChannelSubscriptionInfo> results) {
        this.tab = tab;
        this.results = results;
    }

    @Override
    public final void onResult(Object result, Throwable error) {
        if (error != null || tab.getActivity() == null) {
            AuraLoadCallback.logError("FollowingMeTab", "listSubscribedChannels failed:", error);
            tab.showError(R.string.rentatix_serverError);
            return;
        }
        List<ChannelSubscriptionInfo> page = (List<ChannelSubscriptionInfo>) result;
        results.addAll(page);
        // A full page of 100 means there may be more to fetch
        if (page.size() == 100) {
            tab.loadChannels(results);
        } else {
            tab.getActivity().runOnUiThread(this);
        }
    }

    @Override
    public final void run() {
        tab.adapter.clear();
        for (ChannelSubscriptionInfo info : results) {
            tab.adapter.add(info.getChannelId());
        }
    }
}
