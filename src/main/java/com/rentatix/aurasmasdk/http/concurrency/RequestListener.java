/*
 * Receives hooks around each request run by an executor, before and after it.
 */
package com.rentatix.aurasmasdk.http.concurrency;

import com.rentatix.aurasmasdk.http.request.RentatixRequest;

public interface RequestListener {

    void onBeforeRequest(final RentatixRequest<?> request) throws Throwable;

    void onAfterRequest(final RentatixRequest<?> request, final Throwable throwable);
}
