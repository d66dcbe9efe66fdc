/*
 * Outcome listener for TwitterAsyncTask: the task reports cancellation, an ErrorPackage, or a
 * typed success value to it.
 */
package com.rentatix.aurasmaplugin.social;

import com.rentatix.aurasmaplugin.social.TwitterHelper.ErrorPackage;

public abstract class TaskCallback<TYPE> {
    public abstract void onCancel();

    public abstract void onError(ErrorPackage errorPackage);

    public abstract void onSuccess(TYPE type);
}
