/*
 * Starts the given intent from the guide's context; FirstTimeGuideWebViewClient posts it to the UI
 * thread for links tapped in the guide.
 */
package com.rentatix.aurasmaplugin;

import android.content.Intent;

final class StartActivityTask implements Runnable {
  final FirstTimeGuideWebViewClient client;
  final Intent intent;

  StartActivityTask(FirstTimeGuideWebViewClient client, Intent intent) {
    super();
    this.client = client;
    this.intent = intent;
  }

  @Override
  public final void run() {
    client.guide.getContext().startActivity(intent);
  }
}
