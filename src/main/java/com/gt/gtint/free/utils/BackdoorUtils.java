/*
 * Copies known developer switches from a properties file in the app's external files folder into
 * PreferencesService. loadBackdoorFile works in one pass: it locates the file, loads it
 * completely, then walks SWITCHES in order. A true or false value is written as a boolean; any
 * other value is stored as null. Keys not in SWITCHES are ignored. A missing or unreadable file
 * leaves every preference as it was.
 */
package com.gt.gtint.free.utils;

import android.content.Context;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The developer "backdoor": a properties file, backdoor.properties in the app's external files folder (placed there
 * with adb), whose lines switch developer options on or off, e.g. "ShowBrowseEntityVersion=true". Only the developer
 * switches below are read; a key set to anything but true or false is cleared.
 */
@Singleton
public class BackdoorUtils
{
	static final String BACKDOOR_FILE_NAME = "backdoor.properties";

	/** The developer switches the backdoor file may set. */
	static final List<String> SWITCHES = Arrays.asList("AutoApplyUpdate", "ShowBrowseEntityVersion", "SkipCollectionBrowsePage",
		"DisableCardPrefetch", "EnableExtensibility", "EnablePdfHyperlinkOutliner");

	private final Context _context;
	private final PreferencesService _preferencesService;

	@Inject
	public BackdoorUtils(final Context context, final PreferencesService preferencesService)
	{
		_context = context;
		_preferencesService = preferencesService;
	}

	/**
	 * Applies the backdoor file to the preferences, if there is one.
	 */
	public void loadBackdoorFile()
	{
		// getExternalFilesDir returns null when external storage is unavailable, and then no file
		// is looked for.
		final File dir = _context.getExternalFilesDir(null);
		final File file = dir != null ? new File(dir, BACKDOOR_FILE_NAME) : null;
		if (file == null || !file.isFile())
		{
			return;
		}

		final Properties properties = new Properties();
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			properties.load(in);
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.BACKDOOR, e, "Failed to read %s", file);
			// On a read failure none of the switches is applied, not even ones loaded before the
			// error.
			return;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					// A close failure is ignored, because the properties are already loaded or the
					// read failure was already logged.
					in.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		for (String key : SWITCHES)
		{
			final String value = properties.getProperty(key);
			// A switch absent from the file keeps its current preference; only keys present in the
			// file are written.
			if (value == null)
			{
				continue;
			}
			final String trimmed = value.trim();
			// The value is trimmed and compared without case, so " TRUE " counts as true.
			// parseBoolean is also case-insensitive, so it gives the same answer.
			if ("true".equalsIgnoreCase(trimmed) || "false".equalsIgnoreCase(trimmed))
			{
				_preferencesService.setBoolean(key, Boolean.parseBoolean(trimmed));
			}
			else
			{
				// Any other value, including an empty one, stores null under the key through
				// setString.
				_preferencesService.setString(key, null);
			}
			// Both branches log, and they log the trimmed value, not the raw text.
			DpsLog.i(DpsLogCategory.BACKDOOR, "Backdoor %s=%s", key, trimmed);
		}
	}
}
