package com.rentatix.aurasmaplugin.qrcontent;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import com.rentatix.skinned.templateapp4.R;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * The panel shown to display a calendar event read from a QR Code.
 */
public final class CalendarResultView extends ActionResultView {

    /**
     * Default constructor which helps to init the view.
     * @param context Init.
     */
    public CalendarResultView(final Context context) {
        super(context);
    }

    @Override
    protected final SpannableString getDisplayText(final ParsedResult result) {
        final CalendarParsedResult calendarResult = (CalendarParsedResult) result;
        final SpannableString content = new SpannableString(calendarResult.getDisplayResult());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        return content;
    }

    @Override
    protected final Intent createIntent(final ParsedResult result) {
        Intent intent;
        CalendarParsedResult calendarResult = (CalendarParsedResult) result;

        // Begin and end are passed as epoch milliseconds, taken from the parsed Date values. An
        // event without an end ends when it begins.
        intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                        calendarResult.getStart().getTime())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarResult.getEnd() != null
                        ? calendarResult.getEnd().getTime() : calendarResult.getStart().getTime())
                .putExtra(CalendarContract.Events.TITLE, calendarResult.getSummary())
                .putExtra(CalendarContract.Events.DESCRIPTION, calendarResult.getDescription())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, calendarResult.getLocation())
                .putExtra(CalendarContract.Events.ORGANIZER,
                        calendarResult.getOrganizer());

        return intent;
    }

    @Override
    protected final int getHeader() {
        return R.string.rentatix_qr_calendar_info_header;
    }
}
