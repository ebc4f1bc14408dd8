/*
 * Builds the search result toolbar: a label with the hit count, a "search in" label, two scope
 * buttons (repository root and current folder) and a close button. At construction the panel
 * registers with the browser state as a resource list listener. Each resourceListChanged updates
 * the count and decides which scope buttons are shown and enabled, judged by the PATH conditions
 * in the top query stored under the "repositorysearch" context property. A click on a scope button
 * rewrites the PATH criteria of that same query object in place. It then stores the query in the
 * current SearchFolder, reruns it through SearchAction, and flips the buttons. The clicked button
 * is disabled to mark the scope in effect.
 */
package com.inet.remote.gui.modules.repositorybrowser.search;

import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.repositorybrowser.actions.SearchAction;
import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserEchoModule;
import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserState;
import com.inet.remote.gui.modules.repositorybrowser.ResourceListListener;
import com.inet.repository.CCElement;
import com.inet.repository.CCResource;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.RepositorySearchEngine;
import com.inet.repository.virtual.VirtualFolder;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.OrSearchExpression;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchExpression;

import echopointng.LabelEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.GridLayoutData;

/**
 * Toolbar showing the search result count and the buttons to switch the search scope.
 */
public class SearchPanel extends ContentPane implements ResourceListListener, ActionListener {

    /**
     * Browser state that sends resource list events to this panel; the panel also reads the
     * current folder from it and asks it to clear the results when the panel is closed.
     */
    private final RepositoryBrowserState owner;

    private Label resultLabel;

    private Button rootButton;

    private Button folderButton;

    private LabelEx searchInLabel;

    private final Msg messages;

    /**
     * Create a new instance.
     *
     * @param owner the browser state
     * @param messages the Msg
     */
    public SearchPanel( RepositoryBrowserState owner, Msg messages ) {
        // Sets the fields before buildUi, because buildUi reads messages to fill the labels.
        this.messages = messages;
        setStyleName("template.spacing");
        this.owner = owner;
        // resourceListChanged uses the widgets that buildUi creates, so a list event must not
        // reach this panel before buildUi has run.
        owner.addResourceListListener(this);
        buildUi();
    }

    private void buildUi() {
        ContentPane toolbar = new ContentPane();
        toolbar.setStyleName("repositorybrowser.toolbar");
        add(toolbar);

        // The three columns are the result label, the right-aligned scope row and the close
        // button; column 2 is fixed at 25 px for the close button.
        Grid grid = new Grid(3);
        grid.setWidth(new Extent(100, Extent.PERCENT));
        grid.setColumnWidth(2, new Extent(25, Extent.PX));
        grid.setInsets(new Insets(5, 2));

        resultLabel = new Label("");
        grid.add(resultLabel);

        Row row = new Row();
        // This single right-alignment layout object is shared by the scope row and the close
        // button.
        GridLayoutData layoutData = new GridLayoutData();
        layoutData.setAlignment(Alignment.ALIGN_RIGHT);
        row.setLayoutData(layoutData);
        row.setCellSpacing(new Extent(5));
        row.setInsets(new Insets(10, 0));
        grid.add(row);

        searchInLabel = new LabelEx(messages.getMsg("gui.label.searchin"));
        searchInLabel.setLineWrap(false);
        row.add(searchInLabel);

        // The image named "_disabled" is the enabled icon and the plain image is the disabled
        // icon. The button of the active scope is disabled, so it shows the plain image.
        rootButton = new nextapp.echo2.app.Button("", RepositoryBrowserEchoModule.getImageReference("repository_16_disabled.gif"));
        rootButton.setDisabledIcon(RepositoryBrowserEchoModule.getImageReference("repository_16.gif"));
        rootButton.setStyleName("repositorybrowser.searchbarFolder");
        rootButton.setLineWrap(false);
        rootButton.addActionListener(this);
        row.add(rootButton);

        folderButton = new nextapp.echo2.app.Button("", RepositoryBrowserEchoModule.getImageReference("folder_16_disabled.gif"));
        folderButton.setDisabledIcon(RepositoryBrowserEchoModule.getImageReference("folder_16.gif"));
        folderButton.setStyleName("repositorybrowser.searchbarFolder");
        folderButton.setLineWrap(false);
        folderButton.addActionListener(this);
        row.add(folderButton);

        Button close = new Button(RepositoryBrowserEchoModule.getImageReference("close_16.gif"));
        close.setStyleName("repositorybrowser.toolbar");
        close.setToolTipText(messages.getMsg("gui.label.closesearch"));
        close.setLayoutData(layoutData);
        close.setRolloverIcon(RepositoryBrowserEchoModule.getImageReference("close_16_hover.gif"));
        // Closing only asks the owner to clear the list; this panel's own resourceListCleared then
        // does nothing.
        close.addActionListener(new ActionListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed(ActionEvent e1) {
                SearchPanel.this.owner.fireResourceListCleared();
            }
        });
        grid.add(close);

