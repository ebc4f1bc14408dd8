/*
 * Builds a repository search dialog and turns its inputs into a tree of SearchQuery nodes. The
 * dialog has a text field, eight "search in" field checkboxes, a from/to date range that applies
 * to three date kinds, and nine element-type checkboxes. getResult splits the text into words and
 * gives each word its own criteria. It stores the finished query in the application context under
 * "repositorysearch", and the constructor reads that property back through applyCriteria so the
 * form reopens with the last search. The widget fields are created in buildContent, and the
 * constructor body expects them to exist already, because it sets their texts straight away.
 */
package com.inet.remote.gui.modules.repositorybrowser.manage;

import com.inet.remote.gui.echo2.DateTextField;
import com.inet.remote.gui.echo2.ExpandableGrid;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserState;
import com.inet.remote.gui.modules.repositorybrowser.search.SearchFolder;
import com.inet.remote.gui.modules.repositorybrowser.search.SearchQuery;
import com.inet.repository.CCElement;
import com.inet.repository.RepositorySearchEngine;

import echopointng.LabelEx;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.CheckBox;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.layout.GridLayoutData;

/**
 * Dialog for the search text input
 */
public class SearchDialog extends AbstractInputDialog
{

    private LabelEx titleLabel;

    private TextField searchField;

    private CheckBox authorCheckBox;

    private CheckBox commentsCheckBox;

    private CheckBox keywordsCheckBox;

    private CheckBox filenameCheckBox;

    private CheckBox subjectCheckBox;

    private CheckBox tagsCheckBox;

    private CheckBox contentCheckBox;

    private CheckBox titleCheckBox;

    private CheckBox createdCheckBox;

    private CheckBox lastModifiedCheckBox;

    private CheckBox lastSavedCheckBox;

    private DateTextField toDateField;

    private DateTextField fromDateField;

    private CheckBox blobFieldCheckBox;

    private CheckBox boxCheckBox;

    private CheckBox crosstabCheckBox;

    private CheckBox diagramCheckBox;

    private CheckBox javaBeanCheckBox;

    private CheckBox lineCheckBox;

    private CheckBox pictureCheckBox;

    private CheckBox subreportCheckBox;

    private CheckBox textElementCheckBox;

    /**
     * Collapsible section that holds the eight "search in" checkboxes; applyCriteria opens it when
     * a restored query used fewer than all eight.
     */
    private ExpandableGrid searchInGrid;

    private ExpandableGrid elementsGrid;

    private ExpandableGrid dateGrid;

    private Label fromLabel;

    private Label toLabel;

    private Label searchForLabel;

    /**
     * Read only in addTextCriteria to limit the search to the current folder; it is assigned after
     * the super call, so widget building cannot use it.
     */
    private final RepositoryBrowserState browserState;

