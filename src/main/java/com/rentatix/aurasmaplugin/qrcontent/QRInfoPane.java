package com.rentatix.aurasmaplugin.qrcontent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.google.zxing.client.result.ParsedResult;

/**
 * The panel shown to display read QR content.
 */
public class QRInfoPane extends ScrollView {

    /**
     * Animation length in milliseconds, as used by setDuration. It is public and mutable, so
     * callers share one default.
     */
    public static int defaultDuration = 300;

    /**
     * Constructs a new empty info panel.
     * @param context Init.
     */
    public QRInfoPane(final Context context) {
        super(context);
    }

    /**
     * Constructs a new empty info panel.
     * @param context Init.
     * @param attrs Init.
     */
    public QRInfoPane(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructs a new empty info panel.
     * @param context Init.
     * @param attrs Init.
     * @param defStyleAttr Init.
     */
    public QRInfoPane(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Slides the pane down by its height over the period of time specified, then hides it.
     */
    public final void hideAnimated(final int duration) {
        // Posting defers the work to the UI thread. The pane height is then read when the runnable
        // runs, not when this is called.
        post(new HidePaneRunnable(this, duration));
    }

    /**
     * Fills the QRInfoPane with the supplied QR code content - making it appear when finished
     * (similar to a notification)
     *
     * @param duration The time it takes for the pane to appear from the bottom.
     * @param result The result to fill it with.
     */
    public final void showResult(final int duration, final ParsedResult result) {
        // The animations should be executed on the UI thread, so we post them
        // to the handler associated with the QRInfoPane view instance (the UI thread)
        post(new ShowPaneRunnable(this, duration, result));
    }

    /**
     * Sets the panel content based on the type of the scanned content.
     * @param result Content that was recently read.
     */
    final void setContent(final ParsedResult result) {
        // Clears the previous result, so the pane only ever holds one result view.
        removeAllViews();

        ResultView resultDisplay = null;
        switch (result.getType()) {
            // These types have no action, so they fall back to the plain header and text view.
            case ISBN:
            case VIN:
            case PRODUCT:
            case GEO:
            case TEXT:
            case WIFI:
                resultDisplay = new ResultView(getContext());
                break;
            case URI:
                resultDisplay = new UriResultHandler(getContext());
                break;
            case EMAIL_ADDRESS:
                resultDisplay = new EmailResultView(getContext());
                break;
            case SMS:
                resultDisplay = new SmsResultHandler(getContext());
                break;
            case ADDRESSBOOK:
                resultDisplay = new AddressBookResultView(getContext());
                break;
            case CALENDAR:
                resultDisplay = new CalendarResultView(getContext());
                break;
            case TEL:
                resultDisplay = new TelResultHandler(getContext());
                break;
            default:
                break;
        }

        resultDisplay.setResult(result);
        // Fills the pane's width but only as tall as the content, so the ScrollView scrolls when
        // the content is longer.
        resultDisplay.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(resultDisplay);
    }
}
