/*
 * Turns a font name into a Typeface, looking first for a file in the assets' fonts folder and
 * falling back to a system family created by that name. getFontFace is synchronized and is the
 * only caller of findBundledFont, so the typeface cache and the lazily read asset listing are only
 * touched under that lock. Each name is resolved once, and later calls get the cached object.
 */
package com.gt.gtint.free.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.google.common.base.Strings;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Resolves the font names used by chrome styles and card templates to Typefaces: a font bundled in the assets
 * (fonts/&lt;name&gt;.ttf or .otf) or else the system font family of that name. Typefaces are cached by name.
 */
@Singleton
public class FontUtils
{
	private static final String FONT_FOLDER = "fonts/";
	/**
	 * Tried in order, so a name that already carries its extension matches first, then name.ttf,
	 * then name.otf.
	 */
	private static final String[] FONT_EXTENSIONS = {"", ".ttf", ".otf"};

	private final Context _context;
	private final Map<String, Typeface> _typefaces = new HashMap<String, Typeface>();
	/**
	 * The listing of the fonts folder, read on the first lookup; it is empty when the folder
	 * cannot be listed.
	 */
	private List<String> _bundledFonts;

	@Inject
	public FontUtils(final Context context)
	{
		_context = context;
	}

	/**
	 * @return the typeface of the font, or the default typeface for a null or empty name
	 */
	public synchronized Typeface getFontFace(final String fontFace)
	{
		if (Strings.isNullOrEmpty(fontFace))
		{
			return Typeface.DEFAULT;
		}

		Typeface typeface = _typefaces.get(fontFace);
		if (typeface == null)
		{
			final String asset = findBundledFont(fontFace);
			if (asset != null)
			{
				try
				{
					typeface = Typeface.createFromAsset(_context.getAssets(), asset);
				}
				catch (RuntimeException e)
				{
					DpsLog.e(DpsLogCategory.UTILS, e, "Failed to load font %s", asset);
				}
			}
			// Reached when no asset matches or loading it failed. The fallback is cached too, so a
			// broken asset is not retried.
			if (typeface == null)
			{
				typeface = Typeface.create(fontFace, Typeface.NORMAL);
			}
			_typefaces.put(fontFace, typeface);
		}
		return typeface;
	}

	private String findBundledFont(final String fontFace)
	{
		if (_bundledFonts == null)
		{
			String[] files = null;
			try
			{
				// Asset folders are listed by name without the trailing slash.
				files = _context.getAssets().list(FONT_FOLDER.substring(0, FONT_FOLDER.length() - 1));
			}
			catch (IOException e)
			{
				DpsLog.w(DpsLogCategory.UTILS, e);
			}
			_bundledFonts = files != null ? Arrays.asList(files) : Arrays.<String>asList();
		}

		for (String extension : FONT_EXTENSIONS)
		{
			if (_bundledFonts.contains(fontFace + extension))
			{
				return FONT_FOLDER + fontFace + extension;
			}
		}
		return null;
	}
}
