/*
 * ORMLite queries and writes that cross model types. Each runs under the static DATABASE_LOCK of
 * the model class whose DAO it touches. SQL errors are logged and turned into null or an empty
 * list, so callers never see SQLException. Filtered collections are not loaded directly:
 * getCollectionIdOf turns their id back into the parent Collection id, the Collection is loaded,
 * and getOrCreateFilteredCollection builds the filtered view. For this, getCollection and
 * getFilteredCollection call each other. "Other version" lookups match rows on entityId and drop
 * the current id.
 */
package com.gt.gtint.free.utils;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.Entity;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.FilteredCollectionData;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Database queries that span several model types: collections by id, pinned collections, the collection elements
 * that show a content element, other stored versions of an entity (whose files can be reused), and batch writes.
 * Values always go into the SQL as arguments.
 */
@Singleton
public class DatabaseUtils
{
	/**
	 * The prefix is built from the class's simple name, so renaming FilteredCollection would
	 * change which ids are recognised.
	 */
	private static final String FILTERED_COLLECTION_PREFIX = FilteredCollection.class.getSimpleName() + Entity.ID_DELIMITER;

	@Inject
	public DatabaseUtils()
	{
	}

	/**
	 * The collection with the id; a FilteredCollection id gives that filtered collection.
	 *
	 * @return the collection, or null when there is none
	 */
	public Collection getCollection(final String id)
	{
		if (id == null)
		{
			return null;
		}
		// Filtered ids are not rows in Collection's table, so they are routed away before the DAO
		// lookup. getFilteredCollection calls back here with the parent's id, which lacks this
		// prefix, so the recursion stops after one step.
		if (id.startsWith(FILTERED_COLLECTION_PREFIX))
		{
			return getFilteredCollection(id);
		}
		synchronized (Collection.DATABASE_LOCK)
		{
			try
			{
				return Collection.getDao().queryForId(id);
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load Collection %s", id);
				return null;
			}
		}
	}

	/**
	 * The filtered collection with the id (see FilteredCollection.generateId), built from its stored data and its
	 * collection.
	 *
	 * @return the filtered collection, or null when its collection is not stored
	 */
	public FilteredCollection getFilteredCollection(final String id)
	{
		// A malformed id gives null from getCollectionIdOf, then null from getCollection, and so a
		// null result.
		final Collection collection = getCollection(getCollectionIdOf(id));
		return collection != null ? collection.getOrCreateFilteredCollection(id) : null;
	}

	/**
	 * The stored filtered collections whose pin state is not the given one, ordered by a FilteredCollectionData
	 * column.
	 */
	public List<FilteredCollection> getCollectionsWithoutPinState(final FilteredCollection.PinState pinState, final String orderByColumn,
			final boolean ascending)
	{
		final List<FilteredCollectionData> rows;
		synchronized (FilteredCollectionData.DATABASE_LOCK)
		{
			try
			{
				final QueryBuilder<FilteredCollectionData, String> query = FilteredCollectionData.getDao().queryBuilder();
				// A row is left out only when its stored pinState equals this state's mask
				// exactly.
				query.orderBy(orderByColumn, ascending).where().ne("pinState", new SelectArg(pinState.mask));
				rows = query.query();
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to query collections without pin state %s", pinState);
				return new ArrayList<FilteredCollection>();
			}
		}
		// The conversion runs after the FilteredCollectionData lock is released. Each row then
		// takes Collection's lock inside getCollection, so this method never holds the two locks
		// at once.
		return toFilteredCollections(rows, null);
	}

