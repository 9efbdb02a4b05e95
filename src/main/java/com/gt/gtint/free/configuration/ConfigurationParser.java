/*
 * Reads the XML reply for the viewer role into a flat map from endpoint names to their text.
 * parseViewerRoles expects a root result element, skips apis and any unknown tag, and hands each
 * endpoints element to parseEndpoints, which records each child element's name and text.
 * Pull-parser errors are rethrown as IOException, so callers handle one exception type.
 */
package com.gt.gtint.free.configuration;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class ConfigurationParser extends BaseXmlParser
{
  @Inject public ConfigurationParser() {}

  public Map<String, String> parseViewerRoles(InputStream in) throws IOException
  {
    final Map<String, String> endpoints = new HashMap<>();

    try {
      XmlPullParser parser = createParser(in);
      parser.nextTag();
      parser.require(XmlPullParser.START_TAG, null, "result");

      // The loop stops at the first END_TAG at this level, which is the closing result tag,
      // because nested elements are consumed by skipTag or parseEndpoints.
      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() == XmlPullParser.START_TAG) {

          final String tagName = parser.getName();
          if (tagName.equals("apis")) {
            skipTag(parser);
          }
          else if (tagName.equals("endpoints")) {
            // Several endpoints blocks are merged into one map, and a later name overwrites an
            // earlier one.
            endpoints.putAll(parseEndpoints(parser));
          }
          else {
            DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing viewer roles.", tagName);
            skipTag(parser);
          }
        }
      }
      return endpoints;
    } catch (XmlPullParserException e) {
      throw new IOException(e);
    }
  }

  private Map<String, String> parseEndpoints(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    Map<String, String> endpoints = new HashMap<>();

    parser.require(XmlPullParser.START_TAG, null, "endpoints");
    while (parser.next() != XmlPullParser.END_TAG) {
      if (parser.getEventType() == XmlPullParser.START_TAG) {
        // If a child name repeats, the last text read for it is kept.
        endpoints.put(parser.getName(), readXmlTextNoFail(parser));
      }
    }
    return endpoints;
  }
}
