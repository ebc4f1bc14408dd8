/* Stand-in for the host server: reads the legacy XML form of rights. */
package com.inet.permissions.url.legacy;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads legacy rights (the file <code>reportPermissions.xml</code> of a folder, the legacy home
 * folder setting) written as:
 *
 * <pre>
 * &lt;permissions&gt;
 *   &lt;pattern name="*"&gt;
 *     &lt;user name="alice" permission="6"/&gt;
 *     &lt;role name="Sales" permission="4"/&gt;
 *   &lt;/pattern&gt;
 * &lt;/permissions&gt;
 * </pre>
 */
public class OldPermissionXMLUtils
{
    private OldPermissionXMLUtils()
    {
    }

    /**
     * @param xml the legacy XML form
     * @return the rights
     * @throws IOException if the text is not the legacy form
     */
    public static OldPermissionUrlObject read( String xml ) throws IOException
    {
        if( xml == null )
        {
            throw new IOException( "No permission XML" );
        }
        Element root;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
            factory.setAttribute( XMLConstants.ACCESS_EXTERNAL_DTD, "" );
            DocumentBuilder builder = factory.newDocumentBuilder();
            root = builder.parse( new InputSource( new StringReader( xml ) ) ).getDocumentElement();
        }
        catch( ParserConfigurationException | SAXException e )
        {
            throw new IOException( e );
        }
        if( !"permissions".equals( root.getTagName() ) )
        {
            throw new IOException( "Not a permission XML: " + root.getTagName() );
        }
        OldPermissionUrlObject result = new OldPermissionUrlObject();
        for( Node p = root.getFirstChild(); p != null; p = p.getNextSibling() )
        {
            if( !(p instanceof Element) || !"pattern".equals( p.getNodeName() ) )
            {
                continue;
            }
            String pattern = ((Element)p).getAttribute( "name" );
            for( Node e = p.getFirstChild(); e != null; e = e.getNextSibling() )
            {
                if( e instanceof Element )
                {
                    Element entry = (Element)e;
                    int permission;
                    try
                    {
                        permission = Integer.parseInt( entry.getAttribute( "permission" ).trim() );
                    }
                    catch( NumberFormatException ex )
                    {
                        throw new IOException( "Bad permission: " + entry.getAttribute( "permission" ), ex );
                    }
                    if( "user".equals( entry.getTagName() ) )
                    {
                        result.addUser( pattern, entry.getAttribute( "name" ), permission );
                    }
                    else if( "role".equals( entry.getTagName() ) )
                    {
                        result.addRole( pattern, entry.getAttribute( "name" ), permission );
                    }
                }
            }
        }
        return result;
    }
}