    /**
     * Create a new instance.
     * 
     * @param branch the dialog branch
     * @param title the display title
     * @param msg the language resources
     * @param context the dialog context
     * @param browserState the repository browser context
     */
    public SearchDialog(String branch, String title, Msg msg, DialogContext context, RepositoryBrowserState browserState)
    {
        // The widget fields below are already populated here; they carry no initializers, and this
        // must stay so, because Java runs field initializers after the super call returns and they
        // would reset the widgets to null.
        super(branch, title, null, context);
        this.browserState = browserState;
        titleLabel.setText(title);
        // Puts keyboard focus in the text field so the user can type the search words at once.
        ApplicationInstance.getActive().setFocusedComponent(searchField);

        authorCheckBox.setText(msg.getMsg("gui.label.author"));
        commentsCheckBox.setText(msg.getMsg("gui.label.comment"));
        keywordsCheckBox.setText(msg.getMsg("gui.label.keywords"));
        filenameCheckBox.setText(msg.getMsg("gui.label.filename"));
        subjectCheckBox.setText(msg.getMsg("gui.label.subject"));
        tagsCheckBox.setText(msg.getMsg("gui.label.tags"));
        contentCheckBox.setText(msg.getMsg("gui.label.content"));
        titleCheckBox.setText(msg.getMsg("gui.label.title"));

        createdCheckBox.setText(msg.getMsg("gui.label.created"));
        lastModifiedCheckBox.setText(msg.getMsg("gui.label.modified"));
        lastSavedCheckBox.setText(msg.getMsg("gui.label.lastsaved"));

        // Section titles are set only on grids that exist; the checkbox and label texts above and
        // below are set without such a check.
        if (searchInGrid != null)
        {
            searchInGrid.setTitle(msg.getMsg("gui.label.searchin"));
        }

        if (elementsGrid != null)
        {
            elementsGrid.setTitle(msg.getMsg("gui.label.elements"));
        }

        if (dateGrid != null)
        {
            dateGrid.setTitle(msg.getMsg("gui.label.date"));
        }

        fromLabel.setText(msg.getMsg("gui.label.from"));
        toLabel.setText(msg.getMsg("gui.label.to"));
        searchForLabel.setText(msg.getMsg("gui.label.searchfor"));

        blobFieldCheckBox.setText(msg.getMsg("gui.label.fields.dbpicture"));
        boxCheckBox.setText(msg.getMsg("gui.label.fields.box"));
        crosstabCheckBox.setText(msg.getMsg("gui.label.fields.crosstab"));
        diagramCheckBox.setText(msg.getMsg("gui.label.fields.diagram"));
        javaBeanCheckBox.setText(msg.getMsg("gui.label.fields.javabean"));
        lineCheckBox.setText(msg.getMsg("gui.label.fields.line"));
        pictureCheckBox.setText(msg.getMsg("gui.label.fields.picture"));
        subreportCheckBox.setText(msg.getMsg("gui.label.fields.subreport"));
        textElementCheckBox.setText(msg.getMsg("gui.label.fields.text"));

        // getResult stores its query under this key, so a dialog opened later starts from the
        // previous search; the instanceof test also skips a missing (null) property.
        Object object = ApplicationInstance.getActive().getContextProperty("repositorysearch");
        if (object instanceof SearchQuery)
        {
            applyCriteria((SearchQuery)object);
        }
    }

