/* Stand-in for the EchoPointNG library: a pane of tabs. */
package echopointng;

import nextapp.echo2.app.Column;

/**
 * An Echo2 column, drawn by Echo2's column renderer, in place of the library's pane of tabs; the
 * plug-in only declares one and enables or disables it.
 */
public class TabbedPane extends Column
{
}
