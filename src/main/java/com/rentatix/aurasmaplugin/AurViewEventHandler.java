/*
 * Turns SDK listener callbacks from the AR view into UI actions on the owning AurViewActivity. An
 * aura id is stored in likeAuraId and starts a rating lookup. A channel id starts a
 * verify-then-subscribe chain. Tracking states switch which controls are visible. Result URLs open
 * in a web activity or an external app, and parsed QR results show or hide the QR info pane.
 */
package com.rentatix.aurasmaplugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.rentatix.aurasmaplugin.qrcontent.QRInfoPane;
import com.rentatix.aurasmaplugin.web.RentatixWebActivity;
import com.rentatix.aurasmasdk.RentatixJsonListener;
import com.rentatix.aurasmasdk.QueryService;
import com.rentatix.aurasmasdk.SocialService;
import com.rentatix.aurasmasdk.SyncService;
import com.rentatix.aurasmasdk.TrackingState;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.google.zxing.client.result.ParsedResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class AurViewEventHandler extends RentatixJsonListener {
  /**
   * This handler reads and writes the owning activity's likeAuraId, trackingState, recording,
   * qrInfoPane and rentatixContext fields.
   */
  final AurViewActivity activity;

  AurViewEventHandler(AurViewActivity activity) {
    super();
    this.activity = activity;
  }


  @Override
  public final void onStringResult(String auraId) {
    // The id is stored before the service lookup, so it is kept even if SocialService cannot be
    // obtained; LikeStatusCallback later reads it to re-fetch the rating.
    activity.likeAuraId = auraId;
    SocialService socialService = null;

    try {
      socialService = SocialService.getInstance(activity.rentatixContext);
    } catch (RentatixException e) {
      // A failure here is only logged, and no rating request is made.
      AurViewActivity.LOG.error(
          "Error getting SocialService, errorType: " + e.getErrorType(), e,
          new Object[0]
      );
    }

    if (socialService != null) {
      socialService.getAuraRating(auraId, new LikeErrorCallback(this));
    }
  }

  @Override
  public final void onEvent() {
    // Clears the current aura, so a later LikeStatusCallback refresh passes null as the aura id.
    activity.likeAuraId = null;
  }

  @Override
  public final boolean onStringRequest(String channelId){
    SyncService syncService;
    QueryService queryService;
    SocialService socialService;
    try {
      syncService = SyncService.getInstance(activity.rentatixContext);
      queryService = QueryService.getInstance(activity.rentatixContext);
      socialService = SocialService.getInstance(activity.rentatixContext);
      // Verifies the single channel id. ChannelSubscribeCallback then continues with the query
      // and sync services.
      List<String> l = new ArrayList<String>();
      l.add(channelId);
      socialService.verifyIds(l, null, new ChannelSubscribeCallback
          (this, channelId, queryService, syncService));
    } catch (RentatixException e) {
      // If any of the three services cannot be obtained, a failure toast is posted and the verify
      // call is skipped.
      activity.runOnUiThread(new ActivityFailToastRunnable(this));
      AurViewActivity.LOG.error("Error getting a service, errorType: " + e.getErrorType(), e, new Object[0]);
    }

    // The method returns true on both the success and the failure path.
    return true;

  }

  @Override
  public final void onTrackingState(final TrackingState state) {
    // Idle and Detecting show the controls and Fullscreen switches to the fullscreen controls.
    // Tracking and Detached hide them, but not while a video is recording, so the recording UI
    // stays visible.
    switch (state) {
      case Idle:
      case Detecting:
        activity.runOnUiThread(new ShowControlsRunnable(this));
        break;
      case Fullscreen:
        activity.runOnUiThread(new FullscreenControlsRunnable(this));
        break;
      case Tracking:
      case Detached:
        if (!activity.recording) {
          activity.runOnUiThread(new HideControlsRunnable(this));
        }
        break;
      default:
        break;
    }
    // The state is stored for every value, including states the switch does nothing for.
    activity.trackingState = state;
  }


  @Override
  public final boolean onJsonResult(String showUrl, JSONObject eventInfo) {

    try {
      // Store links, YouTube links and any non-HTTP(S) scheme go to an external handler. All other
      // http and https URLs open in RentatixWebActivity. The checks are substring matches anywhere
      // in the URL.
      if (showUrl.contains("market.android.com") || showUrl.contains("youtube.")
          || showUrl.contains("youtu.be") || !(showUrl.startsWith("http://") || showUrl.startsWith("https://"))) {
        // sms: and smsto: URLs get their intent from RentatixWebActivity.createSmsIntent; anything
        // else, such as a youtu.be link or a tel: URI, becomes ACTION_VIEW on the parsed URI.
        if (showUrl.startsWith("sms:") || showUrl.startsWith("smsto:")) {
          activity.startIntent(RentatixWebActivity.createSmsIntent(showUrl));
        } else {
          final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(showUrl));
          activity.startIntent(i);
        }
      } else {
        final Intent intent = new Intent(activity, RentatixWebActivity.class);
        intent.putExtra("webUrl", showUrl);
        // eventInfo travels as its JSON string and must be non-null on this path.
        intent.putExtra("eventInfo", eventInfo.toString());
        intent.putExtra("webLoadSource", RentatixWebActivity.WebLoadSource.Tracker);
        activity.startIntent(intent);
      }
    } catch (ActivityNotFoundException e) {
      // When no activity can handle the intent, the URL is logged and the method still returns
      // true.
      AurViewActivity.LOG.error("Tried to load a url, but could not find activity to load: " + showUrl, e, new Object[0]);
    }
    return true;
  }

  @Override
  public final void onReset() {
    // On reset, the QR pane is hidden with an animation lasting the default duration.
    activity.qrInfoPane.hideAnimated(QRInfoPane.defaultDuration);
  }

  @Override
  public final void onParsedResult(ParsedResult result) {
    // Each parsed barcode result is shown in the QR pane over the default duration.
    activity.qrInfoPane.showResult(QRInfoPane.defaultDuration, result);
  }
}
