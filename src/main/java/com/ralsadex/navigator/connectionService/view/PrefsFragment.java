/*
 * Preference screen that mirrors system parameters. On every resume it copies each value from
 * SettingUtil into its shared preferences and summaries, and each edit is written back through
 * SettingUtil. Keys come from the pref_keys array and each must name both a SystemParams constant
 * and a preference in the preferences XML.
 */
package com.ralsadex.navigator.connectionService.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.zaldevex.navigator.phone.R;
import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.system.SettingUtil;

public class PrefsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener{

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate refreshes values changed elsewhere while the
		// screen was hidden.
		initPreference();
	}

	private void initPreference() {
		String[] prefKeys = getActivity().getResources().getStringArray(R.array.pref_keys);
		SharedPreferences sp = getPreferenceManager().getSharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		for(String key : prefKeys){
			Preference pref = findPreference(key);
			String value = SettingUtil.getString(SystemParams.valueOf(key));
			updatePreferenceDisplay(pref, value);

			// Keeps the stored preference values equal to what SettingUtil returns; they are saved
			// in one commit after the loop.
			editor.putString(key, value);
			pref.setOnPreferenceChangeListener(this);
		}
		editor.commit();

		for(String key : prefKeys){
			Logger.d(key+"in sp : "+sp.getString(key, ""));
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String value = newValue == null? "" : newValue.toString();
		updatePreferenceDisplay(preference, value);
		persistToSystemSetting(preference, value);

		// Returning true lets the framework also store newValue in the shared preferences.
		return true;
	}

	private void updatePreferenceDisplay(Preference preference, String value) {
		// The value doubles as the summary; a null new value arrives here as an empty string.
		preference.setDefaultValue(value);
		preference.setSummary(value);
	}

	private void persistToSystemSetting(Preference preference, String value) {
		String key = preference.getKey();
		SystemParams param = SystemParams.valueOf(key);
		SettingUtil.putString(param, value);
	}
}
