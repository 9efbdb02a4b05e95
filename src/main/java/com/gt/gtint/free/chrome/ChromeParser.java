/*
 * Reads the whole JSON stream into a Jackson tree, closes the stream, then copies values into a
 * ChromeThemeDescriptor. Each "styles" entry goes through parseStyle, each "views" entry becomes a
 * map of strings, and four visibility strings are read from the root. Absent or JSON-null fields
 * become null instead of failing, and values that cannot be parsed are logged and dropped. Read
 * errors are thrown to the caller after the stream is closed.
 */
package com.gt.gtint.free.chrome;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;

/**
 * Parses the theme file (appTheme-manifest.json): colours given as "#RRGGBB"/"#AARRGGBB" strings or
 * numbers become Integers, opacities and font sizes become Floats.
 */
public class ChromeParser
{
    /**
     * One ObjectMapper serves every parse made by this instance.
     */
    private final ObjectMapper _mapper = new ObjectMapper();

    @Inject
    public ChromeParser() {}

    public ChromeThemeDescriptor parseThemeFile(InputStream inputStream) throws IOException
    {
        final JsonNode root;
        try
        {
            root = _mapper.readTree(inputStream);
        }
        finally
        {
            // The stream is closed even when parsing throws; the IOException still reaches the
            // caller.
            inputStream.close();
        }

        final ChromeThemeDescriptor theme = new ChromeThemeDescriptor();
        // A root that is missing or not an object returns an empty theme at once, so no
        // "defaultStyles" map is added.
        if (root == null || !root.isObject())
        {
            return theme;
        }

        final JsonNode styles = root.get("styles");
        if (styles != null && styles.isObject())
        {
            final Iterator<Map.Entry<String, JsonNode>> it = styles.fields();
            while (it.hasNext())
            {
                final Map.Entry<String, JsonNode> entry = it.next();
                // Each style is parsed alone, and no parent values are merged here, so isResolved
                // stays false.
                theme.styles.put(entry.getKey(), parseStyle(entry.getValue()));
            }
        }

        final JsonNode views = root.get("views");
        if (views != null && views.isObject())
        {
            final Iterator<Map.Entry<String, JsonNode>> it = views.fields();
            while (it.hasNext())
            {
                final Map.Entry<String, JsonNode> entry = it.next();
                final Map<String, String> map = new HashMap<>();
                // An entry that is not an object has no fields and yields an empty map.
                final Iterator<Map.Entry<String, JsonNode>> inner = entry.getValue().fields();
                while (inner.hasNext())
                {
                    final Map.Entry<String, JsonNode> value = inner.next();
                    // JSON null stays null. Numbers and booleans become their text, so 12 is
                    // stored as "12".
                    map.put(value.getKey(), value.getValue().isNull() ? null : value.getValue().asText());
                }
                theme.views.put(entry.getKey(), map);
            }
        }
        // "defaultStyles" always exists in a parsed object theme, so lookups by ChromeViewType key
        // find a map.
        if (!theme.views.containsKey("defaultStyles"))
        {
            theme.views.put("defaultStyles", new HashMap<String, String>());
        }

        theme.signInVisibility = text(root, "signInVisibility");
        theme.menuVisibility = text(root, "menuVisibility");
        theme.phoneHudVisibility = text(root, "phoneHudVisibility");
        theme.tabletHudVisibility = text(root, "tabletHudVisibility");
        return theme;
    }

    private ChromeStyleDescriptor parseStyle(JsonNode node)
    {
        final ChromeStyleDescriptor style = new ChromeStyleDescriptor();
        style.backgroundColor = color(node, "backgroundColor");
        style.primaryColor = color(node, "primaryColor");
        style.secondaryColor = color(node, "secondaryColor");
        style.fontColor = color(node, "fontColor");
        style.fontColorHighlighted = color(node, "fontColorHighlighted");
        style.hyperlinkFontColor = color(node, "hyperlinkFontColor");
        style.selectionColor = color(node, "selectionColor");

        style.backgroundOpacity = number(node, "backgroundOpacity");
        style.primaryOpacity = number(node, "primaryOpacity");
        style.secondaryOpacity = number(node, "secondaryOpacity");
        style.fontOpacityHighlighted = number(node, "fontOpacityHighlighted");
        style.hyperlinkFontOpacity = number(node, "hyperlinkFontOpacity");
        style.fontSize = number(node, "fontSize");

        style.fontFace = text(node, "fontFace");
        style.fontFaceHighlighted = text(node, "fontFaceHighlighted");
        style.hyperlinkFontFace = text(node, "hyperlinkFontFace");

        final Float barStyle = number(node, "barStyle");
        // barStyle is read as a number and truncated, so 2.7 becomes 2.
        style.barStyle = barStyle == null ? null : barStyle.intValue();
        return style;
    }

    private static String text(JsonNode node, String field)
    {
        final JsonNode value = node.get(field);
        // asText gives the text form of non-string values as well.
        return value == null || value.isNull() ? null : value.asText();
    }

    private static Float number(JsonNode node, String field)
    {
        final JsonNode value = node.get(field);
        if (value == null || value.isNull())
        {
            return null;
        }
        if (value.isNumber())
        {
            // Numbers are taken directly; strings are trimmed and parsed, so " 0.5 " gives 0.5.
            return (float) value.asDouble();
        }
        try
        {
            return Float.parseFloat(value.asText().trim());
        }
        catch (NumberFormatException e)
        {
            DpsLog.w(DpsLogCategory.CHROME_CUSTOMIZATION, "Ignoring theme value %s=%s", field, value.asText());
            return null;
        }
    }

    private static Integer color(JsonNode node, String field)
    {
        final JsonNode value = node.get(field);
        if (value == null || value.isNull())
        {
            return null;
        }
        if (value.isNumber())
        {
            // The value goes through long, so an 8-digit ARGB number above Integer.MAX_VALUE wraps
            // to its int bit pattern; for example, 4278190080 becomes -16777216.
            return (int) value.asLong();
        }
        String text = value.asText().trim();
        // Bare hex such as "FF0000" gets a "#" prefix before Color.parseColor, which accepts 6 or
        // 8 hex digits.
        if (!text.startsWith("#"))
        {
            text = "#" + text;
        }
        try
        {
            return Color.parseColor(text);
        }
        catch (IllegalArgumentException e)
        {
            DpsLog.w(DpsLogCategory.CHROME_CUSTOMIZATION, "Ignoring theme colour %s=%s", field, value.asText());
            return null;
        }
    }
}
