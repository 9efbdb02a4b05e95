/*
 * Builds a single-choice dialog from the storage locations found on the device. getLocations turns
 * each directory StorageUtils reports into a volume id, asks StorageUtils for the matching
 * location and keeps the usable ones, and getLabel names each one. The currently selected id
 * pre-checks a row. A tap writes the new id straight into preferences under StorageUtils' key and
 * closes the dialog.
 */
package com.gt.gtint.free.library.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;

import com.google.common.base.Charsets;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.StorageLocation;
import com.gt.gtint.free.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Dialog that lists the storage locations (the internal one and each mounted storage card) and stores the one the
 * user picks as the selected location.
 */
public class StorageSelectorFragment extends DialogFragment {
    /**
     * StorageUtils' preference holding the selected location's volume id (StorageUtils has no setter for it).
     */
    static final String SELECTED_LOCATION_KEY = "SelectedStorageLocationVolumeId";
    /**
     * Volume id given to the app's own external files directory, which is matched by path rather
     * than by a .volumeid file.
     */
    static final String INTERNAL_VOLUME_ID = "internal";

    @Inject StorageUtils _storageUtils;
    @Inject FileUtils _fileUtils;
    @Inject PreferencesService _preferencesService;

    public StorageSelectorFragment() {
        // Inject dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final List<StorageLocation> locations = getLocations();
        final String selectedVolumeId = _storageUtils.getSelectedLocationVolumeId();

        final String[] labels = new String[locations.size()];
        // Stays -1, so no row is checked, when the selected id matches none of the listed
        // locations.
        int checkedItem = -1;
        for (int i = 0; i < locations.size(); i++) {
            final StorageLocation location = locations.get(i);
            labels[i] = getLabel(location);
            // equals is called on each location's id, so the selected id may be null but a
            // location's id may not.
            if (location.getVolumeId().equals(selectedVolumeId)) {
                checkedItem = i;
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings_storage_location)
                .setSingleChoiceItems(labels, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The listener captures the same list the labels were built from, so which
                        // indexes the row the user saw.
                        final String volumeId = locations.get(which).getVolumeId();
                        DpsLog.i(DpsLogCategory.SETTINGS, "Storage location %s selected", volumeId);
                        // Only the preference changes here; nothing else in this class is told of
                        // the new choice.
                        _preferencesService.setString(SELECTED_LOCATION_KEY, volumeId);
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * The internal location first, then each mounted storage card that StorageUtils has set up (given a volume id).
     * A card that cannot be written is not offered.
     */
    private List<StorageLocation> getLocations() {
        final List<StorageLocation> locations = new ArrayList<StorageLocation>();
        final File internalDir = getActivity().getExternalFilesDir(null);
        for (final File dir : _storageUtils.getExternalStorageDirs(getActivity())) {
            if (dir == null) {
                continue;
            }
            // The internal directory is recognized by equality with getExternalFilesDir(null).
            // Every other directory needs a readable .volumeid file, and directories without one
            // are left out.
            final String volumeId = dir.equals(internalDir) ? INTERNAL_VOLUME_ID : readVolumeId(dir);
            if (volumeId == null) {
                continue;
            }
            final StorageLocation location = _storageUtils.getLocation(volumeId);
            // The internal location is kept even if it is not writable, while a card must report
            // canWrite. An id that StorageUtils does not know gives null and is dropped.
            if (location != null && (location.isInternal() || location.canWrite())) {
                locations.add(location);
            }
        }
        return locations;
    }

    /**
     * The volume id StorageLocation keeps in the card folder's .volumeid file, or null when it has none yet.
     */
    private String readVolumeId(final File dir) {
        final File volumeIdFile = new File(dir, ".volumeid");
        if (!volumeIdFile.exists()) {
            return null;
        }
        try {
            // Only the first line is read, decoded as UTF-8.
            return _fileUtils.readFirstLine(volumeIdFile, Charsets.UTF_8);
        }
        catch (IOException e) {
            // A read failure is treated like a missing file, so that card is simply not listed.
            DpsLog.w(DpsLogCategory.SETTINGS, e, "Can't read the volume id of %s", dir);
            return null;
        }
    }

    private String getLabel(final StorageLocation location) {
        if (location.isInternal()) {
            return getString(R.string.storage_location_description_internal);
        }
        // The pair's two parts fill the external label's two format arguments, in order.
        final Pair<String, String> free = _fileUtils.getReadableFileSize(location.getFreeBytes());
        return String.format(getString(R.string.storage_location_external), free.first, free.second);
    }
}
