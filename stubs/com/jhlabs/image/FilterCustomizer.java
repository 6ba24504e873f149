/* Stand-in for the JH Labs support class com.jhlabs.image.FilterCustomizer (not served by any registry): written from its callers. */
package com.jhlabs.image;

import java.beans.Customizer;

import javax.swing.JPanel;

/**
 * Base of the panels that edit a filter or a tool. The object to edit is given with setObject;
 * the program hosting the filter is given with setFilterContext.
 */
public abstract class FilterCustomizer extends JPanel implements Customizer {

	protected FilterContext filterContext;

	public void setFilterContext(FilterContext filterContext) {
		this.filterContext = filterContext;
	}
}
