/*
 * Forwards each request unchanged to the injected context, whose getSharedPreferences returns the
 * same instance for the same name; mode takes Context's mode constants.
 */
package com.gt.gtint.free.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out named SharedPreferences (a seam over Context.getSharedPreferences that tests can replace).
 */
@Singleton
public class SharedPreferencesFactory
{
	private final Context _context;

	@Inject
	public SharedPreferencesFactory(final Context context)
	{
		_context = context;
	}

	public SharedPreferences getSharedPreferences(final String name, final int mode)
	{
		return _context.getSharedPreferences(name, mode);
	}
}
