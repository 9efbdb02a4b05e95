/*
 * Holds one drawer row's view, writes the row text for its DrawerMenuItem, and routes clicks to
 * the CollectionActivity. The highlight comes from the Selector that the adapter shares with all
 * holders. Only the DrawerMenuItemView constructor keeps a view whose colors select and deselect
 * change; for dividers and the brand image those calls just flip the flag. Both constructors
 * inject the holder from the application graph.
 */
package com.gt.gtint.free.collectionview.drawer;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.chrome.DrawerMenuItemView;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.joins.CollectionElement;

// Provide a reference to the views for each data item
// Complex data items may need more than one view per item, and
// you provide access to all the views for a data item in a view holder
public class DrawerItemHolder extends RecyclerView.ViewHolder
{
  private Selector<CollectionElement> _selector;
  /**
   * Tracks the last applied state so colors change only on a transition. It starts false, so a new
   * row's first deselect leaves the inflated colors untouched.
   */
  private boolean _isSelected = false;
  private CollectionActivity _activity;
  private Runnable _navTo;
  private DrawerMenuItem _menuItem;
  private DrawerMenuItemView _itemView;

  public DrawerItemHolder(View v, Selector<CollectionElement> selector, CollectionActivity activity) {
    super(v);
    _selector = selector;
    _activity = activity;
    _itemView = null;
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  public DrawerItemHolder(DrawerMenuItemView v, Selector<CollectionElement> selector, CollectionActivity activity) {
    super(v);
    _selector = selector;
    _activity = activity;
    _itemView = v;
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  public void bindMenuItem(DrawerMenuItem menuItem) {
    _menuItem = menuItem;

    // Navigation is posted to the view rather than run directly in the click handler
    _navTo = new Runnable()
    {
      @Override
      public void run()
      {
        // Reads the _menuItem field when it runs, so a click still queued when the holder is
        // rebound navigates to the newly bound item.
        _activity.onDrawerItemSelected(_menuItem);
      }
    };
    itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        itemView.post(_navTo);
      }
    });

    // Every branch that sets text casts itemView to TextView, so those rows depend on the view
    // created for type 0.
    switch (menuItem.type) {
      case COLLECTION_ELEMENT:
        CollectionElement element = (CollectionElement) menuItem.extra;
        if (element != null) {
          ContentElement content = element.getContentElement();

          ((TextView) itemView).setText(getContentElementText(content));
          // The selector is consulted on each bind because holders are reused across positions.
          if(_selector.isSelected(element)) select();
          else deselect();

        }
        break;
      case SIGN_IN:
        AuthenticationModel authModel = (AuthenticationModel) menuItem.extra;
        if (authModel.isSignedIn()) {
          ((TextView) itemView).setText(itemView.getResources().getText(R.string.menu_sign_out));
        } else {
          ((TextView) itemView).setText(itemView.getResources().getText(R.string.menu_sign_in));
        }
        deselect();
        break;
      case SETTINGS:
        ((TextView) itemView).setText(itemView.getResources().getText(R.string.menu_settings));
        deselect();
        break;
      case TEST_ACTIVITY:
        ((TextView) itemView).setText("Test Activity");
        deselect();
        break;
      case MY_PROJECTS:
        deselect();
        break;
      // Divider and branding rows land here. The clickable flag is cleared after
      // setOnClickListener has made the view clickable.
      default:
        itemView.setClickable(false);
        break;
    }
  }

  /**
   * Prefers a non-empty short title, then a non-empty title, then a fallback string for articles
   * or collections, and otherwise returns an empty string.
   */
  private String getContentElementText(ContentElement content)
  {
    String text = "";
    if (content.getShortTitle() != null && !content.getShortTitle().isEmpty()) {
      text = content.getShortTitle();
    } else if (content.getTitle() != null && !content.getTitle().isEmpty()) {
      text = content.getTitle();
    } else if (content instanceof Article) {
      text = itemView.getResources().getText(R.string.menu_article_fallback).toString();
    } else if (content instanceof Collection) {
      text = itemView.getResources().getText(R.string.menu_collection_fallback).toString();
    }
    return text;
  }

  /**
   * Applies the selected background as the default color, and only when the row was not already
   * selected.
   */
  public void select() {
    if (!_isSelected) {
      _isSelected = true;
      if (_itemView != null) {
        _itemView.setSelectedWithDefault(ContextCompat.getColor(itemView.getContext(), R.color.menu_selected_item_background));
      }
    }
  }

  /**
   * Restores the menu background as the default color, and only when the row was selected.
   */
  public void deselect() {
    if (_isSelected) {
      _isSelected = false;
      if (_itemView != null) {
        _itemView.setDeselectedWithDefault(ContextCompat.getColor(itemView.getContext(), R.color.menu_background));
      }
    }
  }
}
