package com.inet.remote.gui.modules.repositorybrowser.manage;

import com.inet.remote.gui.i18n.Msg;

import echopointng.LabelEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.TextArea;

/**
 * Dialog to change the list of tags.
 */
public class TagListDialog extends AbstractInputDialog
{

    /**
     * The widget fields are only assigned in buildContent, yet the constructor uses them right
     * after super(). A field initializer here would reset them after super() returns.
     */
    private TextArea valueArea;

    private LabelEx titleLabel;

    private LabelEx descriptionLabel;

    /**
     * Create a new instance.
     * 
     * @param branch the dialog branch
     * @param title the display title
     * @param value the initial value
     * @param msg the language resources
     * @param context the dialog context
     */
    public TagListDialog(String branch, String title, List<String> value, Msg msg, DialogContext context)
    {
        super(branch, title, null, context);
        titleLabel.setText(title);
        // A null or empty list shows an empty text area.
        valueArea.setText(joinList(value));
        descriptionLabel.setText(msg.getMsg("tag.res.dialog.desc"));
        ApplicationInstance.getActive().setFocusedComponent(valueArea);
    }

    @Override
    protected Object getResult()
    {
        return parseList(valueArea.getText());
    }

    @Override
    protected void buildContent(ContentPane contentPane)
    {
        // The title takes a fixed 30 px at the top.
        SplitPane splitPane = new SplitPane(SplitPane.ORIENTATION_VERTICAL, new Extent(30));
        // With bottom-top orientation the first child, the description, takes 30 px at the bottom,
        // and the text area fills the space above it.
        SplitPane valueSplitPane = new SplitPane(SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP, new Extent(30));

        titleLabel = new LabelEx();
        // The title may contain line breaks.
        titleLabel.setIntepretNewlines(true);

        valueArea = new TextArea();
        valueArea.setWidth(new Extent(99, Extent.PERCENT));
        valueArea.setHeight(new Extent(6, Extent.EM));
        descriptionLabel = new LabelEx();

        splitPane.add(titleLabel);
        valueSplitPane.add(descriptionLabel);
        valueSplitPane.add(valueArea);
        splitPane.add(valueSplitPane);

        contentPane.add(splitPane);
    }

    @Override
    protected Extent getMinimumWidth()
    {
        return new Extent(260, Extent.PX);
    }

    @Override
    protected Extent getPreferredWidth()
    {
        return new Extent(600, Extent.PX);
    }

    /**
     * Splits the String and creates a List
     * 
     * @param res string which contains tags
     * @return list with tags
     */
    private List<String> parseList(String res)
    {
        // Consecutive commas yield no token: "a,,b" gives [a, b]. A blank token still becomes an
        // empty tag: "a, ,b" gives [a, "", b]. Empty text gives an empty list.
        StringTokenizer tokenizer = new StringTokenizer(res, ",");
        List<String> result = new ArrayList<>();

        while (tokenizer.hasMoreElements())
        {
            result.add(((String)tokenizer.nextElement()).trim());
        }

        return result;
    }

    /**
     * Create String with appending tags with comma
     * 
     * @param list list of tags
     * @return string with tags
     */
    private String joinList(List<String> list)
    {
        StringBuffer finalString = new StringBuffer();
        if (list == null || list.size() == 0)
        {
            return "";
        }

        Iterator<String> listIterator = list.iterator();
        boolean hasNext = listIterator.hasNext();
        while (hasNext)
        {
            // A null element is written as "null".
            finalString.append(String.valueOf(listIterator.next()));
            hasNext = listIterator.hasNext();
            if (hasNext)
            {
                // The ", " separator lets parseList read the text back. [a, b] becomes "a, b" and
                // then [a, b] again, but a tag containing a comma comes back split.
                finalString.append(", ");
            }
        }
        return finalString.toString();
    }

}
