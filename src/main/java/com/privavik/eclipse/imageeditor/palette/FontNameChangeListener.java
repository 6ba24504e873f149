/*
 * Calls the font manager's handleFontChanged only when a property change names that manager's
 * font, ignoring every other property.
 */
package com.privavik.eclipse.imageeditor.palette;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

final class FontNameChangeListener implements IPropertyChangeListener {

	final FlyoutPaletteComposite.FontManager fontManager;

	/**
	 * @param fontManager
	 */
	FontNameChangeListener(FlyoutPaletteComposite.FontManager fontManager) {
		this.fontManager = fontManager;
	}

	public void propertyChange(PropertyChangeEvent event) {
		// fontName is the receiver of equals, so a null event property simply fails the test.
		if (this.fontManager.fontName.equals( event.getProperty() ) )
			this.fontManager.handleFontChanged();
	}    
}
