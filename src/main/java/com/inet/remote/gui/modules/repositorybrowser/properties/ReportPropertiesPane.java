/*
 * Shows a side panel with the preview, basic properties, permissions and tags of the resource
 * selected in the shared RepositoryBrowserState. The constructor builds the component tree once
 * and keeps references to the labels and fields it must later rewrite. It registers the pane with
 * the state, and each resourceChanged call then overwrites the text, icon and children of those
 * same components, so nothing is rebuilt per selection. The extended button hands the same state
 * to ExtendedPropertiesWindow, which reads the current resource only when clicked. Folder changes
 * are ignored.
 */
package com.inet.remote.gui.modules.repositorybrowser.properties;

import com.inet.permissions.AccessDeniedException;
import com.inet.remote.gui.echo2.ExpandableGrid;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.repositorybrowser.FolderChangeListener;
import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserState;
import com.inet.remote.gui.modules.repositorybrowser.objects.DateFormatter;
import com.inet.remote.gui.modules.repositorybrowser.objects.PermissionView;
import com.inet.remote.gui.modules.repositorybrowser.objects.SizeFormatter;
import com.inet.remote.gui.modules.repositorybrowser.view.ImageReflection;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.AwtImageReference;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.GridLayoutData;

/**
 * This class creates a detailed view on basic report properties.
 */
public class ReportPropertiesPane extends ContentPane implements FolderChangeListener {

    private Grid previewGrid;

    private Grid propertiesGrid;

    /**
     * Holds either the no-preview text or the thumbnail icon; resourceChanged always clears the
     * one that does not apply.
     */
    private Label previewLabel;

    private Label nameLabel;

    private Label pathLabel;

    private Label sizeLabel;

    private Label modifiedLabel;

    private Label rightsLabel;

    private TextField nameField;

    private TextField pathField;

    private TextField sizeField;

    private TextField modifiedField;

    /**
     * Emptied on every resource change and then given at most one row of permission letters, so
     * old rights never stay visible.
     */
    private Column rightsColumn;

    /**
     * Shows the tags joined with commas, or the no-tags message when there are none.
     */
    private Label tagsLabel;

    private Grid tagsGrid;

    private Msg msg;

    /**
     * resourceChanged enables it only when resource.exists() returned true, and disables it when
     * there is no resource.
     */
    private Button extendedButton;

    /**
     * Shared with ExtendedPropertiesWindow, which reads the current resource from it at click
     * time.
     */
    private final RepositoryBrowserState selection;