    /**
     * Restores the form from a stored query: it flattens the tree, sets the text to the root name,
     * clears the search-in and date-kind checkboxes, and then selects each checkbox whose key
     * appears in any node. The element checkboxes are only ever selected here, which relies on
     * buildElementRow starting them unselected.
     */
    private void applyCriteria(SearchQuery searchQuery)
    {
        // Criteria may sit on the root or on any descendant (per word, date, element and path
        // child nodes), so all nodes are visited alike.
        List<SearchQuery> allChildren = flattenCriteria(searchQuery);
        // The root name holds the trimmed text exactly as typed, so the field gets back the whole
        // phrase and not the split words.
        searchField.setText(searchQuery.getName());

        // Counts distinct search-in fields found, out of the eight that buildSearchRow creates, to
        // decide below whether the section must be shown open.
        int countSearchFields = 0;
        authorCheckBox.setSelected(false);
        commentsCheckBox.setSelected(false);
        keywordsCheckBox.setSelected(false);
        filenameCheckBox.setSelected(false);
        subjectCheckBox.setSelected(false);
        tagsCheckBox.setSelected(false);
        contentCheckBox.setSelected(false);
        titleCheckBox.setSelected(false);

        boolean dateSet = false;
        lastModifiedCheckBox.setSelected(false);
        lastSavedCheckBox.setSelected(false);
        createdCheckBox.setSelected(false);
        boolean elementSet = false;

        for (SearchQuery searchQueryChild : allChildren)
        {
            Map<String, String> criteria = searchQueryChild.getCriteria();

            for (String key : criteria.keySet())
            {
                if (RepositorySearchEngine.ItemKeys.AUTHOR.name().equals(key))
                {
                    // Each field counts once, however many word nodes carry it.
                    countSearchFields += authorCheckBox.isSelected() ? 0 : 1;

                    authorCheckBox.setSelected(true);
                }
                else if (RepositorySearchEngine.ItemKeys.COMMENTS.name().equals(key))
                {
                    countSearchFields += commentsCheckBox.isSelected() ? 0 : 1;

                    commentsCheckBox.setSelected(true);
                }
                else if (RepositorySearchEngine.ItemKeys.KEYWORDS.name().equals(key))
                {
                    countSearchFields += keywordsCheckBox.isSelected() ? 0 : 1;

                    keywordsCheckBox.setSelected(true);
                }
                else if (RepositorySearchEngine.ItemKeys.NAME.name().equals(key))
                {
                    countSearchFields += filenameCheckBox.isSelected() ? 0 : 1;

                    filenameCheckBox.setSelected(true);
                }
                else if (RepositorySearchEngine.ItemKeys.SUBJECT.name().equals(key))
                {
                    countSearchFields += subjectCheckBox.isSelected() ? 0 : 1;

                    subjectCheckBox.setSelected(true);
                }
                else if (RepositorySearchEngine.ItemKeys.TAGS.name().equals(key))
                {
                    countSearchFields += tagsCheckBox.isSelected() ? 0 : 1;

                    tagsCheckBox.setSelected(true);
                }
                else if (RepositorySearchEngine.ItemKeys.TEXT.name().equals(key))
                {
                    countSearchFields += contentCheckBox.isSelected() ? 0 : 1;

                    contentCheckBox.setSelected(true);
                }
                else if (RepositorySearchEngine.ItemKeys.TITLE.name().equals(key))
                {
                    countSearchFields += titleCheckBox.isSelected() ? 0 : 1;

                    titleCheckBox.setSelected(true);
                }

                else if (RepositorySearchEngine.ItemKeys.LASTMODIFIED.name().equals(key))
                {
                    // The value has the form "[from TO to]" written by addTextCriteria; for
                    // example "[1000 TO 87399000]" loses its brackets, splits on " TO " and gives
                    // from = 1000 and to = 87399000.
                    String value = criteria.get(key);
                    value = value.substring(1, value.length() - 1);
                    String[] dates = value.split(" TO ");
                    long fromTime = Long.parseLong(dates[0]);
                    long toTime = Long.parseLong(dates[1]);

                    // 0 and Long.MAX_VALUE mark an open start and an open end, so "[0 TO
                    // 9223372036854775807]" fills neither date field and leaves dateSet false.
                    if (fromTime > 0)
                    {
                        fromDateField.setDate(new Date(fromTime));
                        dateSet = true;
                    }

                    // A stored end already includes the end-of-day offset added in
                    // addTextCriteria, so the to-field receives that later instant.
                    if (toTime < Long.MAX_VALUE)
                    {
                        toDateField.setDate(new Date(toTime));
                        dateSet = true;
                    }

                    lastModifiedCheckBox.setSelected(true);
                }
                else if (RepositorySearchEngine.ItemKeys.LASTSAVED.name().equals(key))
                {
                    // All three date kinds share one from field and one to field, and
                    // addTextCriteria writes the same range string for each, so this branch writes
                    // the same dates again.
                    String value = criteria.get(key);
                    value = value.substring(1, value.length() - 1);
                    String[] dates = value.split(" TO ");
                    long fromTime = Long.parseLong(dates[0]);
                    long toTime = Long.parseLong(dates[1]);

                    if (fromTime > 0)
                    {
                        fromDateField.setDate(new Date(fromTime));
                        dateSet = true;
                    }

                    if (toTime < Long.MAX_VALUE)
                    {
                        toDateField.setDate(new Date(toTime));
                        dateSet = true;
                    }

                    lastSavedCheckBox.setSelected(true);
                }
                else if (RepositorySearchEngine.ItemKeys.CREATED.name().equals(key))
                {
                    // Same parsing as the two branches above; only the date-kind checkbox differs.
                    String value = criteria.get(key);
                    value = value.substring(1, value.length() - 1);
                    String[] dates = value.split(" TO ");
                    long fromTime = Long.parseLong(dates[0]);
                    long toTime = Long.parseLong(dates[1]);

                    if (fromTime > 0)
                    {
                        fromDateField.setDate(new Date(fromTime));
                        dateSet = true;
                    }

                    if (toTime < Long.MAX_VALUE)
                    {
                        toDateField.setDate(new Date(toTime));
                        dateSet = true;
                    }

                    createdCheckBox.setSelected(true);
                }

                else if (RepositorySearchEngine.ItemKeys.ELEMENTS.name().equals(key))
                {
                    // Element values are checkbox ids, so they are matched against the ids given
                    // in buildElementRow; an unknown value selects nothing.
                    String value = criteria.get(key);

                    if (blobFieldCheckBox.getId().equals(value))
                    {
                        blobFieldCheckBox.setSelected(true);
                        elementSet = true;
                    }
                    else if (boxCheckBox.getId().equals(value))
                    {
                        boxCheckBox.setSelected(true);
                        elementSet = true;
                    }
                    else if (crosstabCheckBox.getId().equals(value))
                    {
                        crosstabCheckBox.setSelected(true);
                        elementSet = true;
                    }
                    else if (diagramCheckBox.getId().equals(value))
                    {
                        diagramCheckBox.setSelected(true);
                        elementSet = true;
                    }
                    else if (javaBeanCheckBox.getId().equals(value))
                    {
                        javaBeanCheckBox.setSelected(true);
                        elementSet = true;
                    }
                    else if (lineCheckBox.getId().equals(value))
                    {
                        lineCheckBox.setSelected(true);
                        elementSet = true;
                    }
                    else if (pictureCheckBox.getId().equals(value))
                    {
                        pictureCheckBox.setSelected(true);
                        elementSet = true;
                    }
                    else if (subreportCheckBox.getId().equals(value))
                    {
                        subreportCheckBox.setSelected(true);
                        elementSet = true;
                    }
                    else if (textElementCheckBox.getId().equals(value))
                    {
                        textElementCheckBox.setSelected(true);
                        elementSet = true;
                    }
                }

            }
        }

        // Eight is the number of search-in checkboxes. For example, a query that only used AUTHOR
        // and TITLE gives 2 < 8, so the section opens to show which fields were left out.
        if (!searchInGrid.isOpen() && countSearchFields < 8)
        {
            searchInGrid.setOpen(true);
        }

        // The date section opens only when a date was restored and it is still closed.
        if (!dateGrid.isOpen() && dateSet)
        {
            dateGrid.setOpen(true);
        }
        else
        {
            // This branch runs when no date was restored, and also whenever the section is already
            // open; it selects all three date kinds again, as buildDateRow does.
            lastModifiedCheckBox.setSelected(true);
            lastSavedCheckBox.setSelected(true);
            createdCheckBox.setSelected(true);
        }

        if (!elementsGrid.isOpen() && elementSet)
        {
            elementsGrid.setOpen(true);
        }
    }

