/*
 * Response handler for the single-usage send started by UsageSaveTask, whose row has already been
 * deleted. Success needs no action. A network-error failure re-creates the row and schedules a
 * flush through resaveUsages, while any other error drops the usage.
 */
package com.rentatix.aurasmasdk.usage;

import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.response.ResponseCallback;

import java.util.Arrays;

final class UsageSendCallback implements ResponseCallback {
    final UsageSaveTask saveTask;

    UsageSendCallback(UsageSaveTask saveTask){
        this.saveTask = saveTask;
    }

    @Override
    public final void onSuccess(Object resp) {}

    @Override
    public final void onError(Throwable error) {
        UsageTracker.LOG.warn("Usage failed to send: ", error, new Object[0]);
        boolean isNetworkError = error instanceof RentatixException && ((RentatixException) error).isNetworkError();
        if(isNetworkError) {
            this.saveTask.tracker.resaveUsages(Arrays.asList(new Usage[]{this.saveTask.usage}));
        }
    }
}
