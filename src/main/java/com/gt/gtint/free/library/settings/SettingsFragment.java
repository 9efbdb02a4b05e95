/*
 * Builds the app's settings list from an XML preference resource, then prunes and wires it
 * according to configuration. onCreate looks up each row by its key string and removes rows that
 * do not apply: the privacy policy row when no URL is set, the analytics and push rows in preview
 * mode, and the storage, metered-download and debug rows in every case. It hides the General
 * header if that group ends up empty, then registers the rows for chrome styling. onStart styles
 * the list view once. refreshUi fills in the storage-location summary after the activity is
 * created. Clicks open the privacy URL in a browser, open AcknowledgementActivity, or show a
 * storage selector dialog.
 */
package com.gt.gtint.free.library.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.google.common.base.Strings;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeViewType;
import com.gt.gtint.free.chrome.prefs.ChromeCheckBoxPreference;
import com.gt.gtint.free.chrome.prefs.ChromeListPreference;
import com.gt.gtint.free.chrome.prefs.ChromePreference;
import com.gt.gtint.free.chrome.prefs.ChromePreferenceCategory;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.push.PushService;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.AlertUtils;
import com.gt.gtint.free.utils.BackdoorUtils;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.FontUtils;
import com.gt.gtint.free.utils.StorageLocation;
import com.gt.gtint.free.utils.StorageUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * SettingsFragment manages the core settings preference view.
 */
public class SettingsFragment extends PreferenceFragment {
    /**
     * All injected fields are filled in the constructor, before any lifecycle callback uses them.
     */
    @Inject SettingsService _settingsService;
    @Inject StorageUtils _storageUtils;
    @Inject FileUtils _fileUtils;
    @Inject BackdoorUtils _backdoorUtils;
    @Inject AnalyticsTracker _analyticsTracker;
    @Inject DeviceUtils _deviceUtils;
    @Inject PushService _pushService;
    @Inject AlertUtils _alertUtils;

    // ********** ChromeCustomizationSupport **********
    @Inject ChromeCustomization _chromeCustomization;
    @Inject FontUtils _fontUtils;

    // Main preference screen
    private PreferenceScreen _mainPreferenceScreen = null;

    // General Preference Group
    private  ChromePreferenceCategory _generalPreferenceGroup = null;
    /**
     * Each preference reference is looked up by key in onCreate and kept after its row is removed
     * from the group, so later code can still reach it.
     */
    private ChromeCheckBoxPreference _analyticsEnabledPreference = null;
    private ChromeCheckBoxPreference _pushEnabledPreference = null;
    private ChromeCheckBoxPreference _meteredDownloadPreference = null;
    private Preference _storageLocationPreference = null;
    private ChromePreference _privacyPolicyPreference = null;
    
    // Acknowledgement
    private ChromePreference _acknowledgementPreference = null;

    // About Preference Group
    private ChromePreferenceCategory _aboutPreferenceGroup = null;
    private ChromePreference _versionPreference = null;
    private ChromePreference _buildPreference = null;

    // Debugging Group
    private ChromeListPreference _configServiceListPreference = null;
    /**
     * Debug list rows are found by key and then always removed from the General group.
     */
    private ChromeListPreference _publicationIdListPreference = null;

    // Clear data confirmation dialog.
    private AlertDialog _clearDataDialog = null;
    private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>() { public void onDispatch(final Void data) { refreshUi(); } };
    
    /**
     * onStart runs each time the fragment returns to the foreground, so this flag keeps the list
     * styling and view registration to a single pass.
     */
    private boolean _alreadyCustomized = false;
    
    /**
     * setDividerHeight takes pixels, so this is a raw pixel height, not dp.
     */
    private int DIVIDER_HEIGHT = 2;

    /**
     * Injection runs here, so the services are ready by the time onCreate reads them.
     */
    public SettingsFragment() {
        // Inject dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // super.onCreate runs first, and the XML must be inflated before any findPreference below,
        // or those lookups return null.
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);
        
        // Load the backdoor preferences file.
        _backdoorUtils.loadBackdoorFile();

        // Get main preference screen
        _mainPreferenceScreen = (PreferenceScreen) findPreference(getResources().getString(R.string.pref_screen_main));

