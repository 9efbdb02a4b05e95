/*
 * Builds ORMLite DAOs on the application's database and routes id lookups through one shared
 * object cache. createDao asks the injected ApplicationOpenHelper for its ConnectionSource,
 * creates the entity's table if it is absent, and attaches the injected ModelObjectCache to the
 * new DAO. The single-argument overloads wrap that DAO in CacheDao or EntityDao. CacheDao forwards
 * each Dao method to the wrapped DAO after calling DpsUIThreadCatcher.catchMeIfYouCan, and only
 * queryForId checks the cache itself before querying. clearTable empties a table and then drops
 * that class's cached objects, so later cache-first lookups cannot return deleted rows.
 */
package com.gt.gtint.free.persistence;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Entity;
import com.gt.gtint.free.utils.performance.DpsUIThreadCatcher;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.ObjectFactory;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per object graph, so every DAO built here shares the same helper and the same
 * ModelObjectCache.
 */
@Singleton
public class PersistenceManager {
    /**
     * Supplies the ConnectionSource for table creation, clearing and DAO creation. It is null
     * until members are injected, so createDao and clearTable need an injected instance rather
     * than one made with new alone.
     */
    @Inject ApplicationOpenHelper _helper;
    /**
     * The one ObjectCache set on every DAO from createDao, keyed by entity class;
     * CacheDao.queryForId reads it and clearTable clears it per class.
     */
    @Inject ModelObjectCache _modelObjectCache;

    /**
     * Fields stay null here; the injector assigns them right after construction.
     */
    @Inject public PersistenceManager() { }

    /**
     * Returns a DAO for clazz with id type id, backed by the connection source and the shared
     * cache. It throws SQLException if table creation, DAO creation or attaching the cache fails.
     * Nothing is wrapped here, so callers of this overload get the ORMLite DAO without the
     * CacheDao calls.
     */
    public <T, ID> Dao<T, ID> createDao(Class<T> clazz, Class<ID> id) throws SQLException {
        ConnectionSource source = _helper.getConnectionSource();
        // Runs before the DAO is built so that its first query or insert finds the table; on an
        // existing table nothing is created.
        TableUtils.createTableIfNotExists(source, clazz);
        Dao<T, ID> dao = DaoManager.createDao(source, clazz);
        // Replaces the DAO's cache with the shared one, so every DAO from this manager stores and
        // finds objects in the same ModelObjectCache.
        dao.setObjectCache(_modelObjectCache);
        return dao;
    }

    /**
     * Deletes every row of clazz's table and then forgets its cached objects. A SQLException from
     * the table clear is logged and not rethrown, and the cache is then left untouched because
     * clear runs only after the table clear returns.
     */
    public void clearTable(Class<?> clazz) {
        try {
            TableUtils.clearTable(_helper.getConnectionSource(), clazz);
            // Needed because CacheDao.queryForId looks in this cache first; without it, ids of
            // deleted rows would still resolve to stale objects.
            _modelObjectCache.clear(clazz);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to clear table");
        }
    }

    /**
     * String-keyed DAO for any class, wrapped in CacheDao. clazz goes to both the inner DAO and
     * the wrapper, so cache lookups use the class the DAO was built for.
     */
    public <T> Dao<T, String> createDao(Class<T> clazz) throws SQLException {
        return new CacheDao<T, String>(createDao(clazz, String.class), clazz);
    }

    /**
     * Like the single-argument overload but limited to Entity subclasses and wrapped in EntityDao,
     * which also stores className.
     */
    public <T extends Entity> Dao<T, String> createDao(Class<T> clazz, String className) throws SQLException {
        return new EntityDao<T>(createDao(clazz, String.class), clazz, className);
    }

    /**
     * CacheDao for Entity types with String ids that also keeps the class name given at
     * construction.
     */
    public static class EntityDao<T extends Entity> extends CacheDao<T, String> {
        private static final String DELIMITER = "::::";
        private String _className;
        public EntityDao(Dao<T, String> dao, Class<T> clazz, String className) {
            super(dao, clazz);
            _className = className;
        }

        /**
         * Defers to CacheDao.queryForId, so lookups stay cache-first and fall back to the database
         * on a miss.
         */
        @Override
        public T queryForId(String id) throws SQLException {
            return super.queryForId(id);
        }
    }
    /**
     * Dao decorator: every method calls DpsUIThreadCatcher.catchMeIfYouCan and then delegates to
     * the wrapped DAO with the same arguments and result. Only queryForId adds logic of its own.
     */
    public static class CacheDao<T, ID> implements Dao<T, ID> {
        /**
         * Underlying DAO that does the database work; its object cache is the one queryForId
         * consults.
         */
        private Dao<T, ID> _dao;
        /**
         * Class key for cache lookups in queryForId; it has to be the class the wrapped DAO caches
         * under, or every lookup misses and goes to the database.
         */
        private Class<T> _clazz;

