/*
 * Builds the XML credentials body for the sign-in request and reads the sign-in reply into a
 * DirectEntitlementResponse. The reply is read with the pull parser from
 * BaseXmlParser.createParser, and only the result and authToken start tags are read. Any other tag
 * is handed to skipTag.
 */
package com.gt.gtint.free.entitlement;

import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;
import com.gt.gtint.free.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class DirectEntitlementParser extends BaseXmlParser
{   
    @Inject
    DirectEntitlementParser()
    {
        super();
    }
    
    public String createCredentialsPayload(String username, String password)
    {
        Escaper xmlEscaper = XmlEscapers.xmlContentEscaper();
        // A null username or password becomes empty text, so the payload still holds both
        // elements.
        if (username == null)
        {
            username = ""; 
        }
        if (password == null)
        {
            password = ""; 
        }
        // Escaping stops characters such as < or & in a password from breaking the XML, for
        // example a&b becomes a&amp;b.
        username = xmlEscaper.escape(username);
        password = xmlEscaper.escape(password);
        // A null Locale applies no localization, which makes no difference here because only %s is
        // used.
        return String.format((Locale) null, "<credentials><emailAddress>%s</emailAddress><password>%s</password></credentials>", username, password);
    }
    
    
    public DirectEntitlementResponse parseSignInResponse(InputStream xmlStream) throws IOException
    {
        DirectEntitlementResponse response = new DirectEntitlementResponse();
        // A null stream returns the defaults: httpResponseCode -1 with a null token and a null
        // errorCode.
        if (xmlStream != null)
        {
             try {             
                XmlPullParser xpp = createParser(xmlStream);            
                while (xpp.next() != XmlPullParser.END_TAG)
                {               
                    // Only start tags are handled here, so text and other events are passed over.
                    if (xpp.getEventType() == XmlPullParser.START_TAG)
                    {
                        String tagName = xpp.getName();                
                        if (tagName.equals("result"))
                        {
                            // Integer.parseInt throws NumberFormatException when the attribute is
                            // missing or not numeric, and that exception is not wrapped in
                            // IOException.
                            response.httpResponseCode = Integer.parseInt(xpp.getAttributeValue(null, "httpResponseCode"));
                            response.errorCode = xpp.getAttributeValue(null, "errorCode");
                        }
                        else if (tagName.equals("authToken"))
                        {
                            response.token = readXmlTextNoFail(xpp);
                        }
                        else
                        {
                            skipTag(xpp);
                        }                                          
                    }
                }
            } 
            catch (XmlPullParserException e) 
            { 
                // Parser errors are rethrown as IOException, so callers deal with a single checked
                // exception type.
                throw new IOException(e);
            }     
        }
        return response;
    }   
}