        // Get general preference group
        _generalPreferenceGroup = (ChromePreferenceCategory) findPreference(getResources().getString(R.string.pref_category_general));
        _meteredDownloadPreference = (ChromeCheckBoxPreference) findPreference(getResources().getString(R.string.pref_metered_download));
        _analyticsEnabledPreference = (ChromeCheckBoxPreference) findPreference(getResources().getString(R.string.pref_track_usage));
        _pushEnabledPreference = (ChromeCheckBoxPreference) findPreference(getResources().getString(R.string.pref_push_notification));
        _storageLocationPreference = (Preference) findPreference(getResources().getString(R.string.pref_storage_location));
        _privacyPolicyPreference = (ChromePreference) findPreference(getResources().getString(R.string.pref_privacy_policy));
        _acknowledgementPreference = (ChromePreference) findPreference(getResources().getString(R.string.pref_acknowledgement));

        // Get about preference group
        _aboutPreferenceGroup = (ChromePreferenceCategory) findPreference(getResources().getString(R.string.pref_category_about));
        _versionPreference = (ChromePreference) findPreference(getResources().getString(R.string.pref_version));
        _buildPreference = (ChromePreference) findPreference(getResources().getString(R.string.pref_build));

        // Setup privacy policy preference item.
        if (Strings.isNullOrEmpty(_settingsService.getString("PrivacyPolicyUrl"))) {
            // A null or empty PrivacyPolicyUrl removes the row, so its click listener is never
            // set.
            _generalPreferenceGroup.removePreference(_privacyPolicyPreference);
        }
        else {
            // Set privacy policy click listener.
            _privacyPolicyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // Launch default in-device browser.
                    final Uri uri = Uri.parse((_settingsService.getString("PrivacyPolicyUrl")));
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The URL is read from settings again at click time. The click is tracked
                    // before startActivity, so it is logged even if no activity can open the URI
                    // and startActivity throws.
                    _analyticsTracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, null);
                    startActivity(intent);

