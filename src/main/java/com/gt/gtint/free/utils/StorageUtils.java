/*
 * Resolves storage locations by volume id. The selected id comes from PreferencesService, and
 * getLocation scans the app's files folders on all volumes, asks StorageLocationFactory for a
 * location for each, and returns the first whose volume id matches. When none matches, the factory
 * is asked for a location built from the id alone.
 */
package com.gt.gtint.free.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Where content is stored: the app's folders on the device's storage volumes (the internal one, id "internal", and
 * removable ones, identified by their .volumeid file), and which of them the user selected.
 */
@Singleton
public class StorageUtils
{
	/**
	 * The preference holding the selected volume id; while it is absent the internal volume counts
	 * as selected.
	 */
	static final String SELECTED_LOCATION_KEY = "SelectedStorageLocationVolumeId";
	static final String INTERNAL_VOLUME_ID = "internal";

	private final Context _context;
	private final PreferencesService _preferencesService;
	private final StorageLocationFactory _storageLocationFactory;

	@Inject
	public StorageUtils(final Context context, final PreferencesService preferencesService, final StorageLocationFactory storageLocationFactory)
	{
		_context = context;
		_preferencesService = preferencesService;
		_storageLocationFactory = storageLocationFactory;
	}

	/**
	 * @return the volume id of the selected location; the internal one until another is chosen
	 */
	public String getSelectedLocationVolumeId()
	{
		final String volumeId = _preferencesService.getString(SELECTED_LOCATION_KEY);
		return volumeId != null ? volumeId : INTERNAL_VOLUME_ID;
	}

	/**
	 * The location with the volume id. A volume that is not mounted now gives a location without a folder (it cannot
	 * be written); null is returned only when an available folder could not be set up.
	 */
	public StorageLocation getLocation(final String volumeId)
	{
		for (File dir : getExternalStorageDirs(null))
		{
			// getExternalFilesDirs gives null for a volume that is not available now; such entries
			// are skipped.
			if (dir == null)
			{
				continue;
			}
			final StorageLocation location = _storageLocationFactory.createStorageLocation(dir);
			// A null location or null volume id never matches, and a null volumeId argument
			// matches nothing here either, so it falls through to the factory below.
			if (location != null && location.getVolumeId() != null && location.getVolumeId().equals(volumeId))
			{
				return location;
			}
		}
		// Reached when no mounted volume carries the id.
		return _storageLocationFactory.createStorageLocation(volumeId, 0);
	}

	/**
	 * The app's files folder on each storage volume, the internal one first. An entry is null for a volume that is not
	 * available; the list may be changed by the caller.
	 *
	 * @param context the context to ask, or null for the application's
	 */
	public List<File> getExternalStorageDirs(final Context context)
	{
		final File[] dirs = ContextCompat.getExternalFilesDirs(context != null ? context : _context, null);
		// Copied into an ArrayList because Arrays.asList is fixed-size and callers may change the
		// list.
		return new ArrayList<File>(Arrays.asList(dirs));
	}
}
