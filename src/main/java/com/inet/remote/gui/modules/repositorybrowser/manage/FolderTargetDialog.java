/*
 * Lets the user pick a target folder in a directory tree and, when an initial value is given, also
 * enter a name. buildContent creates the labels, the optional name field and the tree, and the
 * constructor fills the labels afterwards. collectValues returns the selected path plus the
 * trimmed name as a map.
 */
package com.inet.remote.gui.modules.repositorybrowser.manage;

import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.repositorybrowser.directorytree.DirectoryTree;
import com.inet.repository.CCFolder;

import echopointng.LabelEx;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.layout.GridLayoutData;

/**
 * A dialog to select a target folder
 */
public class FolderTargetDialog extends RepositoryDialog {

    private DirectoryTree directoryTree;

    private LabelEx messageLabel;

    private LabelEx detailLabel;

    private TextField nameField;

    /**
     * Creates a FolderTargetDialog
     * 
     * @param title the title of the dialog
     * @param message the message text
     * @param detail the detail text
     * @param initialValue the InitialValue that was passed to select a valid target
     * @param context chance to update state for the started OK operation
     */
    public FolderTargetDialog(String title, String message, String detail, String initialValue, DialogContext context) {
        // messageLabel already exists here because buildContent created it. detailLabel exists
        // only when the initial value was not null, hence its check.
        super(title, message, initialValue, context);
        messageLabel.setText(message);
        if (detail != null && detailLabel != null) {
            detailLabel.setText(detail);
        }
    }

    @Override
    protected Object collectValues() {
        // Keys are "path" and, only when a name field exists, "name". For example, name field text
        // " report " yields the name "report".
        Map<String, String> result = new HashMap<>();
        result.put("path", directoryTree.getSelectedPath());
        if (nameField != null) {
            result.put("name", nameField.getText().trim());
        }
        return result;
    }

    @Override
    protected void buildContent(ContentPane contentPane) {
        SplitPane splitPane;
        String initialValue = getInitialValue();
        // Without an initial value only the message is shown and 30 pixels suffice; with one, 60
        // pixels hold the message plus the detail label and the name field.
        splitPane = new SplitPane(SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM, new Extent(initialValue == null ? 30 : 60));

        Grid textGrid = new Grid(2);
        textGrid.setInsets(new Insets(5, 0, 5, 5));
        GridLayoutData layoutData = new GridLayoutData();
        // The message spans both grid columns, so the detail label and the name field share the
        // next row side by side.
        layoutData.setColumnSpan(2);
        messageLabel = new LabelEx();
        messageLabel.setIntepretNewlines(true);
        messageLabel.setLayoutData(layoutData);
        textGrid.add(messageLabel);
        if (initialValue != null) {
            detailLabel = new LabelEx();
            detailLabel.setIntepretNewlines(false);
            textGrid.add(detailLabel);
            nameField = new TextField();
            nameField.setText(initialValue);
            nameField.setWidth(new Extent(98, Extent.PERCENT));
            textGrid.add(nameField);
        }
        splitPane.add(textGrid);
        ApplicationInstance ai = ApplicationInstance.getActive();
        // Uses the active application's locale, or the JVM default when no application instance is
        // active.
        Msg msg = new Msg(ai == null ? Locale.getDefault() : ai.getLocale(), "com.inet.remote.gui.modules.repositorybrowser.LanguageResources", getClass().getClassLoader());
        directoryTree = new DirectoryTree(null, false, msg);
        splitPane.add(directoryTree.getView());
        // Opens the first two levels so folders can be picked without expanding the tree by hand.
        directoryTree.expandLevels(2);
        contentPane.add(splitPane);
    }

    @Override
    protected Extent getPreferredSize() {
        return new Extent(400, Extent.PX);
    }

    /**
     * Set the initially selected folder
     */
    public void setSelectedFolder(CCFolder folder) {
        directoryTree.selectFolder(folder, folder);
    }
}