	/**
	 * The stored collection elements that show the content element (a collection is matched by its entity id, as
	 * CollectionElement stores it).
	 */
	public List<CollectionElement> getCollectionElementsWithContentElement(final ContentElement<?> contentElement)
	{
		// Because collections are looked up by entity id, the same rows are found whichever
		// version of the collection is passed in.
		final String identifier = contentElement instanceof Collection ? contentElement.getEntityId() : contentElement.getId();
		synchronized (CollectionElement.DATABASE_LOCK)
		{
			try
			{
				final QueryBuilder<CollectionElement, Integer> query = CollectionElement.getDao().queryBuilder();
				query.where().eq("contentElementId", new SelectArg(identifier));
				return query.query();
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to query the collection elements of %s", identifier);
				return new ArrayList<CollectionElement>();
			}
		}
	}

	/**
	 * The stored filtered collections of every version of the collection entity, except the one with excludeId. The
	 * list may be changed (also through its iterator).
	 */
	public List<FilteredCollection> getOtherVersionFilteredCollections(final String entityId, final String excludeId)
	{
		final List<String> prefixes = new ArrayList<String>();
		final List<FilteredCollectionData> rows = new ArrayList<FilteredCollectionData>();
		try
		{
			// null is passed for excludeId, so every stored version of the collection, the current
			// one included, gives a prefix. Only the single row whose collection id equals
			// excludeId is dropped later, in toFilteredCollections.
			for (Collection collection : queryOtherVersions(Collection.getDao(), Collection.DATABASE_LOCK, entityId, null))
			{
				// The trailing delimiter stops one selfHref from matching a longer one that starts
				// with it, e.g. ".../c1" against ".../c10".
				prefixes.add(FILTERED_COLLECTION_PREFIX + collection.getSelfHref() + Entity.ID_DELIMITER);
			}
			if (prefixes.isEmpty())
			{
				return new ArrayList<FilteredCollection>();
			}

			synchronized (FilteredCollectionData.DATABASE_LOCK)
			{
				// Every FilteredCollectionData row is read and filtered in memory against each
				// prefix.
				for (FilteredCollectionData data : FilteredCollectionData.getDao().queryForAll())
				{
					for (String prefix : prefixes)
					{
						if (data.getCollectionId().startsWith(prefix))
						{
							rows.add(data);
							// The break adds a row only once, even if it matches more than one
							// prefix.
							break;
						}
					}
				}
			}
		}
		catch (SQLException e)
		{
			// After a failure, the rows gathered so far are still converted and returned.
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to query the filtered collections of %s", entityId);
		}
		return toFilteredCollections(rows, excludeId);
	}

	/**
	 * The other stored versions (same entity id, different id) of the article or dynamic banner.
	 */
	@SuppressWarnings("unchecked")
	public List<DynamicContent> getOtherVersionDynamicContent(final DynamicContent dynamicContent)
	{
		final List<DynamicContent> result = new ArrayList<DynamicContent>();
		try
		{
			if (dynamicContent instanceof Article)
			{
				// Any other DynamicContent type adds nothing and gives an empty list.
				result.addAll(queryOtherVersions(Article.getDao(), Article.DATABASE_LOCK, dynamicContent.getEntityId(), dynamicContent.getId()));
			}
			else if (dynamicContent instanceof DynamicBanner)
			{
				result.addAll(queryOtherVersions(DynamicBanner.getDao(), DynamicBanner.DATABASE_LOCK, dynamicContent.getEntityId(),
					dynamicContent.getId()));
			}
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to query the versions of %s", dynamicContent.getEntityId());
		}
		return result;
	}

	/**
	 * The other stored versions (same entity id, different id) of the shared resource.
	 */
	public List<SharedResource> getOtherVersionSharedResources(final SharedResource sharedResource)
	{
		try
		{
			return queryOtherVersions(SharedResource.getDao(), SharedResource.DATABASE_LOCK, sharedResource.getEntityId(), sharedResource.getId());
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to query the versions of %s", sharedResource.getEntityId());
			return new ArrayList<SharedResource>();
		}
	}

