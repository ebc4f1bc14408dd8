/* Stand-in for the host server: an image of the class path, the same for every session. */
package com.inet.remote.gui;

import nextapp.echo2.app.ResourceImageReference;

/**
 * An Echo2 image read from the class path.
 */
public class StaticImageReference extends ResourceImageReference
{
    /**
     * @param resource the image's class path resource, for example "/com/inet/.../folder_16.gif"
     */
    public StaticImageReference( String resource )
    {
        super( resource );
    }
}
