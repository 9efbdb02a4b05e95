/*
 * Holds a persisted layout entity: grid settings (cells per row, margins, gutter, cell aspect
 * ratio, background) and its joins to card templates. The descriptor constructor copies parsed
 * values and template descriptors. postConstruct, which needs the injected fields, then registers
 * the object in the shared cache and, for unpersisted layouts, builds the joins and persists them
 * on the executor. updateWith compares a new descriptor field by field under the write lock and
 * dispatches the changes after unlocking. Getters read under the read lock.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.joins.LayoutCardTemplate;
import com.gt.gtint.free.model.vo.CardTemplateDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.model.vo.LayoutDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.refresh.EntityRefreshOperation;
import com.gt.gtint.free.operation.refresh.LayoutRefreshOperation;
import com.gt.gtint.free.persistence.ModelObjectCache;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.persistence.Persistent;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.EntityDeliveryServiceParser;
import com.gt.gtint.free.utils.EntityDeliveryServiceParserException;
import com.gt.gtint.free.utils.ModificationKey;
import com.gt.gtint.free.utils.PrimitiveUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class Layout extends Entity<Layout> implements Persistent {
    /**
     * Static and filled by static injection; getDao dereferences it on first use.
     */
    @Inject static PersistenceManager _persistenceManager;
    /**
     * Created by the first getDao call and reused afterwards.
     */
    static Dao<Layout, String> _dao = null;
    public static final Object DATABASE_LOCK = new Object();

    @Inject EntityFactory _entityFactory;
    /**
     * Created in postConstruct, so it is null until then.
     */
    private SignalFactory.SignalImpl<Void> _invalidateSignal;

    @Inject EntityDeliveryServiceParser _entityParser;
    @Inject SignalFactory _signalFactory;

    /**
     * Final and shared: updateWith and getCardTemplates clear and refill it in place, and readers
     * only get copies.
     */
    private final List<LayoutCardTemplate> _templates = new ArrayList<LayoutCardTemplate>();
    /**
     * Set only by the descriptor constructor; postConstruct turns these descriptors into joins.
     */
    private List<CardTemplateDescriptor> _cardTemplateDescriptors = null;
    private final AtomicBoolean _hasLoadedPublication = new AtomicBoolean(false);
    /**
     * False after the no-argument constructor, so the first getCardTemplates call loads the joins
     * from the database; the descriptor constructor sets it to true.
     */
    private final AtomicBoolean _hasLoadedTemplates = new AtomicBoolean(false);

    @DatabaseField(columnName = "layoutType")
    private String _layoutType;
    @DatabaseField(columnName = "cellsPerRow")
    private int _cellsPerRow;
    @DatabaseField(columnName = "lateralMargin")
    private String _lateralMargin;
    @DatabaseField(columnName = "topMargin")
    private String _topMargin;
    @DatabaseField(columnName = "gutter")
    private String _gutter;
    @DatabaseField(columnName = "cellAspectRatio")
    private float _cellAspectRatio;
    @DatabaseField(columnName = "backgroundColor")
    private int _backgroundColor;
    @DatabaseField(columnName = "useBackgroundImage")
    private boolean _useBackgroundImage;

    public static Dao<Layout, String> getDao() throws SQLException{
        if(_dao == null) {
            _dao = _persistenceManager.createDao(Layout.class, "Layout");
        }
        return _dao;
    }

    public Layout() {
        super();
    }

    public Layout(LayoutDescriptor desc) {
        super(desc);
        _layoutType = desc.layoutType;
        _cellsPerRow = PrimitiveUtils.safeAssign(desc.cellsPerLine);
        _lateralMargin = desc.lateralMargin;
        _topMargin = desc.topMargin;
        _gutter = desc.gutter;
        _cellAspectRatio = PrimitiveUtils.safeAssign(desc.cellAspectRatio);
        // A missing color becomes 0.
        _backgroundColor = ((desc.backgroundColor != null) ? desc.backgroundColor : 0x00000000);
        _useBackgroundImage = PrimitiveUtils.safeAssign(desc.useBackgroundImage);

        // cardTemplates may be here directly or in the links' otherData, so grab them
        if (desc.cardTemplates != null) {
            // A direct list wins; otherwise the list is read from the "cardTemplates" link's
            // otherData under the same key. If neither exists, the field stays null and
            // postConstruct builds no joins.
            _cardTemplateDescriptors = desc.cardTemplates;
        } else if (desc.links.get("cardTemplates") != null) {
            _cardTemplateDescriptors = (List<CardTemplateDescriptor>)desc.links.get("cardTemplates").otherData.get("cardTemplates");
        }

        // Marking templates as loaded keeps getCardTemplates from querying the database and
        // replacing the joins built from this descriptor.
        _hasLoadedTemplates.set(true);
        _hasLoadedPublication.set(true);
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        // Done here rather than in the constructor because _signalFactory is only injected after
        // construction.
        _invalidateSignal = _signalFactory.createSignal();

        // register this layout in the ModelObjectCache
        try {
            ((ModelObjectCache)getDao().getObjectCache()).silentPut(Layout.class, getId(), this);
        } catch (SQLException e) {
            // Only logged: the layout stays usable but is not registered in the cache.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Layout to the ModelObjectCache");
        }

        // Layouts already persisted, or with no descriptors, skip building joins.
        if(!_persisted.get() && _cardTemplateDescriptors != null) {
            for(CardTemplateDescriptor ctd: _cardTemplateDescriptors) {
                // The factory calls may return an existing template or join rather than a new one.
                CardTemplate template = _entityFactory.getOrCreateCardTemplate(ctd);
                LayoutCardTemplate join = _entityFactory.getOrCreateLayoutCardTemplate(Layout.this, template);
                _templates.add(join);
            }

            // Persist the joins and their templates in the background
            final List<LayoutCardTemplate> joins = new ArrayList<LayoutCardTemplate>(_templates);
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Iterates a copy taken when the task was scheduled, as other threads may clear
                    // or refill the shared list in updateWith or getCardTemplates.
                    for(LayoutCardTemplate join: joins) {
                        try {
                            // The join is stored before its template. A SQLException for one pair
                            // is logged and the loop goes on to the next pair.
                            join.persist();
                            join.getCardTemplate().persist();
                        } catch(SQLException e) {
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add CardTemplate and Layout join!");
                        }
                    }
                }
            });
        }
    }

    @Override
    public String getType() {
        return "Layout";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseLayout(json);
    }

    @Override
    public List<PropertyChange<Layout>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // Checked before any lock is taken, so a wrong descriptor type leaves the lock state
        // untouched.
        if(!(desc instanceof LayoutDescriptor)) {
            throw new IllegalArgumentException("You must provide a LayoutDescriptor to update a Layout");
        }
        LayoutDescriptor layoutDescriptor = (LayoutDescriptor)desc;

        // Held across the base update and the field updates, so readers never see a half-applied
        // descriptor.
        _writeLock.lock();
        List<PropertyChange<Layout>> changeList;
        try {
            // Passing true as suppressChangeSignal lets this method dispatch the base changes
            // together with its own, once, below.
            changeList = super.updateWith(key, caller, desc, true);
        } catch (RuntimeException e) {
            // The write lock taken above is given back before the exception leaves.
            _writeLock.unlock();
            throw e;
        }

        try {
            // A null descriptor value means no change. Only a differing value is recorded with its
            // old and new value and then assigned.
            if (layoutDescriptor.layoutType != null && !layoutDescriptor.layoutType.equals(_layoutType)) {
                changeList.add(new PropertyChange<Layout>(Layout.this, "layoutType", _layoutType, layoutDescriptor.layoutType, caller));
                _layoutType = layoutDescriptor.layoutType;
            }
            // The descriptor's cellsPerLine maps to cellsPerRow. For example, cellsPerLine 3
            // against a stored 4 records a "cellsPerRow" change from 4 to 3 and stores 3.
            if (layoutDescriptor.cellsPerLine != null && !layoutDescriptor.cellsPerLine.equals(_cellsPerRow)) {
                changeList.add(new PropertyChange<Layout>(Layout.this, "cellsPerRow", _cellsPerRow, layoutDescriptor.cellsPerLine, caller));
                _cellsPerRow = layoutDescriptor.cellsPerLine;
            }
            if (layoutDescriptor.lateralMargin != null && !layoutDescriptor.lateralMargin.equals(_lateralMargin)) {
                changeList.add(new PropertyChange<Layout>(Layout.this, "lateralMargin", _lateralMargin, layoutDescriptor.lateralMargin, caller));
                _lateralMargin = layoutDescriptor.lateralMargin;
            }
            if (layoutDescriptor.topMargin != null && !layoutDescriptor.topMargin.equals(_topMargin)) {
                changeList.add(new PropertyChange<Layout>(Layout.this, "topMargin", _topMargin, layoutDescriptor.topMargin, caller));
                _topMargin = layoutDescriptor.topMargin;
            }
            if (layoutDescriptor.gutter!= null && !layoutDescriptor.gutter.equals(_gutter)) {
                changeList.add(new PropertyChange<Layout>(Layout.this, "gutter", _gutter, layoutDescriptor.gutter, caller));
                _gutter = layoutDescriptor.gutter;
            }
            if (layoutDescriptor.cellAspectRatio != null && !layoutDescriptor.cellAspectRatio.equals(_cellAspectRatio)) {
                changeList.add(new PropertyChange<Layout>(Layout.this, "cellAspectRatio", _cellAspectRatio, layoutDescriptor.cellAspectRatio, caller));
                _cellAspectRatio = layoutDescriptor.cellAspectRatio;
            }
            if (layoutDescriptor.backgroundColor != null && !layoutDescriptor.backgroundColor.equals(_backgroundColor)) {
                changeList.add(new PropertyChange<Layout>(Layout.this, "backgroundColor", _backgroundColor, layoutDescriptor.backgroundColor, caller));
                _backgroundColor = layoutDescriptor.backgroundColor;
            }
            if (layoutDescriptor.useBackgroundImage != null && !layoutDescriptor.useBackgroundImage.equals(_useBackgroundImage)) {
                changeList.add(new PropertyChange<Layout>(Layout.this, "useBackgroundImage", _useBackgroundImage, layoutDescriptor.useBackgroundImage, caller));
                _useBackgroundImage = layoutDescriptor.useBackgroundImage;
            }

            // Templates are replaced only when the descriptor carries a "cardTemplates" link. The
            // list is cleared first, and a pair that fails to persist is logged and left out.
            // Template changes are never added to changeList.
            if (desc.links.get("cardTemplates") != null) {
                List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>)desc.links.get("cardTemplates").otherData.get("cardTemplates");
                _templates.clear();
                for(CardTemplateDescriptor ctd: cardTemplateDescriptors) {
                    try {
                        CardTemplate template = _entityFactory.getOrCreateCardTemplate(ctd);
                        LayoutCardTemplate join = _entityFactory.getOrCreateLayoutCardTemplate(Layout.this, template);
                        // Unlike postConstruct, this persists synchronously while the write lock
                        // is held, and saves the template before the join.
                        template.persist();
                        join.persist();
                        _templates.add(join);
                    } catch(SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add CardTemplate and Layout join!");
                    }
                }
            }


            // Set persisted to false so it can be persisted again now that changes have been added since that may not be in the database
            if(!changeList.isEmpty()) {
                // Any recorded change marks the entity as not persisted, so it can be saved again.
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();

            // Runs after the unlock, so listeners are notified outside the write lock. It also
            // runs when a field update throws after the base update returned.
            if (!changeList.isEmpty() && !suppressChangeSignal) {
                _changedSignal.dispatch(changeList);
            }
        }

        return changeList;
    }

    @Override
    public EntityRefreshOperation refresh() {
        // Serialises refresh calls so that a running LayoutRefreshOperation is returned to callers
        // instead of a second one being started.
        synchronized(_refreshLock) {
            Operation op = getCurrentStateChangingOperation();
            EntityRefreshOperation operation;

            if(op instanceof LayoutRefreshOperation) {
                operation = (LayoutRefreshOperation)op;
            } else {
                // A new operation is started on the executor. A DoubleStartException is only
                // logged, and the operation is still returned.
                op = _operationFactory.createLayoutRefreshOperation(this);

                try {
                    op.start(_executor);
                } catch (Operation.DoubleStartException e) {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
                }
                operation = (EntityRefreshOperation)op;
            }

            return operation;
        }
    }

    /**
     * Each getter reads under the read lock, so it never sees a value while updateWith is writing.
     */
    public int getBackgroundColor() {
        _readLock.lock();
        try {
            return _backgroundColor;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean useBackgroundImage() {
        _readLock.lock();
        try {
            return _useBackgroundImage;
        } finally {
            _readLock.unlock();
        }
    }

    public int getCellsPerRow() {
        _readLock.lock();
        try {
            return _cellsPerRow;
        } finally {
            _readLock.unlock();
        }
    }

    public String getLateralMargin() {
        _readLock.lock();
        try {
            return _lateralMargin;
        } finally {
            _readLock.unlock();
        }
    }

    public String getTopMargin() {
        _readLock.lock();
        try {
            return _topMargin;
        } finally {
            _readLock.unlock();
        }
    }

    public String getGutter() {
        _readLock.lock();
        try {
            return _gutter;
        } finally {
            _readLock.unlock();
        }
    }

    public float getCellAspectRatio() {
        _readLock.lock();
        try {
            return _cellAspectRatio;
        } finally {
            _readLock.unlock();
        }
    }

    public List<LayoutCardTemplate> getCardTemplates() {
        // Synchronising on the flag makes concurrent first callers wait for the load. getAndSet
        // lets only one caller run it. After a SQLException the flag stays true, so the load is
        // not retried and the list stays as it was left.
        synchronized(_hasLoadedTemplates) {
            if(!_hasLoadedTemplates.getAndSet(true)){
                // The database query runs while CardTemplate's database lock is held.
                synchronized(CardTemplate.DATABASE_LOCK) {
                    try {
                        _templates.clear();
                        _templates.addAll(LayoutCardTemplate.getDao().queryForEq("layoutId", Layout.this));
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load LayoutCardTemplates from Database for: " + Layout.this);
                    }
                }
            }
        }

        _readLock.lock();
        try {
            // Returns a copy taken under the read lock; later template updates do not show through it.
            return new ArrayList<LayoutCardTemplate>(_templates);
        } finally {
            _readLock.unlock();
        }
    }

    public boolean hasTemplate(CardTemplate template) {
        // Each call copies the join list and may trigger the first database load. Matching uses
        // equals on each join's template.
        for(LayoutCardTemplate lct: getCardTemplates()) {
            if(lct.getCardTemplate().equals(template)) {
                return true;
            }
        }

        return false;
    }

    public Signal<Void> getInvalidateSignal() {
        // Returns null before postConstruct has run.
        return _invalidateSignal;
    }

    // Notifies the listeners of the invalidate signal
    public void invalidate(){
        // The payload is null because the signal carries Void.
        _invalidateSignal.dispatch(null);
    }

    @Override
    protected Dao<Layout, String> getInternalDao() throws SQLException {
        // Gives the base class this type's shared Dao; it may create it on first use.
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        // Gives the base class the same static lock that every Layout shares.
        return DATABASE_LOCK;
    }

}
