/*
 * Attaches the settings fragment to a bare Robolectric activity and checks that the summary of the
 * preference with key "rentatix_brown_version_key" reads "0.6.0".
 */
package com.rentatix.rentatix4.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RentatixSettingsFragmentTest {

    @Test
    public void showsTheSdkVersion() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RentatixSettingsFragment settings = new RentatixSettingsFragment();
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // findPreference is called on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        assertEquals("0.6.0", settings.findPreference("rentatix_brown_version_key").getSummary().toString());
    }
}