        public CacheDao(Dao<T, ID> dao, Class<T> clazz) {
            _dao = dao;
            _clazz = clazz;
        }

        /**
         * Returns the cached object for id if there is one, otherwise the wrapped DAO's result,
         * which is null when no row matches. For example, after clearTable on this class,
         * queryForId("a") finds nothing in the cache and runs SQL.
         */
        @Override
        public T queryForId(ID id) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();

            // getObjectCache goes through this wrapper, so catchMeIfYouCan runs a second time on
            // this path before the cache is read.
            T ret = getObjectCache().get(_clazz, id);
            if (ret == null) {
                // On a miss the wrapped DAO runs the query; this wrapper does not put the result
                // into the cache itself.
                ret = _dao.queryForId(id);
            }
            return ret;
        }

        /**
         * From here on each method only forwards. None reads the cache in this class, so query,
         * queryForFirst and the raw queries always go through the wrapped DAO.
         */
        @Override
        public T queryForFirst(PreparedQuery<T> preparedQuery) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForFirst(preparedQuery);
        }

        @Override
        public List<T> queryForAll() throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForAll();
        }

        @Override
        public List<T> queryForEq(String fieldName, Object value) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForEq(fieldName, value);
        }

        @Override
        public List<T> queryForMatching(T matchObj) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForMatching(matchObj);
        }

        @Override
        public List<T> queryForMatchingArgs(T matchObj) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForMatchingArgs(matchObj);
        }

        @Override
        public List<T> queryForFieldValues(Map<String, Object> fieldValues) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForFieldValues(fieldValues);
        }

        @Override
        public List<T> queryForFieldValuesArgs(Map<String, Object> fieldValues) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForFieldValuesArgs(fieldValues);
        }

        @Override
        public T queryForSameId(T data) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForSameId(data);
        }

        /**
         * Builders come from the wrapped DAO, so statements they run on their own skip this
         * wrapper. Passing their prepared statements to query, update or delete here keeps the
         * catchMeIfYouCan call.
         */
        @Override
        public QueryBuilder<T, ID> queryBuilder() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryBuilder();
        }

        @Override
        public UpdateBuilder<T, ID> updateBuilder() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.updateBuilder();
        }

        @Override
        public DeleteBuilder<T, ID> deleteBuilder() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.deleteBuilder();
        }

        @Override
        public List<T> query(PreparedQuery<T> preparedQuery) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.query(preparedQuery);
        }

        /**
         * Inserts through the wrapped DAO; any cache change on insert is made there, not by this
         * wrapper.
         */
        @Override
        public int create(T data) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.create(data);
        }

        @Override
        public T createIfNotExists(T data) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.createIfNotExists(data);
        }

        @Override
        public CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.createOrUpdate(data);
        }

        @Override
        public int update(T data) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.update(data);
        }

        @Override
        public int updateId(T data, ID newId) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.updateId(data, newId);
        }

        @Override
        public int update(PreparedUpdate<T> preparedUpdate) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.update(preparedUpdate);
        }

        @Override
        public int refresh(T data) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.refresh(data);
        }

        @Override
        public int delete(T data) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.delete(data);
        }

        @Override
        public int deleteById(ID id) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.deleteById(id);
        }

        @Override
        public int delete(Collection<T> datas) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.delete(datas);
        }

        @Override
        public int deleteIds(Collection<ID> ids) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.deleteIds(ids);
        }

        @Override
        public int delete(PreparedDelete<T> preparedDelete) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.delete(preparedDelete);
        }

        /**
         * Iterators hold a database cursor until closed or fully read; closeLastIterator below
         * closes the most recent one.
         */
        @Override
        public CloseableIterator<T> iterator() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.iterator();
        }

        @Override
        public CloseableIterator<T> iterator(int resultFlags) {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.iterator(resultFlags);
        }

        @Override
        public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.iterator(preparedQuery);
        }

        @Override
        public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery, int resultFlags) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.iterator(preparedQuery, resultFlags);
        }

        @Override
        public CloseableWrappedIterable<T> getWrappedIterable() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.getWrappedIterable();
        }

        @Override
        public CloseableWrappedIterable<T> getWrappedIterable(PreparedQuery<T> preparedQuery) {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.getWrappedIterable(preparedQuery);
        }

        @Override
        public void closeLastIterator() throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.closeLastIterator();
        }

        /**
         * Raw SQL and its arguments pass through unchanged; the arguments are bound by the wrapped
         * DAO rather than joined into the string here.
         */
        @Override
        public GenericRawResults<String[]> queryRaw(String query, String... arguments) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryRaw(query, arguments);
        }

        @Override
        public <UO> GenericRawResults<UO> queryRaw(String query, RawRowMapper<UO> mapper, String... arguments) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryRaw(query, mapper, arguments);
        }

        @Override
        public <UO> GenericRawResults<UO> queryRaw(String query, DataType[] columnTypes, RawRowObjectMapper<UO> mapper, String... arguments) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryRaw(query, columnTypes, mapper, arguments);
        }

        @Override
        public GenericRawResults<Object[]> queryRaw(String query, DataType[] columnTypes, String... arguments) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryRaw(query, columnTypes, arguments);
        }

        @Override
        public long queryRawValue(String query, String... arguments) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryRawValue(query, arguments);
        }

        @Override
        public int executeRaw(String statement, String... arguments) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.executeRaw(statement, arguments);
        }

        @Override
        public int executeRawNoArgs(String statement) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.executeRawNoArgs(statement);
        }

        @Override
        public int updateRaw(String statement, String... arguments) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.updateRaw(statement, arguments);
        }

        /**
         * Runs callable as a batch on the wrapped DAO. catchMeIfYouCan runs once for the batch
         * call and again for each call the callable makes through this wrapper.
         */
        @Override
        public <CT> CT callBatchTasks(Callable<CT> callable) throws Exception {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.callBatchTasks(callable);
        }

        @Override
        public String objectToString(T data) {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.objectToString(data);
        }

        @Override
        public boolean objectsEqual(T data1, T data2) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.objectsEqual(data1, data2);
        }

        @Override
        public ID extractId(T data) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.extractId(data);
        }

        @Override
        public Class<T> getDataClass() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.getDataClass();
        }

        @Override
        public FieldType findForeignFieldType(Class<?> clazz) {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.findForeignFieldType(clazz);
        }

        @Override
        public boolean isUpdatable() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.isUpdatable();
        }

        @Override
        public boolean isTableExists() throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.isTableExists();
        }

        @Override
        public long countOf() throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.countOf();
        }

        @Override
        public long countOf(PreparedQuery<T> preparedQuery) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.countOf(preparedQuery);
        }

        @Override
        public void assignEmptyForeignCollection(T parent, String fieldName) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.assignEmptyForeignCollection(parent, fieldName);
        }

        @Override
        public <FT> ForeignCollection<FT> getEmptyForeignCollection(String fieldName) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.getEmptyForeignCollection(fieldName);
        }

        @Override
        public void setObjectCache(boolean enabled) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.setObjectCache(enabled);
        }

        /**
         * Sets the cache on the wrapped DAO. Because queryForId reads the cache through
         * getObjectCache, this also changes where its cache-first lookups look.
         */
        @Override
        public void setObjectCache(ObjectCache objectCache) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.setObjectCache(objectCache);
        }

        @Override
        public ObjectCache getObjectCache() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.getObjectCache();
        }

        /**
         * Clears through the wrapped DAO, whose cache is the shared ModelObjectCache when the DAO
         * came from createDao.
         */
        @Override
        public void clearObjectCache() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.clearObjectCache();
        }

        @Override
        public T mapSelectStarRow(DatabaseResults results) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.mapSelectStarRow(results);
        }

        @Override
        public GenericRowMapper<T> getSelectStarRowMapper() throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.getSelectStarRowMapper();
        }

        @Override
        public RawRowMapper<T> getRawRowMapper() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.getRawRowMapper();
        }

        @Override
        public boolean idExists(ID id) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.idExists(id);
        }

        /**
         * Pair each call with endThreadConnection, passing back the connection it returns so that
         * it is released.
         */
        @Override
        public DatabaseConnection startThreadConnection() throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.startThreadConnection();
        }

        @Override
        public void endThreadConnection(DatabaseConnection connection) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.endThreadConnection(connection);
        }

        @Override
        public void setAutoCommit(boolean autoCommit) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.setAutoCommit(autoCommit);
        }

        @Override
        public void setAutoCommit(DatabaseConnection connection, boolean autoCommit) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.setAutoCommit(connection, autoCommit);
        }

        @Override
        public boolean isAutoCommit() throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.isAutoCommit();
        }

        @Override
        public boolean isAutoCommit(DatabaseConnection connection) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.isAutoCommit(connection);
        }

        /**
         * commit and rollBack act on the connection given, such as one from startThreadConnection
         * with auto-commit turned off through setAutoCommit.
         */
        @Override
        public void commit(DatabaseConnection connection) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.commit(connection);
        }

        @Override
        public void rollBack(DatabaseConnection connection) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.rollBack(connection);
        }

        @Override
        public ConnectionSource getConnectionSource() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.getConnectionSource();
        }

        @Override
        public void setObjectFactory(ObjectFactory<T> objectFactory) {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.setObjectFactory(objectFactory);
        }

        /**
         * Iterator over all rows, like iterator(); the caller must close it to release the cursor.
         */
        @Override
        public CloseableIterator<T> closeableIterator() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.closeableIterator();
        }
    }
}
