// Stand-in for the maker's PDF reader class com.adobe.reader.ARDocViewManager (the view state of one open document).
package com.adobe.reader;

/** The per-document view state of the reader engine; only passed around as a type. */
public class ARDocViewManager {
}
