/*
 * Runs off the UI thread and passes the current item count of the fragment's adapter to
 * loadRelatedAuras.
 */
package com.rentatix.rentatix4.organiser;

final class LoadMoreRunnable implements Runnable {
	final AuraGridAdapter adapter;

	LoadMoreRunnable(AuraGridAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		adapter.fragment.loadRelatedAuras(adapter.fragment.adapter.getCount());
	}
}
