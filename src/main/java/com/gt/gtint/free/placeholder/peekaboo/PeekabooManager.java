/*
 * Singleton service created through injection with an application Context and a
 * PreferencesService. It holds two lookup maps: one from a CollectionView to its
 * PeekabooController, and one from an entity view controller to the CollectionView that shows it.
 */
package com.gt.gtint.free.placeholder.peekaboo;

import android.content.Context;

import com.gt.gtint.free.collectionview.controller.AbstractEntityViewController;
import com.gt.gtint.free.collectionview.view.CollectionView;
import com.gt.gtint.free.utils.PreferencesService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PeekabooManager
{
	//lookups
	private Map<CollectionView, PeekabooController> _collectionViewMap = new HashMap<CollectionView, PeekabooController>();
	/**
	 * Paired with the map above, this lets a view controller lead to its CollectionView and from
	 * there to that view's PeekabooController.
	 */
	private Map<AbstractEntityViewController, CollectionView> _viewControllerMap = new HashMap<AbstractEntityViewController, CollectionView>();
	private final Context _context;
	private final PreferencesService _preferencesService;

	@Inject
	public PeekabooManager(Context context, PreferencesService preferencesService)
	{
		_context = context;
		_preferencesService = preferencesService;
	}
}
