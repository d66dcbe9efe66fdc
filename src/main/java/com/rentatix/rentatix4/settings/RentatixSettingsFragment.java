/*
 * Builds the settings screen from an XML preference resource. It shows the SDK version string as
 * the summary of the rentatix_brown_version_key checkbox.
 */
package com.rentatix.rentatix4.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.rentatix.aurasmasdk.RentatixSdk;
import com.rentatix.skinned.templateapp4.R;

public final class RentatixSettingsFragment extends PreferenceFragment {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before findPreference, which only finds preferences that have already been
		// added.
		addPreferencesFromResource(R.xml.aurams_settings_fragment_preferences);
		((CheckBoxPreference) findPreference("rentatix_brown_version_key"))
				.setSummary(RentatixSdk.version().toString());
	}
}
