/*
 * Turns a parsed contact QR result into underlined display text and an intent that asks to insert
 * a new contact prefilled with its fields. ActionResultView shows the text and uses createIntent
 * when the text is clicked.
 */
package com.rentatix.aurasmaplugin.qrcontent;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;

import com.rentatix.skinned.templateapp4.R;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * Contains the logic to handle contact information from a QR Code.
 */
public final class AddressBookResultView extends ActionResultView {

    /**
     * Default constructor which helps to init the view.
     * @param context Init.
     */
    public AddressBookResultView(final Context context) {
        super(context);
    }

    @Override
    protected final SpannableString getDisplayText(final ParsedResult result) {
        // Assumes the QR parser produced an AddressBookParsedResult; any other type throws
        // ClassCastException.
        final AddressBookParsedResult contactResult = (AddressBookParsedResult) result;
        final SpannableString content = new SpannableString(contactResult.getDisplayResult());
        // Underlines the whole text, from index 0 to its length, marking it as clickable.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        return content;
    }

    @Override
    protected final Intent createIntent(final ParsedResult result) {
        final AddressBookParsedResult contactResult = (AddressBookParsedResult) result;
        // ACTION_INSERT with the Contacts content URI asks for a new contact; the extras below
        // prefill its fields.
        final Intent intent = new Intent(Intent.ACTION_INSERT,
                ContactsContract.Contacts.CONTENT_URI);

        // Several names are joined with commas into one name, e.g. {"Ann", "A. Lee"} becomes
        // "Ann,A. Lee"; a null array adds no name extra.
        if (contactResult.getNames() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME,
                            TextUtils.join(",", contactResult.getNames()));
        }

        // Phones and emails go to separate slot extras instead of being joined like names and
        // addresses.
        putPhoneExtras(contactResult, intent);
        putEmailExtras(contactResult, intent);

        if (contactResult.getAddresses() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL,
                            TextUtils.join(",", contactResult.getAddresses()));
        }

        // These three are put unconditionally, so a missing note, company or title is stored as a
        // null extra.
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, contactResult.getNote());
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contactResult.getOrg());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contactResult.getTitle());

        return intent;
    }

    /**
     * Maps the first three emails to the primary, secondary and tertiary slots, and entries past
     * the third are dropped. Types are filled from their own array, so with 2 emails and 1 type
     * only the first email gets a type.
     */
    private static void putEmailExtras(final AddressBookParsedResult contactResult,
                                       final Intent intent) {
        final String[] emails = contactResult.getEmails();
        if (emails != null) {
            if (emails.length > 0) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emails[0]);
            }

            if (emails.length > 1) {
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, emails[1]);
            }

            if (emails.length > 2) {
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, emails[2]);
            }
        }

        // Checked even when emails is null, so types can be put without addresses.
        final String[] emailTypes = contactResult.getEmailTypes();
        if (emailTypes != null) {
            if (emailTypes.length > 0) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, emailTypes[0]);
            }

            if (emailTypes.length > 1) {
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE,
                        emailTypes[1]);
            }

            if (emailTypes.length > 2) {
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE,
                        emailTypes[2]);
            }
        }
    }

    /**
     * Uses the same slot mapping as putEmailExtras, with up to three numbers and types checked
     * separately; e.g. 4 numbers fill PHONE, SECONDARY_PHONE and TERTIARY_PHONE, and the fourth is
     * dropped.
     */
    private static void putPhoneExtras(final AddressBookParsedResult contactResult,
                                       final Intent intent) {
        final String[] phoneNumbers = contactResult.getPhoneNumbers();
        if (phoneNumbers != null) {
            if (phoneNumbers.length > 0) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumbers[0]);
            }

            if (phoneNumbers.length > 1) {
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phoneNumbers[1]);
            }

            if (phoneNumbers.length > 2) {
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phoneNumbers[2]);
            }
        }

        final String[] phoneTypes = contactResult.getPhoneTypes();
        if (phoneTypes != null) {
            if (phoneTypes.length > 0) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                                phoneTypes[0]);
            }

            if (phoneTypes.length > 1) {
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                                phoneTypes[1]);
            }

            if (phoneTypes.length > 2) {
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE,
                                phoneTypes[2]);
            }
        }
    }

    /**
     * Header string shown above the contact text by ResultView.
     */
    @Override
    protected final int getHeader() {
        return R.string.rentatix_qr_address_info_header;
    }
}
