/*
 * A vertical drawer list whose RecyclerView is driven by a DrawerAdapter built from injected
 * services. The constructor fills the @Inject fields from the application graph. init must then
 * run, once the drawer_list child exists, to create the layout manager and adapter.
 * setCollectionContext, onLayout and getDrawerAdapter all read _list, so they rely on init having
 * run first.
 */
package com.gt.gtint.free.collectionview.drawer;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/** Used to view items in the drawer. */
public class DrawerView extends LinearLayout {
  @Inject SettingsService _settingsService;
  @Inject ThreadUtils _threadUtils;
  @Inject BackgroundExecutor _executor;
  @Inject SignalFactory _signalFactory;
  @Inject AuthenticationModel _authModel;
  @Inject ChromeCustomization _chromeCustiomization;

  private RecyclerView _list;
  private Context _context;
  private LinearLayoutManager _layoutManager;

  public DrawerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    _context = context;
    // Injection happens here, before init, so the services passed to the adapter in init are
    // already set.
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  public void init() {
    // This looks up a child view, so it only works once the view's children exist.
    _list = (RecyclerView) findViewById(R.id.drawer_list);

    _layoutManager = new LinearLayoutManager(getContext());
    _layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    _list.setLayoutManager(_layoutManager);

    // The adapter gets the services passed in rather than injecting itself, along with the
    // constructor's context.
    DrawerAdapter adapter =
        new DrawerAdapter(_context, _threadUtils, _signalFactory, _authModel, _settingsService,
            _executor, _chromeCustiomization);
    _list.setAdapter(adapter);
  }

  public void setCollectionContext(CollectionContext collectionContext) {
    DrawerAdapter drawerAdapter = (DrawerAdapter) _list.getAdapter();
    // A null adapter means none was set yet; this is logged as an unexpected state rather than
    // thrown.
    if (drawerAdapter != null) {
      drawerAdapter.setCollectionContext(collectionContext);
    } else {
      DpsLog.wtf(DpsLogCategory.DRAWER,
          "DrawerView.setCollectionContext called before drawerView was initialized.");
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Scroll to the selected item if it is not completely visible.
    if (getDrawerAdapter() != null) {
      int selectedIndex = getDrawerAdapter().getSelectedIndex();
      // -1 means nothing is selected. Example: with items 3 to 7 fully visible, a selected index
      // of 9 is past the last and scrolls to 9, while 5 leaves the list as is.
      if (selectedIndex != -1) {
        if (selectedIndex < _layoutManager.findFirstCompletelyVisibleItemPosition()
            || selectedIndex > _layoutManager.findLastCompletelyVisibleItemPosition()) {
          _layoutManager.scrollToPosition(selectedIndex);
        }
      }
    }
  }

  public DrawerAdapter getDrawerAdapter() {
    return (DrawerAdapter) _list.getAdapter();
  }
}
