package com.jhlabs.ie;

import com.jhlabs.app.Plugin;

/**
 * Interface implemented by all palette plugins.
 */
public interface Palette extends Plugin {

    /**
     * Returns the name of this plugin.
     *
     * @return the name of this plugin.
     */
    public String getName();

}