    /**
     * Collects the query and all its descendants depth first, each parent before its children. For
     * example, root with children A (which has child B) and C gives [root, A, B, C]; null gives an
     * empty list.
     */
    private List<SearchQuery> flattenCriteria(SearchQuery searchQuery)
    {
        List<SearchQuery> result = new ArrayList<>();
        if (searchQuery != null)
        {
            result.add(searchQuery);
            List<SearchQuery> children = searchQuery.getChildren();
            for (SearchQuery searchQueryChild : children)
            {
                result.addAll(flattenCriteria(searchQueryChild));
            }
        }
        return result;
    }

    /**
     * Builds the query tree from the form: the root carries the trimmed text as its name, and the
     * words carry the criteria. The result is also stored in the application context for the next
     * dialog.
     */
    @Override
    protected Object getResult()
    {
        String searchName = searchField.getText().trim();
        SearchQuery resultQuery = new SearchQuery();
        resultQuery.setName(searchName);

        // Splits on whitespace, the no-break space and most punctuation. "sales report.pdf" gives
        // three words. Adjacent separators leave empty words between them, and text made only of
        // separators gives an empty array, so no criteria are added then.
        String[] searchWordsArray = searchName.split("[:\n\r\t\u00A0 \\.!?_<>§$%&,#'´`\\^|+*~\"/\\\\()\\[\\]={};@-]");
        // With several words, each word gets its own child node holding all selected criteria. For
        // example, "sales report" adds two children, one with "sales" and one with "report".
        if (searchWordsArray.length > 1)
        {
            for (String s : searchWordsArray)
            {
                SearchQuery query = new SearchQuery();
                addTextCriteria(s, query);
                resultQuery.addChild(query);
            }
        }
        else if (searchWordsArray.length == 1)
        {
            addTextCriteria(searchWordsArray[0], resultQuery);
        }

        // Must use the same key that the constructor reads so the next dialog can restore this
        // search.
        ApplicationInstance.getActive().setContextProperty("repositorysearch", resultQuery);
        return resultQuery;
    }

