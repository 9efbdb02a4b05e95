/*
 * ORMLite join row linking an article to a shared resource. It is written through a DAO that is
 * created lazily from the statically injected PersistenceManager. persist holds the inherited read
 * lock and writes under the class-wide DATABASE_LOCK.
 */
package com.gt.gtint.free.model.joins;

import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.vo.Resource;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * Join table between an article and a SharedResource
 */
@DatabaseTable
public class ArticleSharedResource extends DynamicContentSharedResource {
	@Inject
	static PersistenceManager _persistenceManager;

	/**
	 * OrmLite DAO
	 */
	static Dao<ArticleSharedResource, Integer> _dao = null;
	public static final Object DATABASE_LOCK = new Object();

	public static Dao<ArticleSharedResource, Integer> getDao() throws SQLException {
		// Created on the first call and cached after that; _persistenceManager must already be
		// injected.
		if (_dao == null) {
			_dao = _persistenceManager.createDao(ArticleSharedResource.class, Integer.class);
		}
		return _dao;
	}

	/** For OrmLite and the injection adapter. */
	ArticleSharedResource() {
	}

	public ArticleSharedResource(Article article, Resource resource, UnversionedReference<SharedResource> sharedResource) {
		super(article, resource, sharedResource);
	}

	@Override
	public void persist() throws SQLException {
		_readLock.lock();
		try {
			// getAndSet both tests and marks the flag, so only the first call goes on to write.
			// The flag stays set even if createOrUpdate then throws.
			if (_persisted.getAndSet(true) || _unpersisted.get()) return;
			// DATABASE_LOCK is public and static, so other code can share it to keep its writes
			// apart from these.
			synchronized (DATABASE_LOCK) {
				getDao().createOrUpdate(this);
			}
		} finally {
			_readLock.unlock();
		}
	}
}
