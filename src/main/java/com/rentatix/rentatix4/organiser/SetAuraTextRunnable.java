/*
 * Runs on the UI thread for AuraCallback and writes the loaded aura's name into the TextView that
 * the callback captured.
 */
package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.Aura;

final class SetAuraTextRunnable implements Runnable {
	final AuraCallback callback;
	final Aura aura;

	SetAuraTextRunnable(AuraCallback callback, Aura aura) {
		this.callback = callback;
		this.aura = aura;
	}

  @Override
  public final void run(){
    callback.textView.setText(aura.getName());
  }
}
