/*
 * Maps a requested path to an asset path under www/ when the path ends with a known Cordova script
 * name, and returns null otherwise. The first lookup fills a static list with cordova.js,
 * cordova_plugins.js and every "file": entry read from the asset www/cordova_plugins.js. Later
 * lookups reuse that list and do not read the asset again.
 */
package com.gt.gtint.free.webview;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Maps requests for Cordova JS files to their paths in the app assets.
 */
@Singleton
public class DpsPluginJSInterceptor
{
    /**
     * The list is static, so every instance shares it, and it is written only inside the first
     * initialize run.
     */
    private static List<String> _pluginJSList = new ArrayList<>();

    private static final Pattern _fileEntryPattern = Pattern.compile( "\"file\": " );
    /**
     * The matcher is reused through reset for each line and is used only inside the synchronized
     * initialize.
     */
    private static final Matcher _fileEntryMatcher = _fileEntryPattern.matcher( "" );

    /**
     * getAndSet marks the list as loaded before reading starts, so a failed read is never retried.
     * After a failure, only the two built-in names remain.
     */
    private static final AtomicBoolean _initialized = new AtomicBoolean( false );

    @Inject
    public DpsPluginJSInterceptor()
    {
    }

    public String getPluginJSAssetPath( String fullPath )
    {
        initialize();

        for( String plugin : _pluginJSList )
        {
            // The first suffix match wins. For example, a path ending in "cordova_plugins.js"
            // returns "www/cordova_plugins.js".
            if( fullPath.endsWith( plugin ) )
            {
                return "www/" + plugin;
            }
        }
        // Any request that matches no listed script gets null.
        return null;
    }

    private synchronized void initialize()
    {
        if( !_initialized.getAndSet( true ) )
        {
            InputStream inStream = null;
            try
            {
                _pluginJSList.add( "cordova.js" );
                _pluginJSList.add( "cordova_plugins.js" );
                inStream = MainApplication.getAppContext().getAssets().open( "www/cordova_plugins.js" );

                if( inStream != null )
                {
                    BufferedReader reader = new BufferedReader( new InputStreamReader( inStream, StandardCharsets.UTF_8 ) );
                    String line;
                    while( ( line = reader.readLine() ) != null )
                    {
                        _fileEntryMatcher.reset( line );

                        // The name must be followed by exactly a closing quote and one more
                        // character. For example, `"file": "plugins/a.js",` yields "plugins/a.js":
                        // end()+1 skips the opening quote, and length()-2 drops the closing quote
                        // and the comma.
                        if( _fileEntryMatcher.find() )
                        {
                            // Strip the quotes and trailing punctuation around the file name
                            String name = line.substring( _fileEntryMatcher.end() + 1, line.length() - 2 );
                            _pluginJSList.add( name );
                        }
                    }
                }
            }
            catch( IOException e )
            {
                // The error is only logged, and lookup continues with the names loaded so far.
                DpsLog.e( DpsLogCategory.PLUGIN, "cordova_plugins.js could not be read" );
            }
            finally
            {
                // The stream is closed on success and on failure, and a failure to close is logged
                // rather than thrown.
                if( inStream != null )
                {
                    try
                    {
                        inStream.close();
                    }
                    catch( IOException e )
                    {
                        DpsLog.e( DpsLogCategory.PLUGIN, e, "InputStream for cordova_pluins.js could not be closed" );
                    }
                }
            }
        }
    }
}
