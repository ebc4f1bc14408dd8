/* Stand-in for the host server: a split pane whose separator drag does not select the page's text. */
package com.inet.remote.gui.echo2;

import nextapp.echo2.app.SplitPane;

/**
 * An Echo2 split pane; the host's version also keeps the browser from selecting text while the
 * separator is dragged, which Echo2's own split pane already does.
 */
public class PreventSelectionSplitPane extends SplitPane
{
}