	/**
	 * Persists the collection elements in one batch (a single transaction). Failures are logged.
	 */
	public void persistCollectionElementsInBatch(final List<CollectionElement> collectionElements)
	{
		synchronized (CollectionElement.DATABASE_LOCK)
		{
			try
			{
				// The lock is taken before the batch begins, so no other CollectionElement work
				// under that lock interleaves with it. An exception from any element ends the
				// batch and is only logged.
				CollectionElement.getDao().callBatchTasks(new Callable<Void>()
				{
					@Override
					public Void call() throws Exception
					{
						for (CollectionElement collectionElement : collectionElements)
						{
							collectionElement.persist();
						}
						return null;
					}
				});
			}
			catch (Exception e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist %d collection elements", collectionElements.size());
			}
		}
	}

	/**
	 * Persists the content elements (of any type) one after another; each element takes its own type's lock as it
	 * is written. No transaction is held across them: a thread that holds a type's lock while it waits for the
	 * database connection would otherwise deadlock with the batch. Failures are logged.
	 */
	public void persistContentElementsInBatch(final List<ContentElement> contentElements)
	{
		for (ContentElement contentElement : contentElements)
		{
			try
			{
				// One element's failure is logged and the loop goes on, so the list can end up
				// partly written.
				contentElement.persist();
			}
			catch (Exception e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist %s", contentElement);
			}
		}
	}

	/**
	 * "FilteredCollection::::&lt;selfHref&gt;::::&lt;hash&gt;" gives "Collection::::&lt;selfHref&gt;".
	 */
	private static String getCollectionIdOf(final String filteredCollectionId)
	{
		if (filteredCollectionId == null || !filteredCollectionId.startsWith(FILTERED_COLLECTION_PREFIX))
		{
			return null;
		}
		// lastIndexOf is used so that a selfHref which itself contains the delimiter stays whole;
		// only the last segment is taken as the hash.
		final int hashStart = filteredCollectionId.lastIndexOf(Entity.ID_DELIMITER);
		// Example: in "FilteredCollection" + delimiter + "abc", the last delimiter is the prefix's
		// own. It starts before the prefix ends, so the id has no selfHref and null is returned.
		if (hashStart < FILTERED_COLLECTION_PREFIX.length())
		{
			return null;
		}
		return Collection.class.getSimpleName() + Entity.ID_DELIMITER + filteredCollectionId.substring(FILTERED_COLLECTION_PREFIX.length(), hashStart);
	}

	private List<FilteredCollection> toFilteredCollections(final List<FilteredCollectionData> rows, final String excludeId)
	{
		final List<FilteredCollection> result = new ArrayList<FilteredCollection>();
		for (FilteredCollectionData data : rows)
		{
			// equals is called on the stored id, so a null excludeId never matches and no row is
			// excluded.
			if (data.getCollectionId().equals(excludeId))
			{
				continue;
			}
			// This issues one Collection lookup for each row.
			final Collection collection = getCollection(getCollectionIdOf(data.getCollectionId()));
			if (collection == null)
			{
				// A row whose parent Collection is no longer stored is skipped; it is not deleted.
				DpsLog.w(DpsLogCategory.DATABASE, "No stored collection for %s", data.getCollectionId());
				continue;
			}
			result.add(collection.getOrCreateFilteredCollection(data));
		}
		return result;
	}

	/**
	 * The rows with the entity id, except the one with excludeId (may be null).
	 */
	private static <T extends Entity> List<T> queryOtherVersions(final Dao<T, String> dao, final Object databaseLock, final String entityId,
			final String excludeId) throws SQLException
	{
		final List<T> result = new ArrayList<T>();
		// A null entity id gives an empty list without running a query.
		if (entityId == null)
		{
			return result;
		}
		synchronized (databaseLock)
		{
			final QueryBuilder<T, String> query = dao.queryBuilder();
			query.where().eq("entityId", new SelectArg(entityId));
			for (T entity : query.query())
			{
				// A null excludeId keeps every version.
				if (excludeId == null || !excludeId.equals(entity.getId()))
				{
					result.add(entity);
				}
			}
		}
		return result;
	}
}