    /**
     * Adds criteria for one word to the given node. Each selected search-in field maps to the word
     * directly. The date range, each selected element type and the folder path are added as
     * separate child nodes, so with several words every word node gets its own copy of these
     * children.
     */
    private void addTextCriteria(String searchName, SearchQuery resultQuery)
    {
        if (authorCheckBox.isSelected())
        {
            resultQuery.putCriteria(RepositorySearchEngine.ItemKeys.AUTHOR.name(), searchName);
        }

        if (commentsCheckBox.isSelected())
        {
            resultQuery.putCriteria(RepositorySearchEngine.ItemKeys.COMMENTS.name(), searchName);
        }

        if (keywordsCheckBox.isSelected())
        {
            resultQuery.putCriteria(RepositorySearchEngine.ItemKeys.KEYWORDS.name(), searchName);
        }

        if (filenameCheckBox.isSelected())
        {
            resultQuery.putCriteria(RepositorySearchEngine.ItemKeys.NAME.name(), searchName);
        }

        if (subjectCheckBox.isSelected())
        {
            resultQuery.putCriteria(RepositorySearchEngine.ItemKeys.SUBJECT.name(), searchName);
        }

        if (tagsCheckBox.isSelected())
        {
            resultQuery.putCriteria(RepositorySearchEngine.ItemKeys.TAGS.name(), searchName);
        }

        if (contentCheckBox.isSelected())
        {
            resultQuery.putCriteria(RepositorySearchEngine.ItemKeys.TEXT.name(), searchName);
        }

        if (titleCheckBox.isSelected())
        {
            resultQuery.putCriteria(RepositorySearchEngine.ItemKeys.TITLE.name(), searchName);
        }

        Date fromDate = fromDateField.getDate();
        Date toDate = toDateField.getDate();

        // A date child is added only when at least one end is given; a missing end falls back to
        // the open-end value below.
        if (fromDate != null || toDate != null)
        {
            long fromTime = 0;
            long toTime = Long.MAX_VALUE;

            if (fromDate != null)
            {
                fromTime = fromDate.getTime();
            }

            if (toDate != null)
            {
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, fits in an int, and one second less is
                // 86,399,000. A to-date at midnight therefore ends the range at 23:59:59 of that
                // day, so the whole day is included.
                toTime = toDate.getTime() + (24 * 60 * 60 * 1000) - 1000;
            }

            // This "[from TO to]" text is the exact format applyCriteria parses back with
            // substring and split on " TO ".
            String value = "[" + fromTime + " TO " + toTime + "]";
            // The child is added even when no date kind is selected; it then carries no criteria.
            SearchQuery query = new SearchQuery();
            if (lastModifiedCheckBox.isSelected())
            {
                query.putCriteria(RepositorySearchEngine.ItemKeys.LASTMODIFIED.name(), value);
            }

            if (lastSavedCheckBox.isSelected())
            {
                query.putCriteria(RepositorySearchEngine.ItemKeys.LASTSAVED.name(), value);
            }

            if (createdCheckBox.isSelected())
            {
                query.putCriteria(RepositorySearchEngine.ItemKeys.CREATED.name(), value);
            }

            resultQuery.addChild(query);
        }

        // Only selected checkboxes add a node, and each selected type adds its own child node.
        addElementCriteria(resultQuery, blobFieldCheckBox);
        addElementCriteria(resultQuery, boxCheckBox);
        addElementCriteria(resultQuery, crosstabCheckBox);
        addElementCriteria(resultQuery, diagramCheckBox);
        addElementCriteria(resultQuery, javaBeanCheckBox);
        addElementCriteria(resultQuery, lineCheckBox);
        addElementCriteria(resultQuery, pictureCheckBox);
        addElementCriteria(resultQuery, subreportCheckBox);
        addElementCriteria(resultQuery, textElementCheckBox);

        // set a path filter in case we search inside a folder.
        CCElement currentFolder = browserState.getCurrentFolder();

        // unwrap search folders
        if (currentFolder instanceof SearchFolder)
        {
            // A search folder is replaced by the folder it wraps, so a search run from search
            // results still filters on that folder's path.
            currentFolder = ((SearchFolder)currentFolder).getWrappedFolder();
        }

        if (currentFolder != null)
        {
            SearchQuery pathQuery = new SearchQuery();
            String relativePath = currentFolder.getRelativePath();

            // An empty relative path adds no path filter.
            if (relativePath.length() > 0)
            {
                // Adds a trailing slash so the stored path always ends in "/", for example
                // "reports" becomes "reports/".
                relativePath = relativePath.endsWith("/") ? relativePath : relativePath + "/";
                pathQuery.putCriteria(RepositorySearchEngine.ItemKeys.PATH.name(), relativePath);
                resultQuery.addChild(pathQuery);
            }
        }
    }

