/*
 * Maps a delivery-service banner descriptor onto a persisted content element that adds a tap
 * action and a web link URL to the common content fields. Construction and updateWith both parse
 * the tap action and pick the URL through the same lookup, so a direct URL always wins over a link
 * entry. Updates run under the entity's write lock, collect property changes from the parent and
 * from this class, and dispatch them once after the lock is released. The DAO is shared by all
 * instances and created on first use.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.vo.BannerDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;
import com.gt.gtint.free.persistence.ModelObjectCache;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.utils.EntityDeliveryServiceParser;
import com.gt.gtint.free.utils.EntityDeliveryServiceParserException;
import com.gt.gtint.free.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * A static image card of a browse page. Tapping it opens its web link when its tap action is WEB_LINK.
 */
@DatabaseTable
public class Banner extends ContentElement<Banner> {
	@Inject static PersistenceManager _persistenceManager;

	static Dao<Banner, String> _dao = null;
	public static final Object DATABASE_LOCK = new Object();

	@Inject EntityDeliveryServiceParser _entityParser;

	/**
	 * What a tap on the banner does.
	 */
	public enum TapAction {
		NONE("none"),
		WEB_LINK("webLink");

		public final String parseValue;

		TapAction(String parseValue) {
			this.parseValue = parseValue;
		}

		/** Unknown or missing values give NONE. */
		public static TapAction parse(String value) {
			// Matching ignores case and accepts either the wire value or the constant name, so
			// "webLink", "WEBLINK" and "WEB_LINK" all give WEB_LINK; null matches nothing and also
			// gives NONE.
			for (TapAction action : values()) {
				if (action.parseValue.equalsIgnoreCase(value) || action.name().equalsIgnoreCase(value)) {
					return action;
				}
			}
			return NONE;
		}
	}

	@DatabaseField(columnName = "tapAction")
	private TapAction _tapAction = TapAction.NONE;

	@DatabaseField(columnName = "webLinkUrl")
	private String _webLinkUrl;

	/**
	 * Created on the first call and then shared by every banner.
	 */
	public static Dao<Banner, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Banner.class, "Banner");
		}
		return _dao;
	}

	Banner() {
		super();
	}

	public Banner(BannerDescriptor desc) {
		super(desc);
		_tapAction = TapAction.parse(desc.tapAction);
		_webLinkUrl = getWebLinkUrl(desc);
	}

	/**
	 * Prefers the descriptor's own webLinkUrl and falls back to the href of the "webLink" entry in
	 * its links map; returns null when neither exists.
	 */
	private static String getWebLinkUrl(BannerDescriptor desc) {
		if (desc.webLinkUrl != null) {
			return desc.webLinkUrl;
		}
		if (desc.links != null) {
			LinkDescriptor link = desc.links.get("webLink");
			if (link != null) {
				return link.href;
			}
		}
		return null;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		// Registers this instance in the DAO's object cache without a change notice, so later
		// lookups by id return this same object; a failure is only logged.
		try {
			((ModelObjectCache) getDao().getObjectCache()).silentPut(Banner.class, getId(), this);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Banner to the ModelObjectCache");
		}
	}

	@Override
	public String getType() {
		return "Banner";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		return _entityParser.parseBanner(json);
	}

	@Override
	public List<PropertyChange<Banner>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
		if (!(desc instanceof BannerDescriptor)) {
			throw new IllegalArgumentException("You must provide a BannerDescriptor to update a Banner");
		}
		final BannerDescriptor bannerDescriptor = (BannerDescriptor) desc;

		_writeLock.lock();
		final List<PropertyChange<Banner>> changes;
		try {
			// The parent is told to suppress its signal so its changes and this class's end up in
			// one list, dispatched once below.
			changes = super.updateWith(key, caller, desc, true);
			// A missing tap action leaves the current one as it is; an unrecognised value still
			// changes it to NONE.
			if (bannerDescriptor.tapAction != null) {
				final TapAction tapAction = TapAction.parse(bannerDescriptor.tapAction);
				if (tapAction != _tapAction) {
					changes.add(new PropertyChange<Banner>(this, "tapAction", _tapAction, tapAction, caller));
					_tapAction = tapAction;
				}
			}
			final String webLinkUrl = getWebLinkUrl(bannerDescriptor);
			// A null URL keeps the stored one, so an update can set or replace the link but never
			// clear it.
			if (webLinkUrl != null && !webLinkUrl.equals(_webLinkUrl)) {
				changes.add(new PropertyChange<Banner>(this, "webLinkUrl", _webLinkUrl, webLinkUrl, caller));
				_webLinkUrl = webLinkUrl;
			}
			if (!changes.isEmpty()) {
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}

		if (!changes.isEmpty() && !suppressChangeSignal) {
			_changedSignal.dispatch(changes);
		}
		return changes;
	}

	public TapAction getTapAction() {
		_readLock.lock();
		try {
			return _tapAction;
		} finally {
			_readLock.unlock();
		}
	}

	public String getWebLinkUrl() {
		_readLock.lock();
		try {
			return _webLinkUrl;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	protected Dao<Banner, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}
}
