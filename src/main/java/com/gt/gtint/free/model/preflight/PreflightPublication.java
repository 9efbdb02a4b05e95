/*
 * Describes a publication available to an account; it is Serializable so that a list of them can
 * be stored in MasterAccount's serialized column. getEdsPublication lazily resolves a reference to
 * the full Publication, loading it from the database by "urn:" plus the id or, if that finds
 * nothing, creating it through the entity factory. refreshEdsPublication queues at most one update
 * at a time on the network executor; the update refreshes or checks the publication and fires the
 * logo signal when the logo href changes. Only id, title, name, href and permissions are
 * serialized, and init rebuilds everything else after construction or deserialization.
 */
package com.gt.gtint.free.model.preflight;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.operation.exceptions.OperationException;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.concurrent.NetworkExecutor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class PreflightPublication implements Serializable, Comparable<PreflightPublication>
{
    @Inject SettingsService _settingsService;
    /**
     * Static and set by static injection; init needs it before it can create the signal.
     */
    @Inject static SignalFactory _signalFactory;
    @Inject NetworkExecutor _netExecutor;
    @Inject EntityFactory _entityFactory;

    /**
     * Also written as a long at the start of the stream by writeObject and skipped by readObject.
     */
    private static final long serialVersionUID = 1L;

    private String _id;
    private String _title;
    private String _name;
    private String _href;
    private SignalFactory.SignalImpl<String> _logoHrefChanged = null;
    private ArrayList<String> _permissions = null;
    private AtomicBoolean _isRecent = new AtomicBoolean(false);
    private AtomicBoolean _hasLoadedEdsPublication = new AtomicBoolean(false);
    private AtomicBoolean _isEdsPublicationUpdating = new AtomicBoolean(false);
    private UnversionedReference<Publication> _edsPublication = null;
    private Runnable _updateEdsPublicationRunnable;

    public PreflightPublication(String id, String title, String name, String href, ArrayList<String> permissions)
    {
        _id = id;
        _title = title;
        _name = name;
        // With no href the default path is built from the id, for example "abc" gives
        // "/publication/abc".
        if (href!=null)
        {
            _href = href;
        }
        else
        {
            _href = "/publication/" + id;
        }
        _permissions = permissions;
        // init must come first because it injects _settingsService, which the next line uses. The
        // segment is appended only here, not in readObject, because the stored href already
        // contains it.
        init();
        _href += "?deviceSegment=" + _settingsService.getSegmentName();
    }

    private void init()
    {
        // Injects the three instance fields through the application graph.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _logoHrefChanged = _signalFactory.createSignal();
        // Needed after deserialization: field initializers do not run then, so without this these
        // flags would be null.
        _isRecent = new AtomicBoolean(false);
        _hasLoadedEdsPublication = new AtomicBoolean(false);
        _isEdsPublicationUpdating = new AtomicBoolean(false);
        _updateEdsPublicationRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Can trigger the lazy load or creation done in getEdsPublication.
                Publication currentPublication = getEdsPublication().getCurrent();

                Operation op;

                // A shell publication gets a full refresh; any other publication only checks for
                // an update.
                if (currentPublication.isShell())
                {
                    op = currentPublication.refresh();
                }
                else
                {
                    op = getEdsPublication().checkForUpdate();
                }

                try
                {
                    op.waitForCompletion();

                    if (op.getState()== OperationState.COMPLETED)
                    {
                        // Uses the same monitor as getEdsPublication, so the reference is not
                        // loaded while it is being updated.
                        synchronized(_hasLoadedEdsPublication)
                        {
                            getEdsPublication().update(false);
                            Publication newPublication = getEdsPublication().getCurrent();

                            // Objects.equals treats two null hrefs as equal and does not throw on
                            // a null.
                            if (!Objects.equals(currentPublication.getLogoHref(), newPublication.getLogoHref()))
                            {
                                _logoHrefChanged.dispatch(newPublication.getLogoHref());
                            }
                        }
                    }
                }
                catch (OperationException | InterruptedException ignore)
                {
                    // Failures are only logged; the finally block still resets the state.
                    DpsLog.d(DpsLogCategory.OPERATIONS, "Failed to update Publication");
                }
                finally
                {
                    // Clearing the flag lets the next refreshEdsPublication call queue a new
                    // update. isRecent becomes true even if the update failed.
                    _isEdsPublicationUpdating.set(false);
                    _isRecent.set(true);
                }
            }
        };
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Writes the version long first so that the stream layout matches what readObject reads.
        out.writeLong(serialVersionUID);
        out.writeObject(_id);
        out.writeObject(_title);
        out.writeObject(_name);
        out.writeObject(_href);
        out.writeObject(_permissions);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Reads and discards the version long without checking it.
        in.readLong();
        _id = (String) in.readObject();
        _title = (String) in.readObject();
        _name = (String) in.readObject();
        _href = (String) in.readObject();
        _permissions = (ArrayList<String>) in.readObject();
        // Restores the injected fields, the signal, the flags and the runnable, none of which are
        // serialized.
        init();
    }

    @Override
    public int compareTo(PreflightPublication another)
    {
        return _title.compareToIgnoreCase(another._title);
    }

    public String getId()
    {
        return _id;
    }

    public String getTitle()
    {
        return _title;
    }

    public String getLogoHref()
    {
        // Triggers the lazy load if it has not happened yet.
        return getEdsPublication().getCurrent().getLogoHref();
    }

    public ArrayList<String> getPermissions()
    {
        return _permissions;
    }

    public Signal<String> getLogoHrefChangedSignal()
    {
        return _logoHrefChanged;
    }

    public boolean isRecent()
    {
        return _isRecent.get();
    }

    public UnversionedReference<Publication> getEdsPublication()
    {
        synchronized (_hasLoadedEdsPublication)
        {
            // Runs the load once per instance. If the database query throws, the flag stays true
            // and the code below creates a new publication instead.
            if (_hasLoadedEdsPublication.compareAndSet(false, true))
            {
                // For example, id "abc" is looked up as "urn:abc".
                String projectId = "urn:" + _id;
                synchronized (UnversionedReference.DATABASE_LOCK)
                {
                    try
                    {
                        _edsPublication = UnversionedReference.getDao().queryForId(projectId);
                    } catch (SQLException e)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load unversioned Publication reference from database");
                    }
                }

                if (_edsPublication == null)
                {
                    // The new publication is saved in the background, and its reference is used
                    // right away.
                    Publication publication = _entityFactory.createPublication(_id, _href);
                    publication.backgroundPersist();
                    _edsPublication = publication.getPublication();
                }
            }
        }
        return _edsPublication;
    }

    public void refreshEdsPublication()
    {
        // Only the caller that flips the flag from false to true queues the runnable; the runnable
        // clears the flag when it finishes.
        if (_isEdsPublicationUpdating.compareAndSet(false, true))
        {
            _netExecutor.execute(_updateEdsPublicationRunnable);
        }
    }
}
