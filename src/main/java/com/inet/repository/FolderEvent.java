package com.inet.repository;

import java.util.Objects;

import javax.swing.event.ChangeEvent;

/**
 * A FolderEvent is fired when a CCFolder's contents (children) changes.
 */
public class FolderEvent extends ChangeEvent
{
    private int level = 0;

    /**
     * Constructs a FolderEvent object.
     *
     * @param folder
     *            the source Object (typically <code>this</code>)
     * @param level
     *            level, 0 means the same level as the ccfolder, 1 one level deeper and so on
     */
    public FolderEvent( CCFolder folder, int level )
    {
        super(folder);
        this.level = level;
    }

    /**
     * gets the CCFolder that changed
     *
     * @return the CCFolder object where the contents changed
     */
    public CCFolder getFolder()
    {
        // Calls super.getSource(), because getSource is overridden to call this method and would
        // otherwise recurse without end.
        return (CCFolder)super.getSource();
    }

    /**
     * gets the level in which the folder contents changed. The folder itself, one level deeper, two levels deeper and
     * so on
     *
     * @return level
     */
    public int getLevel()
    {
        return level;
    }


    @Override
    public boolean equals(Object obj)
    {
        // Events are equal when folder and level match. Any other object falls back to the
        // inherited identity comparison.
        if(obj instanceof FolderEvent)
        {
            FolderEvent other = (FolderEvent)obj;
            boolean ret = true;
            ret &= (other.getFolder() == null ? this.getFolder() == null : other.getFolder().equals(this.getFolder()));
            ret &= other.getLevel() == this.getLevel();
            return ret;
        }
        return super.equals(obj);
    }


    @Override
    public int hashCode()
    {
        return Objects.hash( getFolder(), Integer.valueOf( level ) );
    }


    @Override public Object getSource()
    {
        return getFolder();
    }
}