                    // Returning true marks the click as handled, so no default preference handling
                    // follows.
                    return true;
                }
            });
        }
        
        // Setup acknowledgement text view.
        _acknowledgementPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Launch acknowledgement text view.
                final Intent intent = new Intent(getActivity(), AcknowledgementActivity.class);
                startActivity(intent);
                // The acknowledgement screen opens as a separate activity from the hosting
                // activity's context.
                return true;
            }
        });
        
        // Don't show tracking checkbox for preview mode.
        if (_settingsService.isPreview()) {
            // In preview mode the analytics row is removed, and the tracker's opt-in state is
            // neither shown nor changed from here.
            _generalPreferenceGroup.removePreference(_analyticsEnabledPreference);
        }
        else {
            // Initialize the analytics opt-in checkbox.
            _analyticsEnabledPreference.setChecked(_analyticsTracker.isOptedIn());

            // Set analytics opt-in setting change handler.
            _analyticsEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    // Values that are not Boolean are ignored and leave the tracker's privacy
                    // status as it was.
                    if (newValue instanceof Boolean) {
                        // Set analytics opt-in setting from checkbox.
                        _analyticsTracker.setPrivacyStatus((boolean)newValue);
                    }

                    // Always return true to auto-save new value.
                    return true;
                }
            });
        }

        // Don't show push checkbox for preview mode / push disabled.
        if (_settingsService.isPreview() || !_settingsService.isPushEnabled()) {
            // The push row stays only when not in preview and push is enabled; for example,
            // preview with push enabled still removes it.
            _generalPreferenceGroup.removePreference(_pushEnabledPreference);
        }
        else {
            // The checkbox starts from the push service's opt-in state, not from the stored
            // preference value, so it shows what the service holds.
            _pushEnabledPreference.setChecked(_pushService.isUserOptedIn());
            // Set push opt-in setting change handler.
            _pushEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    // Only a Boolean value is passed on to the push service; the change is still
                    // accepted and saved.
                    if (newValue instanceof Boolean) {
                        // Set push opt-in setting from checkbox.
                        _pushService.setUserPushOptIn((boolean)newValue);
                    }

                    // Always return true to auto-save new value.
                    return true;
                }
            });
        }

        // Storage location and metered download preferences are not shown.
        _generalPreferenceGroup.removePreference(_storageLocationPreference);
        // Both rows are removed in every case, whatever configuration is loaded.
        _generalPreferenceGroup.removePreference(_meteredDownloadPreference);

        // Get current version and set summary
        final String version = _deviceUtils.getMarketingVersion();
        final String build = _deviceUtils.getClientVersion();
        // Version shows the marketing version and build shows the client version, each as the
        // row's summary text.
        _versionPreference.setSummary(version);
        _buildPreference.setSummary(build);

        // Get debugging preference group
        _configServiceListPreference = (ChromeListPreference) findPreference(getResources().getString(R.string.pref_service_endpoint));
        _publicationIdListPreference = (ChromeListPreference) findPreference(getResources().getString(R.string.pref_publication_id));

        // Hide debugging preferences.
        _generalPreferenceGroup.removePreference(_configServiceListPreference);
        // The debug lists are removed after their lookup, so they never appear but can still be
        // registered below.
        _generalPreferenceGroup.removePreference(_publicationIdListPreference);

        // Hide General category header as needed
        if (_generalPreferenceGroup.getPreferenceCount() == 0) {
            // The count is taken after all removals above; if none are left, the whole category,
            // header included, leaves the main screen.
            _mainPreferenceScreen.removePreference(_generalPreferenceGroup);
        }

        // Setup chrome customization.
        _chromeCustomization.registerViews(
            ChromeViewType.SETTINGS,
            _privacyPolicyPreference,
            _acknowledgementPreference,
            _versionPreference,
            _buildPreference,
            _meteredDownloadPreference,
            _analyticsEnabledPreference,
            _pushEnabledPreference,
            _configServiceListPreference,
            _publicationIdListPreference,
            _generalPreferenceGroup,
            _aboutPreferenceGroup);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Apply ChromeCustomization
        if (!_alreadyCustomized) {

            // The fragment's view exists by onStart, so getView is usable here.
            _chromeCustomization.registerGenericView(ChromeViewType.SETTINGS, getView());
            ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);

            if (ccsd != null && ccsd.primaryColor != null) {
                // android.R.id.list is the ListView a PreferenceFragment hosts its rows in.
                final ListView preferenceList = (ListView) getView().findViewById(android.R.id.list);

                preferenceList.setDivider(new ColorDrawable(ccsd.primaryColor));
                preferenceList.setDividerHeight(DIVIDER_HEIGHT);
                // Footer dividers are enabled so a divider is drawn after the last row as well, in
                // the theme's primary color.
                preferenceList.setFooterDividersEnabled(true);
            }

            _alreadyCustomized = true;
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called once the activity exists, so the storage summary reflects the current selection
        // when the screen first appears.
        refreshUi();
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
        // Handle storage location setting.
        if (preference == _storageLocationPreference &&
            getFragmentManager().findFragmentByTag("storageSelectorFragmentTag") == null) {
            // Show storage location selection dialog.
            final StorageSelectorFragment fragment = new StorageSelectorFragment();
            // The tag check stops a second selector from opening. Running the pending transaction
            // at once commits the show, so a quick repeat tap finds the tag.
            fragment.show(getFragmentManager(), "storageSelectorFragmentTag");
            getFragmentManager().executePendingTransactions();
        }

        // Returning false lets the default tree-click handling go on.
        return false;
    }

    /**
     * Update preferences in UI with their up-to-date values.
     */
    private void refreshUi() {
        // getResources on a fragment that is not attached throws, so refreshUi does nothing until
        // the fragment is added.
        if(isAdded()) {
            // Update summary and enabled states if external storage changed.
            final StorageLocation selectedLocation = _storageUtils.getLocation(_storageUtils.getSelectedLocationVolumeId());

            if (selectedLocation != null) {
                // Internal storage gets a fixed summary. Writable external storage gets a summary
                // built from the two parts returned by getReadableFileSize for its total bytes.
                // Unwritable external storage is described as removed.
                if (selectedLocation.isInternal()) {
                    _storageLocationPreference.setSummary(R.string.storage_location_description_internal);
                }
                else {
                    if (selectedLocation.canWrite()) {
                        _storageLocationPreference.setSummary(String.format(
                            getResources().getString(R.string.storage_location_external),
                            _fileUtils.getReadableFileSize(selectedLocation.getTotalBytes()).first,
                            _fileUtils.getReadableFileSize(selectedLocation.getTotalBytes()).second));
                    }
                    else {
                        _storageLocationPreference.setSummary(R.string.storage_location_description_removed);
                    }
                }

                // Disable storage location setting if no external options available.
                final List<File> viableDirs = _storageUtils.getExternalStorageDirs(null);
                // Null entries are stripped so they do not count as available options.
                viableDirs.removeAll(Collections.singleton(null));
                // The row is enabled if any external directory remains or the current selection is
                // external; for example, with no external directories and internal selected, it is
                // disabled.
                _storageLocationPreference.setEnabled(viableDirs.size() > 0 || !selectedLocation.isInternal());
            }
        }
    }
}
