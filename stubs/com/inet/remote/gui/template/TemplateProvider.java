/* Stand-in for the host server: hands out the frame of an application's page. */
package com.inet.remote.gui.template;

import java.io.Serializable;

/**
 * Holds the frame an application shows its modules in.
 */
public class TemplateProvider implements Serializable
{
    private final DefaultTemplate template = new DefaultTemplate();

    /**
     * @return the frame of the application's window
     */
    public DefaultTemplate getCurrentTemplate()
    {
        return template;
    }
}
