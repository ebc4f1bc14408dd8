package com.inet.remote.gui.modules.repositorybrowser.manage;

import java.io.Serializable;

/**
 * The opener's part of a dialog: it checks the values the user confirmed with OK and carries out the
 * work they ask for.
 */
public interface DialogContext extends Serializable
{

    /**
     * Called when the user confirms the dialog.
     * 
     * @param values the values of the dialog, as the dialog collects them
     * @return null if the values were accepted and the dialog may close, else the message to show
     */
    String validate( Object values );
}
