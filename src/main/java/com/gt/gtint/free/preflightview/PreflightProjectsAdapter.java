/*
 * Shows a mixed list of preflight entries in a RecyclerView: master-account headers, publication
 * cards and two kinds of error rows. getItemViewType maps each list object's class to a type from
 * 0 to 3. onCreateViewHolder uses that type to inflate the matching layout, and onBindViewHolder
 * uses it to cast both the holder and the item. A tapped publication card stores the publication
 * and the current orientation, then opens the collection screen. Cards reload their logo when the
 * publication's logo-href signal fires.
 */
package com.gt.gtint.free.preflightview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.preflight.MasterAccount;
import com.gt.gtint.free.model.preflight.PreflightPublication;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * An Adapter for the projects list
 */
public class PreflightProjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    // region Member Variables

    @Inject
    PreferencesService _preferencesService;
    @Inject
    SettingsService _settingsService;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    DeviceUtils _deviceUtils;

    /**
     * This activity starts the collection screen and is Glide's lifecycle owner, which is why
     * loadLogo checks whether it has been destroyed.
     */
    private Activity _context;
    /**
     * The list is kept by reference, so its order and contents drive every position lookup in this
     * adapter.
     */
    private List<Object> _items;
    // endregion Member Variables

    // region Public Methods
    public PreflightProjectsAdapter(Activity context, List<Object> items) {
        this._context = context;
        this._items = items;
        // Fills the four @Inject fields here, before any bind, because the click listener and logo
        // loading both read them.
        MainApplication.getApplication().getApplicationGraph().inject(this);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // These numbers must match getItemViewType. Types 2 and 3 share one error layout and
        // differ only in the text set at bind time. An unknown type is logged and yields a null
        // holder.
        switch (viewType) {
            case 0:
                holder = new AccountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_project_header, parent, false));
                break;
            case 1:
                holder = new PublicationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_project_card, parent, false));
                break;
            case 2:
            case 3:
                holder = new ErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_project_error, parent, false));
                break;
            default:
                holder = null;
                DpsLog.e(DpsLogCategory.PREFLIGHT, "Unknown view type for recycler view");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Object o = _items.get(position);
        // The type is recomputed from the same position, so the holder class and the item class
        // chosen here match what onCreateViewHolder built.
        switch (getItemViewType(position)) {
            case 0:
                AccountViewHolder accountHolder = (AccountViewHolder)holder;
                MasterAccount account = (MasterAccount)o;
                accountHolder.accountView.setText(account.getTitle());
                break;
            case 1:
                PublicationViewHolder publicationHolder = (PublicationViewHolder) holder;
                final PreflightPublication publication = (PreflightPublication) o;
                publicationHolder.nameView.setText(publication.getTitle());
                // Each bind replaces the previous listener, so a recycled card always opens the
                // publication it currently shows.
                publicationHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The publication is set globally and its id and orientation are saved to
                        // preferences before navigating; the orientation is read again for the
                        // navigation call.
                        MainApplication.setPublication(publication.getEdsPublication());
                        _preferencesService.setString("PreflightOrientation", _deviceUtils.getCurrentOrientation().toString());
                        _preferencesService.setString("PreflightPublication", publication.getId());
                        PreflightNavigator.goToCollectionActivity(_context, publication.getId(), _deviceUtils.getCurrentOrientation().toString());
                    }
                });
                // setPublication moves the logo signal subscription from whatever publication this
                // holder showed before to this one.
                publicationHolder.setPublication(publication);
                // A publication not flagged as recent is refreshed on every bind; any resulting
                // logo-href change reaches the card through the signal handler.
                if(!publication.isRecent())
                {
                    publication.refreshEdsPublication();
                }
                break;
            case 2:
                ErrorViewHolder accountErrorHolder = (ErrorViewHolder)holder;
                accountErrorHolder.descriptionView.setText(R.string.preflight_error_no_accounts);
                break;
            case 3:
                ErrorViewHolder projectErrorHolder = (ErrorViewHolder)holder;
                projectErrorHolder.descriptionView.setText(R.string.preflight_error_no_projects);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object o = _items.get(position);
        // Starts at 0, so an object matching none of the checks is logged and still reported as an
        // account header.
        int type = 0;
        if (o instanceof MasterAccount) {
            type = 0;
        } else if (o instanceof PreflightPublication) {
            type = 1;
        } else if (o instanceof NoAccountsError) {
            type = 2;
        } else if (o instanceof NoProjectsError) {
            type = 3;
        } else {
            DpsLog.e(DpsLogCategory.PREFLIGHT, "Unknown object in recycler view");
        }
        return type;
    }

    /**
     * These marker types carry no data; their presence in the list selects error rows of type 2
     * and type 3.
     */
    static class NoAccountsError {}
    static class NoProjectsError {}
    // endregion Public Methods

    // region Private Classes

    private static class AccountViewHolder extends RecyclerView.ViewHolder {
        public TextView accountView;

        public AccountViewHolder(View view) {
            super(view);
            this.accountView = (TextView) view.findViewById(R.id.account_name);
        }

    }

    /**
     * Not static, so it can reach the adapter's injected services and its activity.
     */
    private class PublicationViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView logoView;
        /**
         * The publication currently bound to this card. Both the logo handler and loadLogo
         * dereference it, so setPublication must run first.
         */
        private PreflightPublication _publication;

        public PublicationViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.project_name);
            this.logoView = (ImageView) view.findViewById(R.id.project_logo);
        }

        private void setPublication(final PreflightPublication value) {
            // Unsubscribing from the old publication first stops a recycled holder from reacting
            // to logo changes for an item it no longer shows.
            if (_publication != null) {
                _publication.getLogoHrefChangedSignal().remove(_logoChangedHandler);
            }

            _publication = value;
            _publication.getLogoHrefChangedSignal().add(_logoChangedHandler);

            // The placeholder appears while Glide fetches the logo. When there is no href,
            // Glide.clear cancels any load still pending on this recycled view.
            logoView.setImageResource(R.drawable.preflight_placeholder);

            if (_publication.getLogoHref() != null) {
                loadLogo();
            }
            else {
                Glide.clear(logoView);
            }
        }

        /**
         * Null hrefs are ignored. The bound publication is captured before posting to the UI
         * thread, and the logo loads only if the holder still shows that same publication when the
         * runnable runs. This keeps a card recycled in between from loading another item's logo.
         */
        private Signal.Handler<String> _logoChangedHandler = new Signal.Handler<String>() {
            @Override
            public void onDispatch(String data) {
                if (data != null) {
                    final PreflightPublication publicationAtRequestTime = _publication;
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        if (_publication == publicationAtRequestTime) {
                        	loadLogo();
                        }
                        }
                    });
                }
            }
        };

        private void loadLogo() 
        {
			// Glide.with rejects a destroyed activity, so no load is started once the activity has
			// gone.
			if (!_context.isDestroyed()) {
	            // The settings service turns the href into a delivery URL.
	            // DiskCacheStrategy.SOURCE caches the original downloaded image rather than
	            // resized copies.
	            Glide.with(_context)
	            		.load(_settingsService.createDeliveryUrlOnUiThread(_publication.getLogoHref()))
	            		.fitCenter()
	            		.animate(R.anim.abc_fade_in)
	            		.placeholder(R.drawable.preflight_placeholder)
	                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
	            		.into(logoView);
			}
        }
    }

    private static class ErrorViewHolder extends RecyclerView.ViewHolder {
        public TextView descriptionView;

        public ErrorViewHolder(View view) {
            super(view);
            this.descriptionView = (TextView) view.findViewById(R.id.error_description);
            // LinkMovementMethod makes any links in the error text tappable.
            this.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    // endregion Private Classes
}
