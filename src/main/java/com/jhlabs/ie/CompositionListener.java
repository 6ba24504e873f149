/*
 * Callback through which a composition tells its views about changes.
 */
package com.jhlabs.ie;

import java.util.EventListener;

public interface CompositionListener extends EventListener {

	public void imageChanged ( CompositionEvent evt );

}