    /**
     * Creates a new instance of this
     *
     * @param selection The selection that hold the currently active folder and resource
     * @param msg The Localization for the messages that should be shown
     */
    public ReportPropertiesPane( RepositoryBrowserState selection, Msg msg ) {
        this.selection = selection;
        this.msg = msg;
        setStyleName( "template.spacing" );
        // From here on this pane receives the resourceChanged calls; until the first one arrives,
        // the fields keep the defaults set below.
        selection.addFolderChangeListener( this );
        // The top part is 30 px high and holds only the title button; the second component added
        // becomes the scrolling content below it.
        SplitPane splitPane = new SplitPane( SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM, new Extent( 30, Extent.PX ) );
        Button title = new Button( msg.getMsg( "gui.label.report.details" ) );
        title.setAlignment( Alignment.ALIGN_CENTER );
        splitPane.add( title );
        add( splitPane );

        ContentPane splitContent = new ContentPane();
        splitContent.setStyleName( "repositorybrowser.properties" );
        splitContent.setInsets( new Insets( 0 ) );
        splitPane.add( splitContent );

        Grid mainGrid = new Grid( 1 );
        mainGrid.setBackground( new Color( 237, 238, 242 ) );
        mainGrid.setInsets( new Insets( 0 ) );
        mainGrid.setWidth( new Extent( 99, Extent.PERCENT ) );
        splitContent.add( mainGrid );

        previewLabel = new Label( "" );

        previewGrid = new Grid( 1 );
        previewGrid.setInsets( new Insets( 10 ) );
        previewGrid.setWidth( new Extent( 99, Extent.PERCENT ) );
        previewGrid.setHeight( new Extent( 120, Extent.PX ) );
        previewGrid.setBackground( new Color( 237, 238, 242 ) );

        GridLayoutData gridLayout = new GridLayoutData();
        gridLayout.setAlignment( Alignment.ALIGN_CENTER );
        previewLabel.setLayoutData( gridLayout );
        previewGrid.add( previewLabel );

        mainGrid.add( new ExpandableGrid( msg.getMsg( "gui.label.preview" ), previewGrid, true ) );

        nameLabel = new Label( msg.getMsg( "gui.label.name" ) + ":" );
        pathLabel = new Label( msg.getMsg( "gui.label.path" ) + ":" );
        sizeLabel = new Label( msg.getMsg( "gui.label.size" ) + ":" );
        modifiedLabel = new Label( msg.getMsg( "gui.label.modified" ) + ":" );
        rightsLabel = new Label( msg.getMsg( "gui.label.rights" ) + ":" );

        nameField = new TextField();
        nameField.setStyleName( "repositorybrowser.properties" );
        nameField.setWidth( new Extent( 100, Extent.PERCENT ) );
        nameField.setEnabled( false );

        pathField = new TextField();
        pathField.setStyleName( "repositorybrowser.properties" );
        pathField.setWidth( new Extent( 100, Extent.PERCENT ) );
        pathField.setEnabled( false );

        sizeField = new TextField();
        sizeField.setStyleName( "repositorybrowser.properties" );
        sizeField.setWidth( new Extent( 100, Extent.PERCENT ) );
        sizeField.setEnabled( false );

        modifiedField = new TextField();
        modifiedField.setStyleName( "repositorybrowser.properties" );
        modifiedField.setWidth( new Extent( 100, Extent.PERCENT ) );
        modifiedField.setEnabled( false );

        rightsColumn = new Column();
        rightsColumn.setEnabled( false );

        // Two columns: a caption in column 0 (10%) and its value in column 1 (90%). Cells fill row
        // by row, so components must be added in caption/value pairs or every later row shifts.
        propertiesGrid = new Grid( 2 );
        propertiesGrid.setInsets( new Insets( 5, 3 ) );
        propertiesGrid.setWidth( new Extent( 99, Extent.PERCENT ) );
        propertiesGrid.setColumnWidth( 0, new Extent( 10, Extent.PERCENT ) );
        propertiesGrid.setColumnWidth( 1, new Extent( 90, Extent.PERCENT ) );
        propertiesGrid.setBackground( new Color( 237, 238, 242 ) );

        propertiesGrid.add( nameLabel );
        propertiesGrid.add( nameField );
        propertiesGrid.add( pathLabel );
        propertiesGrid.add( pathField );
        propertiesGrid.add( sizeLabel );
        propertiesGrid.add( sizeField );
        propertiesGrid.add( modifiedLabel );
        propertiesGrid.add( modifiedField );
        propertiesGrid.add( rightsLabel );
        propertiesGrid.add( rightsColumn );

        // The empty label takes the caption cell so that the button lands in the value column.
        propertiesGrid.add( new Label() );
        extendedButton = new Button( msg.getMsg( "gui.label.extended" ) );
        extendedButton.setAlignment( Alignment.ALIGN_CENTER );
        // Each click builds a new modal window for the resource that is current at that moment.
        extendedButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                //show window with extracted properties
                new ExtendedPropertiesWindow( ReportPropertiesPane.this.msg, ReportPropertiesPane.this.selection );
            }
            
        } );
        propertiesGrid.add( extendedButton );

        mainGrid.add( new ExpandableGrid( msg.getMsg( "gui.label.report.properties" ), propertiesGrid, true ) );

        tagsLabel = new Label( msg.getMsg( "gui.label.no.tags" ) );

        tagsGrid = new Grid( 1 );
        tagsGrid.setInsets( new Insets( 10 ) );
        tagsGrid.setWidth( new Extent( 99, Extent.PERCENT ) );
        tagsGrid.setBackground( new Color( 237, 238, 242 ) );
        tagsGrid.add( tagsLabel );

        mainGrid.add( new ExpandableGrid( msg.getMsg( "gui.label.tags" ), tagsGrid, true ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void folderChanged( CCFolder folder ) {
        //not implemented
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resourceChanged( CCResource resource ) {

        // A null resource puts every section back to its empty state.
        if( resource == null ) {

            previewLabel.setText( msg.getMsg( "gui.label.no.preview" ) );
            previewLabel.setIcon( null );
            nameField.setText( msg.getMsg( "gui.label.no.file" ) );
            pathField.setText( "" );
            sizeField.setText( "" );
            modifiedField.setText( "" );
            rightsColumn.removeAll();
            tagsLabel.setText( msg.getMsg( "gui.label.no.tags" ) );
            // Without a resource there is nothing for the extended window to parse.
            extendedButton.setEnabled(false);

        } else {

            // Stays null if there is no thumbnail, if ImageIO finds no reader for the bytes, or if
            // reading fails; all of these lead to the no-preview text below.
            BufferedImage thumbImage = null;
            try {
                //get preview from report
                byte[] thumbnail = resource.getThumbnail();
                if(thumbnail != null) {
                    // ImageIO.read returns null rather than throwing when no registered reader
                    // recognizes the format.
                    thumbImage = ImageIO.read( new ByteArrayInputStream( thumbnail ) );
                }
            } catch( MalformedURLException mue ) {

            } catch( IOException ioe ) {

            } catch( AccessDeniedException ade ) {

            }
            //show the thumbnail if one could be read
            if( thumbImage == null ) {
                previewLabel.setText( msg.getMsg( "gui.label.no.preview" ) );
                previewLabel.setIcon( null );
            } else {
                // Clears the no-preview text so that only the icon is shown.
                previewLabel.setText( "" );

                //scale the thumbnail to the preview size and draw a border around it
                ImageReflection imgRef = new ImageReflection();
                // The reflection background matches the grey of the surrounding grids.
                imgRef.setReflectionBGColor( new java.awt.Color( 237, 238, 242 ) );
                // A reflection size of 0 means the helper only scales, frames and centres the
                // image, with no mirror below it.
                imgRef.setReflectionSize( 0, false );
                // Fits the thumbnail into 96 px, inside the 120 px high preview grid with its 10
                // px insets.
                imgRef.setTargetSize( 96, 96, false );
                imgRef.setBorder( 1, java.awt.Color.LIGHT_GRAY );
                imgRef.setCenterMode( ImageReflection.CenterMode.center );
                Image previewImage = imgRef.createReflection( thumbImage );

                previewLabel.setIcon( new AwtImageReference( previewImage ) );
            }

            // The browser client's locale, used to format the size and the modification date.
            Locale clientLocale = ApplicationInstance.getActive().getLocale();

            nameField.setText( resource.getName() );

            // Each field has its own try, so a failing getter blanks only that field; a null
            // parent, for example, throws here and leaves the path empty.
            try {
                pathField.setText( resource.getParent().getRelativePath() );
            } catch( Throwable t ) {
                pathField.setText( "" );
            }

            try {
                sizeField.setText( new SizeFormatter( resource.getSize(), clientLocale ).toString() );
            } catch( Throwable t ) {
                sizeField.setText( "" );
            }

            try {
                modifiedField.setText( new DateFormatter( new Date( resource.getLastModifiedDate() ), clientLocale )
                        .toString() );
            } catch( Throwable t ) {
                modifiedField.setText( "" );
            }

            // Cleared before the attempt, so a failure below leaves the column empty rather than
            // showing the previous resource's rights.
            rightsColumn.removeAll();
            try {
                // The access bits come from the parent folder's permission for this resource name,
                // and the global/local definer comes from the folder's permission set. Together
                // they produce letters such as "Rw-".
                PermissionView permissionView = new PermissionView( resource.getParent().getPermission(
                        resource.getName() ), resource.getParent().getFolderPermissions().getPermissionDefiner(
                                resource ) );
                // The row colours and tooltips each letter by whether it is set globally or only
                // locally.
                rightsColumn.add( permissionView.createLabelRow( msg ) );
            } catch( Throwable t ) {
                //can ignore
            }

            // Tags are joined with ", ", so ["a", "b"] becomes "a, b".
            StringBuilder repositoryTags = new StringBuilder();

            List<String> tags = null;
            try {
                tags = resource.getTags();
            } catch( Throwable t ) {

            }
            if( tags != null ) {
                for( String tag : tags ) {
                    if( repositoryTags.length() > 0 ) {
                        repositoryTags.append( ", " );
                    }
                    repositoryTags.append( tag );
                }
            }
            // Covers both a null list and an empty one, so the label never ends up blank.
            if( repositoryTags.length() == 0 ) {
                repositoryTags.append( msg.getMsg( "gui.label.no.tags" ) );
            }

            tagsLabel.setText( repositoryTags.toString() );

            //check if the report exists
            boolean doesReportExist = false;
            try {
                // Any error while checking existence counts as not existing, which keeps the
                // extended button disabled.
                doesReportExist = resource.exists();
            } catch( Throwable t ) {

            }
            //enable if exists
            extendedButton.setEnabled( doesReportExist );
        }
    }
}