    /**
     * Adds one child node with the ELEMENTS key and the checkbox id as value; unselected boxes add
     * nothing.
     */
    private void addElementCriteria(SearchQuery resultQuery, CheckBox checkbox)
    {
        if (checkbox.isSelected())
        {
            SearchQuery query = new SearchQuery();
            query.putCriteria(RepositorySearchEngine.ItemKeys.ELEMENTS.name(), checkbox.getId());
            resultQuery.addChild(query);
        }
    }

    /**
     * Creates every widget that the constructor and the other methods use, placing the title, the
     * search row and the date and element sections one below the other in a single-column grid.
     */
    @Override
    protected void buildContent(ContentPane contentPane)
    {
        // Width is 99 percent of the pane and insets are 5 px.
        Grid mainGrid = new Grid(1);
        mainGrid.setWidth(new Extent(99, Extent.PERCENT));
        mainGrid.setInsets(new Insets(5));

        GridLayoutData gridLayoutData = new GridLayoutData();
        gridLayoutData.setAlignment(Alignment.ALIGN_TOP);

        titleLabel = new LabelEx();
        mainGrid.add(titleLabel);

        // search for row
        Grid searchForGrid = new Grid(2);
        searchForGrid.setLayoutData(gridLayoutData);
        searchForGrid.setInsets(new Insets(0, 0, 5, 0));
        searchForGrid.setWidth(new Extent(99, Extent.PERCENT));
        // The label column gets 15 percent and the text field takes the rest.
        searchForGrid.setColumnWidth(0, new Extent(15, Extent.PERCENT));
        buildSearchRow(searchForGrid);
        mainGrid.add(searchForGrid);

        // date row
        buildDateRow(mainGrid);

        // element row
        buildElementRow(mainGrid);

        contentPane.add(mainGrid);
    }

