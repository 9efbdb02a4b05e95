/*
 * Describes one drawer row as an immutable pair: an ItemType that picks the holder layout and
 * binding, and an optional extra that holds a CollectionElement, a logo href or the
 * AuthenticationModel.
 */
package com.gt.gtint.free.collectionview.drawer;

public class DrawerMenuItem
{
  public enum ItemType
  {
    BRANDING_IMAGE,
    COLLECTION_ELEMENT,
    SIGN_IN,
    SETTINGS,
    MY_PROJECTS,
    DIVIDER, TEST_ACTIVITY
  };

  public final ItemType type;
  public final Object extra;

  public DrawerMenuItem(ItemType type, Object extra)
  {
    this.type = type;
    this.extra = extra;
  }

  public DrawerMenuItem(ItemType type)
  {
    this.type = type;
    extra = null;
  }
}
