/*
 * Finds each {{name}} with a regex, lowercases the name, looks it up with one getter on the
 * content element and splices the result in; dates go through the locale's date format. A null
 * template gives null, and a null content blanks every token.
 */
package com.gt.gtint.free.browseview.utils;

import android.content.Context;

import com.gt.gtint.free.model.ContentElement;

import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the text fields of a card template: each {{token}} is replaced by the content element's
 * metadata of that name (title, shortTitle, abstract, shortAbstract, department, category, author,
 * importance, advertiser, name, version, published, modified, created). Dates are formatted for the
 * device's locale; unknown tokens and missing values give an empty string.
 */
public final class ReplacementTokenParser {
    /**
     * Names may hold only ASCII letters, with optional spaces inside the braces, so
     * "{{short_title}}" stays in the text as it is.
     */
    private static final Pattern TOKEN = Pattern.compile("\\{\\{\\s*([A-Za-z]+)\\s*\\}\\}");

    private ReplacementTokenParser() {
    }

    public static String parseTokenString(String template, ContentElement<?> content, Context context) {
        if (template == null) {
            return null;
        }
        Matcher matcher = TOKEN.matcher(template);
        // StringBuffer is used because Matcher.appendReplacement takes one here.
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // Lowercasing in Locale.ENGLISH matches the same way on every device locale; for
            // example, "{{ ShortTitle }}" becomes the key "shorttitle".
            String value = content == null ? null : valueOf(matcher.group(1).toLowerCase(Locale.ENGLISH), content, context);
            // quoteReplacement makes "$" and "\" in metadata appear literally instead of being
            // read as group references.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : ""));
        }
        // Copies the text after the last token, or the whole template when there is no token.
        matcher.appendTail(result);
        return result.toString();
    }

    private static String valueOf(String token, ContentElement<?> content, Context context) {
        switch (token) {
            case "title":
                return content.getTitle();
            case "shorttitle":
                return content.getShortTitle();
            case "abstract":
                return content.getAbstract();
            case "shortabstract":
                return content.getShortAbstract();
            case "department":
                return content.getDepartment();
            case "category":
                return content.getCategory();
            case "author":
                return content.getAuthor();
            case "importance":
                return content.getImportance();
            case "advertiser":
                return content.getAdvertiser();
            case "name":
                return content.getName();
            case "version":
                return content.getVersion();
            case "published":
                return formatDate(content.getPublished(), context);
            case "modified":
                return formatDate(content.getModified(), context);
            case "created":
                return formatDate(content.getCreated(), context);
            default:
                return null;
        }
    }

    private static String formatDate(Date date, Context context) {
        if (date == null) {
            return null;
        }
        // Without a Context, the Date's own toString text is used.
        return context != null ? android.text.format.DateFormat.getDateFormat(context).format(date) : date.toString();
    }
}
