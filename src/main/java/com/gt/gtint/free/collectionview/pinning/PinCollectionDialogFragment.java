/*
 * Builds a yes/no confirmation for a collection's pinned content, picking the message and button
 * actions from the collection's pin state and from the state of its pin operation. showDialog
 * stores only the collection element id and collection id. onAttach injects the services, and
 * onCreateDialog reloads both objects and then picks one of four cases. In a resume case, yes
 * repins and no unpins; in the other cases, yes unpins and no only closes. Unpinning always runs
 * on the background executor, while repinning is called directly from the click handler.
 */
package com.gt.gtint.free.collectionview.pinning;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.ViewerExceptionCode;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.operation.exceptions.DistributionException;
import com.gt.gtint.free.operation.pinning.PinCollectionOperationList;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * Shows confirm to unpin/cancel repin dialog based on the collection being pinned or not:
 * - if pinned, shows message to delete the collection
 * - if not pinned, shows message to cancel repin operation (asks confirming)
 */
public class PinCollectionDialogFragment extends DialogFragment {

    /**
     * Injected in onAttach, so null until then.
     */
    @Inject
    PinManager _pinManager;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    CollectionEvents _collectionEvents;

    @Inject
    DatabaseUtils _databaseUtils;

    /**
     * Both are reloaded in onCreateDialog from the argument ids; _collectionElement is passed to
     * pinCollection when resuming.
     */
    private CollectionElement _collectionElement = null;
    private FilteredCollection _collection = null;

    /**
     * Requires non-null collectionElement and collection; the tag check plus
     * executePendingTransactions keeps a quick second call from adding another dialog.
     */
    public static void showDialog(final Activity activity, final CollectionElement collectionElement, final FilteredCollection collection) {
        FragmentManager fm = activity == null ? null : activity.getFragmentManager();

        if (fm != null) {
            Fragment prev = fm.findFragmentByTag("PinCollectionDialog");
            if (prev == null) {
                PinCollectionDialogFragment df = new PinCollectionDialogFragment();
                Bundle args = new Bundle();

                args.putInt("collectionElementId", collectionElement.getId());
                args.putString("collectionId", collection.getId());

                df.setArguments(args);
                df.show(fm, "PinCollectionDialog");
                fm.executePendingTransactions();
            }
        }
    }

    /**
     * Injection must come before onCreateDialog, which reads _databaseUtils and later the other
     * services.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainApplication) activity.getApplicationContext()).getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
        }

        // -1 is the default for a missing key, so an element id of -1 is treated as absent and
        // throws.
        Integer collectionElementId = args.getInt("collectionElementId", -1);
        if (collectionElementId == -1) {
            throw new IllegalStateException("Bundle should contain a CollectionElement Id");
        }

        // The query runs while holding CollectionElement.DATABASE_LOCK; on SQLException
        // _collectionElement keeps its previous value, null on first creation, and the dialog is
        // still built.
        synchronized (CollectionElement.DATABASE_LOCK) {
            try {
                _collectionElement = (CollectionElement) CollectionElement.getDao().queryForId(collectionElementId);
            } catch (SQLException e) {
            }
        }

        String collectionId = args.getString("collectionId");
        if (collectionId == null) {
            throw new IllegalStateException("Bundle should contain a Collection Id");
        }

        // The result is dereferenced at once, so a collection must exist for this id.
        _collection = _databaseUtils.getFilteredCollection(collectionId);

        AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());

        String message;
        int positiveBtnCaptionResourceId;
        int negativeBtnCaptionResourceId;
        // Set in every branch: true means yes repins and no unpins; false means yes unpins and no
        // just closes.
        Boolean resumeDownload;

        // PINNED is checked before PINNED_WITH_ERROR; only when neither is set is the pin
        // operation consulted.
        if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
            // collection pinned: ask for unpinning
            resumeDownload = false;

            // The title is inserted into the localized template with String.format.
            message = String.format(getResources().getString(R.string.unpin_pinned_collection), _collection.getTitle());

            positiveBtnCaptionResourceId = R.string.yes;
            negativeBtnCaptionResourceId = R.string.no;
        } else if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
            // collection partially pinned, re-pin failed: ask resuming or cancel

            resumeDownload = true;

            message = getResources().getString(R.string.repin_failed_collection_content_not_found);

            positiveBtnCaptionResourceId = R.string.yes; // repin
            negativeBtnCaptionResourceId = R.string.no; // cancel
        } else {
            // collection still being pinned or its pin operation failed
            PinCollectionOperationList pinOperation = _pinManager.getPinOperation(_collection);
            // A failed operation is offered for repinning; a missing operation, or one in any
            // other state, is treated as in progress and offered for deletion.
            if (pinOperation != null && OperationState.FAILED == pinOperation.getState()) {

                Throwable throwable = pinOperation.getThrowable();
                // Only a DistributionException with NETWORK_UNAVAILABLE gives the no-internet
                // text; any other throwable, or null, gives the content-not-found text.
                if (throwable instanceof DistributionException && ((DistributionException) throwable).getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                    message = getResources().getString(R.string.repin_failed_collection_no_internet);
                } else {
                    message = getResources().getString(R.string.repin_failed_collection_content_not_found);
                }
                DpsLog.d(DpsLogCategory.PINNING, "Pin dialog showing message %s due to throwable %s and error code %s", message, throwable, (throwable instanceof DistributionException ? ((DistributionException) throwable).getErrorCode() : null));

                resumeDownload = true;

                positiveBtnCaptionResourceId = R.string.yes; // repin
                negativeBtnCaptionResourceId = R.string.no; // cancel
            } else {
                resumeDownload = false;

                message = getResources().getString(R.string.unpin_inprogress_collection);

                positiveBtnCaptionResourceId = R.string.yes; // delete
                negativeBtnCaptionResourceId = R.string.no; // cancel
            }
        }

        // Parsed as HTML so markup in the string resources is rendered.
        adBuilder.setMessage(Html.fromHtml(message));
        adBuilder.setPositiveButton(positiveBtnCaptionResourceId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Repinning is called directly here, while unpinning is posted to the background
                // executor.
                if (resumeDownload) {
                    _pinManager.pinCollection(_collectionElement, _collection, false);
                } else {
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The pin state is checked when the runnable runs, so the cancellation
                            // event is tracked only if the download is still in progress at that
                            // moment.
                            if (_collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT)) {
                                _collectionEvents.trackDownloadTerminatedByUserCancellation(_collection);
                            }

                            _pinManager.unpinCollection(_collection);
                        }
                    });
                }
                // closing dialog
                dialog.dismiss();
            }
        });
        adBuilder.setNegativeButton(negativeBtnCaptionResourceId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // In the non-resume cases this button only closes the dialog.
                if (resumeDownload) {
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            _pinManager.unpinCollection(_collection);
                        }
                    });
                }
                // closing dialog
                dialog.dismiss();
            }
        });

        AlertDialog ad = adBuilder.create();
        // The dialog is shown before looking up android.R.id.message, because its views exist only
        // after show; the message text is then centered.
        ad.show();
        TextView messageView = (TextView) ad.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        return ad;
    }

}