    /**
     * Fills the two-column grid: the label and the text field in the first row, then an empty
     * label so the search-in section lands in the second column under the field.
     */
    private void buildSearchRow(Grid searchForGrid)
    {
        searchForLabel = new Label();
        searchForLabel.setLineWrap(false);
        searchForGrid.add(searchForLabel);
        searchField = new TextField();

        // Attaches the dialog's default action listener so an action in the text field triggers
        // the same handling as the dialog's default action.
        searchField.addActionListener(getDefaultActionListener());
        searchField.setWidth(new Extent(100, Extent.PERCENT));
        searchForGrid.add(searchField);

        // searchInRow
        Label none = new Label();
        searchForGrid.add(none);

        Grid searchInGridContent = new Grid(3);
        searchInGridContent.setWidth(new Extent(99, Extent.PERCENT));
        searchInGridContent.setHeight(new Extent(99, Extent.PERCENT));
        searchInGridContent.setInsets(new Insets(5));

        // The section wraps a three-column grid of checkboxes, so the eight boxes form three rows.
        searchInGrid = new ExpandableGrid("translate", searchInGridContent, false);
        searchInGrid.setExpanderStyleName("repositorybrowser.expandableButtonSearch");
        searchInGrid.setExpandableListener(new ExpandableGrid.ExpandableListener()
        {

            @Override
            public void expanded()
            {
                // Grows the dialog by 80 px when the section opens and shrinks it by the same
                // amount when it closes, so one open and close cycle restores the height; the
                // other two sections do the same with their own amounts.
                setDialogHeight(Extent.add(getDialogHeight(), new Extent(80, Extent.PX)));
            }

            @Override
            public void collapsed()
            {
                setDialogHeight(Extent.add(getDialogHeight(), new Extent(-80, Extent.PX)));
            }
        });
        searchForGrid.add(searchInGrid);

        // All eight search-in fields start selected, which is the default that applyCriteria
        // compares against with its count of eight.
        authorCheckBox = new CheckBox();
        authorCheckBox.setSelected(true);
        searchInGridContent.add(authorCheckBox);
        commentsCheckBox = new CheckBox();
        commentsCheckBox.setSelected(true);
        searchInGridContent.add(commentsCheckBox);
        keywordsCheckBox = new CheckBox();
        keywordsCheckBox.setSelected(true);
        searchInGridContent.add(keywordsCheckBox);
        filenameCheckBox = new CheckBox();
        filenameCheckBox.setSelected(true);
        searchInGridContent.add(filenameCheckBox);
        subjectCheckBox = new CheckBox();
        subjectCheckBox.setSelected(true);
        searchInGridContent.add(subjectCheckBox);
        tagsCheckBox = new CheckBox();
        tagsCheckBox.setSelected(true);
        searchInGridContent.add(tagsCheckBox);
        contentCheckBox = new CheckBox();
        contentCheckBox.setSelected(true);
        searchInGridContent.add(contentCheckBox);
        titleCheckBox = new CheckBox();
        titleCheckBox.setSelected(true);
        searchInGridContent.add(titleCheckBox);
    }

    /**
     * Builds the date section: a four-column row with the from label and field and the to label
     * and field, then a nested row of the three date-kind checkboxes spanning all four columns.
     */
    private void buildDateRow(Grid mainGrid)
    {
        Grid dateGridContent = new Grid(4);
        dateGridContent.setWidth(new Extent(99, Extent.PERCENT));
        dateGridContent.setHeight(new Extent(99, Extent.PERCENT));
        dateGridContent.setInsets(new Insets(5));

        dateGrid = new ExpandableGrid("translate", dateGridContent, false, true);
        dateGrid.setExpanderStyleName("repositorybrowser.expandableButtonSearch");
        dateGrid.setDoubleButtonStyleName("repositorybrowser.expandableButtonSearchDouble");
        dateGrid.setExpandableListener(new ExpandableGrid.ExpandableListener()
        {

            @Override
            public void expanded()
            {
                // This section changes the height by 60 px, less than the other two sections.
                setDialogHeight(Extent.add(getDialogHeight(), new Extent(60, Extent.PX)));
            }

            @Override
            public void collapsed()
            {
                setDialogHeight(Extent.add(getDialogHeight(), new Extent(-60, Extent.PX)));
            }
        });
        mainGrid.add(dateGrid);

        fromLabel = new Label();
        toLabel = new Label();
        dateGridContent.add(fromLabel);
        fromDateField = new DateTextField();
        dateGridContent.add(fromDateField);
        dateGridContent.add(toLabel);
        toDateField = new DateTextField();
        dateGridContent.add(toDateField);

        Grid checkboxGrid = new Grid(3);
        checkboxGrid.setWidth(new Extent(99, Extent.PERCENT));
        checkboxGrid.setHeight(new Extent(99, Extent.PERCENT));
        checkboxGrid.setInsets(new Insets(0, 0, 5, 0));
        // All three date kinds start selected, so a date range applies to each of them unless the
        // user clears one.
        createdCheckBox = new CheckBox();
        createdCheckBox.setSelected(true);
        checkboxGrid.add(createdCheckBox);
        lastModifiedCheckBox = new CheckBox();
        lastModifiedCheckBox.setSelected(true);
        checkboxGrid.add(lastModifiedCheckBox);
        lastSavedCheckBox = new CheckBox();
        lastSavedCheckBox.setSelected(true);
        checkboxGrid.add(lastSavedCheckBox);
        // A column span of 4 makes the checkbox row as wide as the from/to row above.
        GridLayoutData gridLayoutData = new GridLayoutData();
        gridLayoutData.setColumnSpan(4);
        checkboxGrid.setLayoutData(gridLayoutData);
        dateGridContent.add(checkboxGrid);
    }

