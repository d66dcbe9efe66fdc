/*
 * Turns QR code found and dropped events into usage records, subscription handling and listener
 * callbacks. Each event is first recorded with the usage tracker, carrying its parsed text under a
 * code per event type. A URI result is then offered to the subscription manager; if the manager
 * reports it handled the URI, the listeners are not told. Otherwise found events reach each
 * registered listener's onParsedResult and dropped events reach each listener's onReset.
 */
package com.rentatix.aurasmasdk.qrcodes;

import android.net.Uri;

import com.rentatix.aurasmasdk.RentatixListener;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.usage.UsageTracker;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.aurasmasdk.util.SubscriptionManager;
import com.google.zxing.client.result.URIParsedResult;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for handling any type of QR Code event.
 */
public final class QrCodeEventHandler {

    /**
     * Backed by a HashSet, so a listener added twice is held and notified once, and removing one
     * that was never added does nothing.
     */
    private final Set<RentatixListener> listeners = new HashSet<RentatixListener>();

    private final SubscriptionManager subscriptionManager;
    private final UsageTracker usageTracker;

    private static final Logger LOG = new Logger("QRCode Event Handler");

    public QrCodeEventHandler(UsageTracker usageTracker,
                              SubscriptionManager subscriptionManager) {
        this.usageTracker = usageTracker;
        this.subscriptionManager = subscriptionManager;
    }

    public final void addListener(RentatixListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(RentatixListener listener) {
        listeners.remove(listener);
    }

    /**
     * Handles the given QR Code event.
     *
     * @param event the event to handle
     */
    public final void handleEvent(QrCodeEvent event) {
        switch (event.getType()) {
            case QR_CODE_FOUND: {
                JSONObject eventDetail = new JSONObject();
                try {
                    // If put throws, the error is logged and the usage record below is still
                    // written with whatever the object holds.
                    eventDetail.put("data", event.getParsedResult().toString());
                } catch (JSONException e) {
                    LOG.error("Error creating JSON object:", e);
                }
                // Recorded before the subscription check, so the usage entry is written even when
                // the URI is handled and the listeners are skipped.
                usageTracker.recordUsage(3005, eventDetail.toString(), false);
                if (event.getParsedResult() instanceof URIParsedResult) {
                    final Uri uri = Uri.parse(((URIParsedResult) event.getParsedResult()).getURI());
                    try {
                        // A thrown RentatixException is logged and treated as not handled, so
                        // control continues to the listener loop.
                        if (subscriptionManager.handleSubscribeUrl(uri, listeners)) {
                            return; // skip notifying listeners because we handled the QR code itself
                        }
                    } catch (RentatixException e) {
                        LOG.error("Error handling subscribe url", e);
                    }
                }
                for (RentatixListener listener : listeners) {
                    listener.onParsedResult(event.getParsedResult());
                }
                break;
            }
            case QR_CODE_DROPPED: {
                JSONObject eventDetail = new JSONObject();
                try {
                    eventDetail.put("data", event.getParsedResult().toString());
                } catch (JSONException e) {
                    LOG.error("Error creating JSON object:", e);
                }
                usageTracker.recordUsage(3006, eventDetail.toString(), false);

                if (event.getParsedResult() instanceof URIParsedResult) {
                    final Uri uri = Uri.parse(((URIParsedResult) event.getParsedResult()).getURI());
                    // This local set shadows the field only inside this block: the subscription
                    // manager sees just a SubscriptionAcceptor, while the loop below still
                    // iterates the registered listeners.
                    Set<RentatixListener> listeners = new HashSet<RentatixListener>();
                    listeners.add(new SubscriptionAcceptor(this));
                    try {
                        if (subscriptionManager.handleSubscribeUrl(uri, listeners)) {
                            return;
                        }
                    } catch (RentatixException e) {
                        LOG.error("Error handling subscribe url", e);
                    }
                }
                for (RentatixListener listener : listeners) {
                    listener.onReset();
                }
                break;
            }
        }
    }

}
