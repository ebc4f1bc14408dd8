/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers PROPFIND (RFC 4918, 9.1) with a multistatus of the live properties displayname,
 * resourcetype, creationdate, getlastmodified, getcontentlength, getcontenttype, getetag,
 * lockdiscovery and supportedlock: all of them for allprop or an empty body, else the ones asked for
 * (200) and the unknown ones (404).
 */
public class PropFindHandler
{
    /**
     * @param manager the engine the handler belongs to; the handler needs nothing of it
     */
    public PropFindHandler( HttpManager manager )
    {
    }

    /**
     * Answers a PROPFIND on an existing resource.
     * @param request the request
     * @param response the response
     * @param resource the resource at the request path
     * @throws IOException if reading or writing fails
     */
    public void process( Request request, Response response, Resource resource ) throws IOException
    {
        Document body = HttpManager.parseXml( request, response );
        if( body == null )
        {
            return;
        }
        List<Node> asked = null;
        Element prop = body.getDocumentElement() == null ? null : HttpManager.first( body.getDocumentElement(), "prop" );
        if( prop != null )
        {
            asked = new ArrayList<>();
            for( Node node = prop.getFirstChild(); node != null; node = node.getNextSibling() )
            {
                if( node.getNodeType() == Node.ELEMENT_NODE )
                {
                    asked.add( node );
                }
            }
        }
        String href = request.getAbsolutePath();
        StringBuilder xml = new StringBuilder( "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">" );
        appendResponses( xml, href, resource, asked, getDepth( request ) );
        HttpManager.sendXml( response, 207, xml.append( "</D:multistatus>" ) );
    }

    /**
     * @param request the request
     * @return the Depth header: 0, 1, or {@link Integer#MAX_VALUE} for "infinity" and no header
     */
    protected int getDepth( Request request )
    {
        String depth = request.getHeader( "Depth" );
        return "0".equals( depth ) ? 0 : "1".equals( depth ) ? 1 : Integer.MAX_VALUE;
    }

    private void appendResponses( StringBuilder xml, String href, Resource resource, List<Node> asked, int depth )
    {
        boolean collection = resource instanceof CollectionResource;
        if( collection && !href.endsWith( "/" ) )
        {
            href += "/";
        }
        Map<String, String> values = properties( resource, collection, href );
        xml.append( "<D:response><D:href>" ).append( HttpManager.escape( href ) ).append( "</D:href>" );
        if( asked == null )
        {
            appendPropstat( xml, values.values(), "200 OK" );
        }
        else
        {
            List<String> found = new ArrayList<>();
            List<String> missing = new ArrayList<>();
            for( Node node : asked )
            {
                String value = HttpManager.DAV_NS.equals( node.getNamespaceURI() ) ? values.get( node.getLocalName() ) : null;
                if( value != null )
                {
                    found.add( value );
                }
                else if( HttpManager.DAV_NS.equals( node.getNamespaceURI() ) )
                {
                    missing.add( "<D:" + node.getLocalName() + "/>" );
                }
                else
                {
                    missing.add( "<X:" + node.getLocalName() + " xmlns:X=\"" + HttpManager.escape( String.valueOf( node.getNamespaceURI() ) ) + "\"/>" );
                }
            }
            appendPropstat( xml, found, "200 OK" );
            appendPropstat( xml, missing, "404 Not Found" );
        }
        xml.append( "</D:response>" );
        if( collection && depth > 0 )
        {
            for( Resource child : ((CollectionResource)resource).getChildren() )
            {
                appendResponses( xml, href + HttpManager.encodeSegment( child.getName() ), child, asked, depth - 1 );
            }
        }
    }

    private static void appendPropstat( StringBuilder xml, Iterable<String> props, String status )
    {
        if( props.iterator().hasNext() )
        {
            xml.append( "<D:propstat><D:prop>" );
            props.forEach( xml::append );
            xml.append( "</D:prop><D:status>HTTP/1.1 " ).append( status ).append( "</D:status></D:propstat>" );
        }
    }

    /**
     * @return the known properties of the resource by local name, each as its XML element
     */
    private static Map<String, String> properties( Resource resource, boolean collection, String href )
    {
        Map<String, String> values = new LinkedHashMap<>();
        put( values, "displayname", HttpManager.escape( String.valueOf( resource.getName() ) ) );
        put( values, "resourcetype", collection ? "<D:collection/>" : "" );
        if( resource instanceof PropFindableResource && ((PropFindableResource)resource).getCreateDate() != null )
        {
            put( values, "creationdate", DateTimeFormatter.ISO_INSTANT.format( ((PropFindableResource)resource).getCreateDate().toInstant() ) );
        }
        if( resource.getModifiedDate() != null )
        {
            put( values, "getlastmodified", httpDate( resource.getModifiedDate() ) );
        }
        if( resource instanceof GetableResource )
        {
            GetableResource getable = (GetableResource)resource;
            if( getable.getContentLength() != null )
            {
                put( values, "getcontentlength", getable.getContentLength().toString() );
            }
            String contentType = getable.getContentType( null );
            if( contentType != null )
            {
                put( values, "getcontenttype", HttpManager.escape( contentType ) );
            }
        }
        if( resource.getUniqueId() != null )
        {
            put( values, "getetag", HttpManager.escape( "\"" + resource.getUniqueId() + "\"" ) );
        }
        if( resource instanceof LockableResource )
        {
            StringBuilder lock = new StringBuilder();
            LockToken token = ((LockableResource)resource).getCurrentLock();
            if( token != null && !token.isExpired() )
            {
                HttpManager.appendActiveLock( lock, token, href );
            }
            put( values, "lockdiscovery", lock.toString() );
            put( values, "supportedlock", "<D:lockentry><D:lockscope><D:exclusive/></D:lockscope><D:locktype><D:write/></D:locktype></D:lockentry>" );
        }
        return values;
    }

    private static void put( Map<String, String> values, String name, String value )
    {
        values.put( name, value.isEmpty() ? "<D:" + name + "/>" : "<D:" + name + ">" + value + "</D:" + name + ">" );
    }

    /**
     * @param date a time
     * @return the time as HTTP date (RFC 1123)
     */
    static String httpDate( Date date )
    {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format( date.toInstant().atZone( ZoneOffset.UTC ) );
    }
}