        toolbar.add(grid);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resourceListChanged( List<CCResource> resourceList ) {
        // A null list counts as zero hits. Exactly one hit switches the message key, so 1 gives
        // "gui.label.searchresultOne", while 0 or 5 give "gui.label.searchresult"; the count is
        // passed as the message argument.
        int result = 0;
        if( resourceList != null ) {
            result = resourceList.size();
        }
        resultLabel.setText(messages.getMsg("gui.label.searchresult" + (result == 1 ? "One" : ""), result));
        CCElement folder = owner.getCurrentFolder();
        // The results are shown in a SearchFolder, so it is unwrapped to get the folder that was
        // actually searched.
        if( folder instanceof SearchFolder ) {
            folder = ((SearchFolder)folder).getWrappedFolder();
        }
        Repository repository = RepositoryManager.getInstance().getActiveRepository();
        // With no folder, or when the searched folder is the root itself, both scopes would be the
        // same place, so the scope controls are hidden.
        if( folder == null || repository.getRoot().equals(folder) ) {
            folderButton.setEnabled(false);
            folderButton.setVisible(false);
            rootButton.setEnabled(false);
            rootButton.setVisible(false);

            searchInLabel.setEnabled(false);
            searchInLabel.setVisible(false);
        } else {
            // the folder button is enabled while every sub query searches the root path
            boolean enable = true;
            Object context = ApplicationInstance.getActive().getContextProperty("repositorysearch");
            if( context instanceof SearchQuery ) {
                SearchQuery parent = (SearchQuery)context;
                // Only the direct children of the top query are checked. For each child, the
                // expression built by toSearchCommand is scanned for a PATH condition equal to
                // "/".
                List<SearchQuery> innerQueries = new ArrayList<SearchQuery>(parent.getChildren());
                for( SearchQuery searchQuery : innerQueries ) {
                    // For example, children with PATH "/" and NAME "rep" plus PATH "/" leave
                    // enable true: root scope is active, so the folder button is clickable and the
                    // root button disabled. If any child has PATH "/reports/" or no PATH, enable
                    // becomes false. A missing context query or an empty child list keeps enable
                    // true.
                    if( !containsRootPath(searchQuery.toSearchCommand().getSearchExpression()) ) {
                        enable = false;
                        break;
                    }
                }
            }

            folderButton.setEnabled(enable);
            folderButton.setVisible(true);
            // For example, a folder named "reports" gives ".../reports" when it has a parent and
            // "/reports" when it has none.
            folderButton.setText((folder.getParent() != null ? ".../" : "/") + folder.getName());

            rootButton.setText(repository.getRoot().getName());
            // The root button is always the opposite of the folder button, so exactly one scope is
            // selectable.
            rootButton.setEnabled(!enable);
            rootButton.setVisible(true);

            searchInLabel.setEnabled(true);
            searchInLabel.setVisible(true);
        }

    }

    /**
     * search the searchExpression for a root path condition
     *
     * @param searchExpression the expression
     * @return true if a root path condition is contained in the expression
     */
    private boolean containsRootPath( SearchExpression searchExpression ) {
        // Recurses through And and Or groups alike: either kind matches as soon as any inner
        // expression matches, and the check at the top of each loop stops the scan after the first
        // hit. Any expression that is neither And nor Or is cast to SearchCondition. A condition
        // matches only if its left operand is the PATH key name and its right operand is exactly
        // "/". For example, PATH "/" built by toSearchCommand as StartsWith "/" matches, while
        // "/reports/" does not.
        boolean containsRootPath = false;
        if( searchExpression.getType().equals(SearchExpression.Type.And) ) {
            Iterator<SearchExpression> iter = ((AndSearchExpression)searchExpression).iterator();
            while( iter.hasNext() ) {
                if( containsRootPath ) {
                    return containsRootPath;
                }
                SearchExpression innerExpression = iter.next();
                containsRootPath = containsRootPath || containsRootPath(innerExpression);
            }
            return containsRootPath;
        } else {
            if( searchExpression.getType().equals(SearchExpression.Type.Or) ) {
                Iterator<SearchExpression> iter = ((OrSearchExpression)searchExpression).iterator();
                while( iter.hasNext() ) {
                    if( containsRootPath ) {
                        return containsRootPath;
                    }
                    SearchExpression innerExpression = iter.next();
                    containsRootPath = containsRootPath || containsRootPath(innerExpression);
                }
                return containsRootPath;
            } else if( RepositorySearchEngine.ItemKeys.PATH.name().equals(((SearchCondition)searchExpression).getLeftOperand())
                && ((SearchCondition)searchExpression).getRightOperand().equals("/") ) {
                    return true;
                }
        }
        return containsRootPath;
    }

    /**
     * The label and buttons keep their last state until the next resourceListChanged.
     */
    @Override
    public void resourceListCleared() {
        // clear nothing
    }