    /**
     * Builds the element section with nine type checkboxes in a four-column grid.
     */
    private void buildElementRow(Grid mainGrid)
    {
        Grid elementsGridContent = new Grid(4);
        elementsGridContent.setWidth(new Extent(99, Extent.PERCENT));
        elementsGridContent.setHeight(new Extent(100, Extent.PERCENT));
        elementsGridContent.setInsets(new Insets(5));

        elementsGrid = new ExpandableGrid("translate", elementsGridContent, false, true);
        elementsGrid.setExpanderStyleName("repositorybrowser.expandableButtonSearch");
        elementsGrid.setDoubleButtonStyleName("repositorybrowser.expandableButtonSearchDouble");
        elementsGrid.setExpandableListener(new ExpandableGrid.ExpandableListener()
        {

            @Override
            public void expanded()
            {
                // Same 80 px height change as the search-in section.
                setDialogHeight(Extent.add(getDialogHeight(), new Extent(80, Extent.PX)));
            }

            @Override
            public void collapsed()
            {
                setDialogHeight(Extent.add(getDialogHeight(), new Extent(-80, Extent.PX)));
            }
        });
        mainGrid.add(elementsGrid);

        // Each id here is also the value written under ELEMENTS and matched in applyCriteria, so
        // renaming one breaks the restoring of stored queries that used the old value.
        blobFieldCheckBox = new CheckBox();
        blobFieldCheckBox.setId("BlobField");
        // Element types start unselected, so by default the search adds no element filter.
        blobFieldCheckBox.setSelected(false);
        elementsGridContent.add(blobFieldCheckBox);
        boxCheckBox = new CheckBox();
        boxCheckBox.setId("Box");
        boxCheckBox.setSelected(false);
        elementsGridContent.add(boxCheckBox);
        crosstabCheckBox = new CheckBox();
        crosstabCheckBox.setId("Crosstab");
        crosstabCheckBox.setSelected(false);
        elementsGridContent.add(crosstabCheckBox);
        diagramCheckBox = new CheckBox();
        diagramCheckBox.setId("Diagram");
        diagramCheckBox.setSelected(false);
        elementsGridContent.add(diagramCheckBox);
        javaBeanCheckBox = new CheckBox();
        javaBeanCheckBox.setId("JavaBean");
        javaBeanCheckBox.setSelected(false);
        elementsGridContent.add(javaBeanCheckBox);
        lineCheckBox = new CheckBox();
        lineCheckBox.setId("Line");
        lineCheckBox.setSelected(false);
        elementsGridContent.add(lineCheckBox);
        pictureCheckBox = new CheckBox();
        pictureCheckBox.setId("Picture");
        pictureCheckBox.setSelected(false);
        elementsGridContent.add(pictureCheckBox);
        subreportCheckBox = new CheckBox();
        subreportCheckBox.setId("Subreport");
        subreportCheckBox.setSelected(false);
        elementsGridContent.add(subreportCheckBox);
        textElementCheckBox = new CheckBox();
        textElementCheckBox.setId("Text");
        textElementCheckBox.setSelected(false);
        elementsGridContent.add(textElementCheckBox);
    }

    @Override
    protected Extent getMinimumWidth()
    {
        // Lower bound for the dialog width in pixels.
        return new Extent(260, Extent.PX);
    }

    @Override
    protected Extent getPreferredWidth()
    {
        // Width in pixels that the dialog asks for.
        return new Extent(600, Extent.PX);
    }

}
