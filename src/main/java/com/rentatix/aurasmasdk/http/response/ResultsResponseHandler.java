/*
 * Adapts a response callback whose success value is a pair of parsed Results and a header map into
 * a ResultCallback that receives the pair of the results list and the same headers. Errors pass on
 * as a null result with the throwable. With no callback set, both outcomes are dropped.
 */
package com.rentatix.aurasmasdk.http.response;

import android.util.Pair;

import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.http.request.Results;
import com.rentatix.aurasmasdk.util.BaseModel;

import java.util.List;
import java.util.Map;

/**
 * Used by the requests that will go through the http response parser that use
 * the /results response design from the Rentatix server.
 */
public final class ResultsResponseHandler<TYPE extends BaseModel>
    implements ResponseCallback {

    protected final ResultCallback<Pair<List<TYPE>, Map<String, List<String>>>> callback;

    public ResultsResponseHandler(ResultCallback<Pair<List<TYPE>, Map<String, List<String>>>> callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Throwable t) {
        if (callback != null) {
            callback.onResult(null, t);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object result) {
        // A result that is not a Pair fails with ClassCastException at this cast; its element
        // types are only checked when they are used.
        handleResults((Pair) result);
    }

    /**
     * Unwraps the Results to its list and keeps the header map, so the callback never sees the
     * Results wrapper.
     */
    private void handleResults(Pair<Results<TYPE>, Map<String, List<String>>> result) {
        if (callback != null) {
            callback.onResult(
                new Pair<List<TYPE>, Map<String, List<String>>>(result.first.getResults(), result.second),
                null);
        }
    }
}
