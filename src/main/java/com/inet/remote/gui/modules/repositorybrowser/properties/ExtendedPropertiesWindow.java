package com.inet.remote.gui.modules.repositorybrowser.properties;

import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserState;
import com.inet.remote.gui.modules.repositorybrowser.objects.DateFormatter;
import com.inet.repository.CCResource;
import com.inet.repository.RepositoryResourceParser;
import com.inet.repository.RepositorySearchEngine;

import echopointng.LabelEx;

import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.TextArea;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.text.TextComponent;

/**
 * This class shows a window with additional information about the selected file,
 * as read out by the registered resource parsers.
 */
public class ExtendedPropertiesWindow {

    /**
     * Creates a new instance that loads the properties of the given file and shows them in
     * a modal dialog
     *
     * @param msg The msg localization
     * @param selection The selection where the current resource holds the report file for which the properties window
     *                  is shown
     */
    public ExtendedPropertiesWindow( Msg msg, RepositoryBrowserState selection ) {

        // The default size is 500 x 530; it is reduced to a height of 150 when only the "no valid
        // report" message is shown.
        WindowPane window = new WindowPane( msg.getMsg( "gui.label.extendedproperties.title" ), new Extent( 500 ),
                new Extent( 530 ) );
        window.setModal( true );
        window.setResizable( true );
        window.setDefaultCloseOperation( WindowPane.DISPOSE_ON_CLOSE );
        window.setInsets( new Insets( 10 ) );

        Grid grid = new Grid( 1 );
        grid.setInsets( new Insets( 5 ) );
        grid.setWidth( new Extent( 100, Extent.PERCENT ) );
        grid.setHeight( new Extent( 100, Extent.PERCENT ) );

        HashMap<String, String> map;
        CCResource resource = selection.getCurrentResource();
        try {
            // A missing file is handled like a missing resource: resource is set to null so the
            // branch below shows the "no valid report" message.
            map = resource != null ? readProperties(resource) : null;
        } catch( FileNotFoundException e ) {
            resource = null;
            map = null;
        }
        // An empty map means no registered parser returned anything for this file, which is
        // treated the same as no resource.
        if( resource == null || map == null || map.size() == 0 ) {

            LabelEx info = new LabelEx( msg.getMsg( "gui.label.extendedproperties.novalidreport" ) );
            info.setIntepretNewlines( true );
            grid.add( info );
            window.setHeight( new Extent( 150 ) );

        } else {

            LabelEx info = new LabelEx( msg.getMsg( "gui.label.extendedproperties.subtitle" ) );
            info.setIntepretNewlines( true );
            info.setLineWrap( true );
            grid.add( info );

            Grid propertiesGrid = new Grid( 2 );
            propertiesGrid.setInsets( new Insets( 5 ) );
            propertiesGrid.setWidth( new Extent( 99, Extent.PERCENT ) );
            propertiesGrid.setHeight( new Extent( 99, Extent.PERCENT ) );
            propertiesGrid.setColumnWidth( 0, new Extent( 10, Extent.PERCENT ) );
            propertiesGrid.setColumnWidth( 1, new Extent( 90, Extent.PERCENT ) );
            grid.add( propertiesGrid );

            propertiesGrid.add( createReadOnlyLabel( msg.getMsg( "gui.label.filename" ) + ":" ) );
            propertiesGrid.add( createValueField( resource.getName(), false ) );

            propertiesGrid.add( createReadOnlyLabel( msg.getMsg( "gui.label.title" ) + ":" ) );
            // Missing keys return null, and createValueField leaves the field empty for null.
            propertiesGrid.add( createValueField( map.get( RepositorySearchEngine.ItemKeys.TITLE.name() ), false ) );

            propertiesGrid.add( createReadOnlyLabel( msg.getMsg( "gui.label.subject" ) + ":" ) );
            propertiesGrid.add( createValueField( map.get( RepositorySearchEngine.ItemKeys.SUBJECT.name() ), false ) );

            propertiesGrid.add( createReadOnlyLabel( msg.getMsg( "gui.label.author" ) + ":" ) );
            propertiesGrid.add( createValueField( map.get( RepositorySearchEngine.ItemKeys.AUTHOR.name() ), false ) );

            propertiesGrid.add( createReadOnlyLabel( msg.getMsg( "gui.label.keywords" ) + ":" ) );
            // The lowercase "keyword" key is checked first; a missing key or a null value falls
            // back to the KEYWORDS name.
            String keywords = map.get( "keyword" );
            if(keywords == null) {
                keywords = map.get( RepositorySearchEngine.ItemKeys.KEYWORDS.name() );
            }
            propertiesGrid.add( createValueField( keywords, true ) );

            propertiesGrid.add( createReadOnlyLabel( msg.getMsg( "gui.label.comment" ) + ":" ) );
            propertiesGrid.add( createValueField( map.get( RepositorySearchEngine.ItemKeys.COMMENTS.name() ), true ) );

            propertiesGrid.add( createReadOnlyLabel( msg.getMsg( "gui.label.created" ) + ":" ) );
            String createDate = map.get(RepositorySearchEngine.ItemKeys.CREATED.name());
            try {
                // Long.parseLong(null) throws NumberFormatException, so a missing date reaches the
                // fallback. There, parseDateToMillis returns "" for null or unreadable text,
                // which fails again and leaves the field empty.
                long time = Long.parseLong( createDate );
                // Relies on an active application instance, as the window creation at the end of
                // this constructor does.
                DateFormatter df = new DateFormatter( new Date( time ), ApplicationInstance.getActive().getLocale() );
                propertiesGrid.add( createValueField( df.toString(), false ) );
            } catch( NumberFormatException nfe ) {
                try {
                    long time = Long.parseLong( parseDateToMillis( createDate ) );
                    DateFormatter df = new DateFormatter( new Date( time ), ApplicationInstance.getActive()
                            .getLocale() );
                    propertiesGrid.add( createValueField( df.toString(), false ) );
                } catch( NumberFormatException nfe2 ) {
                    propertiesGrid.add( createValueField( "", false ) );
                }
            }

            propertiesGrid.add( createReadOnlyLabel( msg.getMsg( "gui.label.lastsaved" ) + ":" ) );
            String lastSavedDate = map.get(RepositorySearchEngine.ItemKeys.LASTSAVED.name());
            // The lookup order here is the reverse of the keywords lookup: the LASTSAVED name
            // first, then the "last saved" key.
            if(lastSavedDate == null) {
                lastSavedDate = map.get("last saved");
            }
            try {
                long time = Long.parseLong( lastSavedDate );
                DateFormatter df = new DateFormatter( new Date( time ), ApplicationInstance.getActive().getLocale() );
                propertiesGrid.add( createValueField( df.toString(), false ) );
            } catch( NumberFormatException nfe ) {
                try {
                    long time = Long.parseLong( parseDateToMillis( lastSavedDate ));
                    DateFormatter df = new DateFormatter( new Date( time ), ApplicationInstance.getActive()
                            .getLocale() );
                    propertiesGrid.add( createValueField( df.toString(), false ) );
                } catch( NumberFormatException nfe2 ) {
                    propertiesGrid.add( createValueField( "", false ) );
                }
            }
        }

        Row controlsRow = new Row();
        controlsRow.setAlignment( Alignment.ALIGN_CENTER );
        controlsRow.setCellSpacing( new Extent( 5 ) );
        grid.add( controlsRow );

        Button close = new Button( msg.getMsg( "gui.label.close" ) );
        close.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                // userClose goes through the default close operation, which disposes the window.
                window.userClose();
            }
        } );
        controlsRow.add( close );

        window.add( grid );

        // The window is shown by adding it to the default window's content pane; it is modal, so
        // the pane behind it is blocked until it closes.
        ApplicationInstance.getActive().getDefaultWindow().getContent().add( window );
        window.setVisible( true );
    }

    /**
     * Creates a right aligned label which won't wrap its content to the next line.
     *
     * @param label The label to shown
     * @return The created label
     */
    private Component createReadOnlyLabel( String label ) {
        Label l = new Label( label );
        l.setLineWrap(false);
        GridLayoutData layoutData = new GridLayoutData();
        layoutData.setAlignment( new Alignment( Alignment.RIGHT, Alignment.TOP ) );
        l.setLayoutData( layoutData );
        return l;
    }

    /**
     * Fetch the report properties from the given file.
     *
     * @param resource
     *            The resource whose properties are read.
     * @return A map of String values for the properties found by all registered resource parsers.
     * @throws FileNotFoundException Thrown when the resource the given file doesn't exist
     */
    HashMap<String, String> readProperties(CCResource resource) throws FileNotFoundException{
        // Parsers are applied in the order the plugin manager returns them, and a later parser
        // overwrites an earlier one's value for the same key. Null values are kept as present keys
        // mapped to null.
        HashMap<String, String> properties = new HashMap<String, String>(10);
        List<RepositoryResourceParser> resourceParsers = ServerPluginManager
                .getInstance().get(RepositoryResourceParser.class);
        for( RepositoryResourceParser parser : resourceParsers ) {

            // A FileNotFoundException from any parser aborts the whole read, and values from
            // earlier parsers are discarded.
            Map<String, Object> map = parser.parseResource( resource );
            if( map != null ) {
                for( Map.Entry<String, Object> entry : map.entrySet() ) {
                    properties.put( entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString() );
                }
            }

        }
        return properties;
    }

    /**
     * Parses a date text into milliseconds. Returns "" if the text can't be parsed.
     */
    private static String parseDateToMillis( String date ) {
        // The empty string is meant to fail Long.parseLong in the caller, so a missing or
        // unreadable date ends up as an empty field.
        if( date == null ) {
            return "";
        }
        try {
            Date d;
            // Text containing '-' is read as the 12-hour pattern with an English AM/PM
            // marker. Other text is read as day, English month abbreviation, year and
            // 24-hour time.
            if( date.indexOf( '-' ) > -1 ) {
                // A new SimpleDateFormat is made per call because instances are not thread-safe.
                // parse accepts a matching prefix and ignores trailing text.
                d = new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH ).parse( date );
            } else {
                d = new SimpleDateFormat( "d MMM yyyy HH:mm:ss", Locale.ENGLISH ).parse( date );
            }
            return String.valueOf( d.getTime() );
        } catch( ParseException pe ) {
            pe.printStackTrace();
        }
        // Reached only after a ParseException: unreadable text leaves the field empty.
        return "";
    }

    /**
     * Creates a disabled, full-width text component so the value can be selected but not edited.
     * Multiline values use a TextArea.
     */
    private Component createValueField( String value, boolean multiline ) {
        Component component = null;
        if(multiline ) {
            TextArea ta = new TextArea();
            ta.setHeight( new Extent( 5, Extent.EM ) );
            component = ta;
        } else {
            component = new TextField();
        }
        ((TextComponent)component).setStyleName("repositorybrowser.properties");
        ((TextComponent)component).setWidth( new Extent( 100, Extent.PERCENT ) );
        ((TextComponent)component).setEnabled( false );
        // A null value leaves the field empty.
        if(value != null) {
            ((TextComponent)component).setText( value );
        }
        return component;
    }
}
