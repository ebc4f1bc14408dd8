package com.inet.remote.gui.modules.repositorybrowser.objects;

import com.inet.remote.gui.i18n.Msg;
import com.inet.repository.permission.PermissionDefiner;

import nextapp.echo2.app.Color;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;

/**
 * This class creates the visual representation of the resource permission of the
 * current logged in user. If a permission is globally set for the resource it will be shown as
 * uppercase. If the permission isn't globally set, but only for the current folder the character
 * is shown as lowercase.
 */
public class PermissionView implements Comparable {

    /**
     * The definer of the permission of the resource.
     */
    private final PermissionDefiner permissionDefiner;

    /**
     * The access is an integer holding the permission bits visible for the
     * current logged in user.
     */
    private final int accessBits;

    /**
     * Creates a new instance.
     *
     * @param accessBits The integer holding the permission bits visible for the
     *                   current logged in user.
     * @param permissionDefiner The definer of the permission of the current resource
     */
    public PermissionView( int accessBits, PermissionDefiner permissionDefiner ) {
        this.accessBits = accessBits;
        this.permissionDefiner = permissionDefiner;
    }

    /**
     * Gives the definer of the permission of the resource.
     *
     * @return the permission definer of the resource.
     */
    public PermissionDefiner getPermissionDefiner() {
        return permissionDefiner;
    }

    /**
     * Compares the permission of this object with the given other instance and
     * returns -1 if the own combined file permission is smaller, 0 if they are
     * equal or 1 the other has a smaller combined file permission.
     *
     * @param other PermissionView The other instance to compare to.
     * @return int The compare result (0, 1, -1)
     */
    public int compareCombinedPermission( PermissionView other ) {
        // Orders only by the definer's combined permission; accessBits is not considered, so two
        // views that render differently can still compare as equal.
        return Integer.valueOf( permissionDefiner.getCombinedPermission() ).compareTo(
                Integer.valueOf( other.getPermissionDefiner().getCombinedPermission() ) );
    }

    /**
     * Return a String representation for the permission that is stored in this PermissionView instance.
     *
     * @return a String representations that shows uppercase characters if a permission is globally set for that
     *          resource or lowercase if the current permission set is only valid for the current folder. Characters
     *          are returned in the order "rwx". A permission denied is indicated by a hyphen '-'.
     */
    @Override
    public String toString() {

        // For each bit, a bit missing from accessBits always gives '-'; otherwise the global
        // permission wins over the local one, and a bit set in neither also gives '-'. Example:
        // accessBits 6, global 4, local 2 gives "Rw-".
        StringBuilder txt = new StringBuilder();

        // bit 4 = read, bit 2 = write, bit 1 = execute
        txt.append( (accessBits & 4) == 0 ? "-"
                : (permissionDefiner.getGlobalPermission() & 4) != 0 ? "R"
                        : (permissionDefiner.getLocalPermission() & 4) != 0 ? "r" : "-" );

        txt.append( (accessBits & 2) == 0 ? "-"
                : (permissionDefiner.getGlobalPermission() & 2) != 0 ? "W"
                        : (permissionDefiner.getLocalPermission() & 2) != 0 ? "w" : "-" );

        txt.append( (accessBits & 1) == 0 ? "-"
                : (permissionDefiner.getGlobalPermission() & 1) != 0 ? "X"
                        : (permissionDefiner.getLocalPermission() & 1) != 0 ? "x" : "-" );

        return txt.toString();
    }

    /**
     * Creates a row with the characters shown as labels. Sets tooltips for each character to get a print out in the GUI.
     *
     * @param msg The messages to get the right localized message.
     * @return The row with one label for each permission character.
     */
    public Row createLabelRow( Msg msg ) {
        Row row = new Row();
        row.setCellSpacing( new Extent( 5 ) );

        // The text is always three characters in the order read, write, execute, so the index i
        // selects the matching tooltip for '-'.
        String txt = this.toString();
        for( int i = 0; i < txt.length(); i++ ) {
            char letter = txt.charAt( i );

            // The label text is always lowercase; the global or local distinction is carried only
            // by the colour and tooltip, which are taken from the original letter.
            Label label = new Label( String.valueOf( letter ).toLowerCase() );
            label.setStyleName( "monospace" );
            if( letter == '-' ) {
                switch( i ) {
                    case 0:
                        label.setToolTipText( msg.getMsg( "permission.right.read.none" ) );
                        break;
                    case 1:
                        label.setToolTipText( msg.getMsg( "permission.right.write.none" ) );
                        break;
                    case 2:
                        label.setToolTipText( msg.getMsg( "permission.right.execute.none" ) );
                        break;
                    default:
                        break;
                }

            } else {
                // Lowercase (local only) is shown in blue, uppercase (global) in green; hyphens
                // keep the default colour.
                if( Character.isLowerCase( letter ) ) {
                    label.setForeground( new Color( 0, 0, 220 ) );
                } else {
                    label.setForeground( new Color( 0, 160, 0 ) );
                }

                switch( letter ) {
                    case 'r':
                        label.setToolTipText( msg.getMsg( "permission.right.read.local" ) );
                        break;
                    case 'R':
                        label.setToolTipText( msg.getMsg( "permission.right.read.global" ) );
                        break;
                    case 'w':
                        label.setToolTipText( msg.getMsg( "permission.right.write.local" ) );
                        break;
                    case 'W':
                        label.setToolTipText( msg.getMsg( "permission.right.write.global" ) );
                        break;
                    case 'x':
                        label.setToolTipText( msg.getMsg( "permission.right.execute.local" ) );
                        break;
                    case 'X':
                        label.setToolTipText( msg.getMsg( "permission.right.execute.global" ) );
                        break;
                    default:
                        break;
                }
            }
            row.add( label );
        }

        return row;
    }

    /**
     * Compares this object with the specified object for order. Returns a
     * negative integer, zero, or a positive integer as this object is less
     * than, equal to, or greater than the specified object.
     *
     * @param o the object to be compared.
     * @return a negative integer, zero, or a positive integer as this object is
     *         less than, equal to, or greater than the specified object.
     * @see PermissionView#compareCombinedPermission(PermissionView)
     */
    @Override
    public int compareTo( Object o ) {
        // Throws ClassCastException for objects that are not PermissionView and
        // NullPointerException for null.
        return compareCombinedPermission( (PermissionView)o );
    }
}