    /**
     * Handles only the root and folder buttons, since the close button has its own listener.
     * Without a SearchQuery in the "repositorysearch" context property, a click does nothing.
     */
    @Override
    public void actionPerformed( ActionEvent e ) {
        Object crit = ApplicationInstance.getActive().getContextProperty("repositorysearch");
        SearchQuery topQuery = null;
        if( crit instanceof SearchQuery ) {
            topQuery = ((SearchQuery)crit);
            if( rootButton.equals(e.getSource()) ) {
                // Root scope resets the existing PATH criteria to "/", while folder scope points
                // them at the current folder's path.
                applyPathScope(topQuery, false);
            } else if( folderButton.equals(e.getSource()) ) {
                applyPathScope(topQuery, true);
            }

            // applyPathScope changed the context query object itself. The same object is handed to
            // the SearchFolder, and SearchAction runs with that folder as the event source. No
            // search is rerun unless the current folder is a SearchFolder.
            Object obj = owner.getCurrentFolder();
            if( obj instanceof SearchFolder ) {
                SearchFolder searchFolder = (SearchFolder)obj;
                searchFolder.setQuery(topQuery);
                new SearchAction(owner, messages).actionPerformed(new ActionEvent(searchFolder, null));
            }

            // The buttons are flipped whether or not a search ran: the clicked button becomes
            // disabled to mark the scope now in effect.
            if( rootButton.equals(e.getSource()) ) {
                rootButton.setEnabled(false);
                folderButton.setEnabled(true);
            } else if( folderButton.equals(e.getSource()) ) {
                folderButton.setEnabled(false);
                rootButton.setEnabled(true);
            }

        }

    }

    /**
     * Apply the effective path to the query
     *
     * @param query the query to change
     * @param appendPath true to restrict to the current folder, false to search from the root
     */
    private void applyPathScope( SearchQuery query, boolean appendPath ) {
        // A null query leaves everything unchanged; the caller never passes null, but this check
        // keeps the method self-contained.
        if( query == null ) {
            return;
        }

        if( appendPath ) {
            CCElement currentFolder = owner.getCurrentFolder();

            // Unwraps the search result folder and then a virtual folder, so the path used is that
            // of the real repository folder.
            if( currentFolder instanceof SearchFolder ) {
                currentFolder = ((SearchFolder)currentFolder).getWrappedFolder();
            }
            if( currentFolder == null ) {
                return;
            }
            if( currentFolder instanceof VirtualFolder ) {
                currentFolder = (((VirtualFolder)currentFolder).getWrappedFolder());
            }
            // Iterates over a copy, because query.addChild below grows the very list being walked,
            // which would otherwise throw ConcurrentModificationException.
            List<SearchQuery> innerQueries = new ArrayList<SearchQuery>(query.getChildren());
            for( SearchQuery searchQuery : innerQueries ) {
                String relativePath = currentFolder.getRelativePath();
                // An empty relative path leaves the query unchanged. A path lacking a trailing
                // slash gets one, so "/reports" becomes "/reports/" while "/reports/" stays as it
                // is.
                if( relativePath.length() > 0 ) {

                    Map<String, String> critMap = searchQuery.getCriteria();
                    String str = critMap.get(RepositorySearchEngine.ItemKeys.PATH.name());
                    if( str != null ) {
                        // A child that already has PATH is edited in place. A child without PATH
                        // causes a new PATH-only child to be added to the top query, where
                        // toSearchCommand ANDs it with the other children; this happens once per
                        // such child.
                        critMap.put(RepositorySearchEngine.ItemKeys.PATH.name(), relativePath.endsWith("/") ? relativePath : relativePath + "/");
                    } else {
                        SearchQuery sub = new SearchQuery();
                        sub.putCriteria(RepositorySearchEngine.ItemKeys.PATH.name(), relativePath.endsWith("/") ? relativePath : relativePath + "/");
                        query.addChild(sub);
                    }
                }
            }
        } else {
            List<SearchQuery> innerQueries = new ArrayList<SearchQuery>(query.getChildren());
            // Only descendants that already have a PATH criterion are reset to "/", at any depth:
            // with several words SearchDialog puts the PATH child inside each word's query.
            for( int i = 0; i < innerQueries.size(); i++ ) {
                // The loop reads the size again on each pass while descendants are appended, so
                // every query in the tree is visited breadth-first. The copy keeps the query's own
                // child list from growing.
                SearchQuery searchQuery = innerQueries.get(i);
                innerQueries.addAll(searchQuery.getChildren());
                Map<String, String> critMap = searchQuery.getCriteria();
                String str = critMap.get(RepositorySearchEngine.ItemKeys.PATH.name());
                // Queries without a PATH criterion get none, so a child added earlier by folder
                // scope becomes PATH "/", which containsRootPath then recognises.
                if( str != null ) {
                    critMap.put(RepositorySearchEngine.ItemKeys.PATH.name(), "/");
                }
            }
        }

    }

}
