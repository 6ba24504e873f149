/*
 * Zooms the composition view on each mouse press, by 2 normally and by 0.5 with Control held, and
 * shows a custom cursor while the tool is in use.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.integration.IMECompositionApplication;
import com.jhlabs.ie.Tool;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;

/**
 * The Zoom Tool.
 */
public class ZoomTool extends Tool {
	
	/**
	 * Loaded on first use and then shared by all instances, with its hot spot at (10, 9).
	 */
	private static Cursor cursor;

	public boolean doStartDrag() {
		view.zoomBy(event.isControlDown() ? 0.5 : 2.0);
		return true;
	}

	public void setCursor(Component c) {
		if (cursor == null)
			cursor = IMECompositionApplication.getCustomCursorImage("ZoomToolCursor.gif", new Point(10, 9)); //$NON-NLS-1$
		c.setCursor(cursor);
	}

	/**
	 * @see com.jhlabs.ie.Tool#getToolTipText()
	 */
	public String getToolTipText() {
		return Messages.getString("ZoomTool_Zoom_Tool"); //$NON-NLS-1$
	}
	/**
	 * @see com.jhlabs.ie.Tool#getHelpText()
	 */
	public String getHelpText() {
		return Messages.getString("ZoomTool_Zoom_Tool_Control_key_zoom_out"); //$NON-NLS-1$
	}
}
