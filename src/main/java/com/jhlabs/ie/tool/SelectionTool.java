package com.jhlabs.ie.tool;

import com.jhlabs.ie.ImageTool;

/**
 * Base of the tools that change the selection rather than the pixels. CompositionView treats them
 * specially: a press inside a floating selection moves the selection with the arrow tool, and
 * Alt does not switch to the dropper.
 */
public class SelectionTool extends ImageTool {

	public SelectionTool() {
	}

	public boolean isSelectionTool() {
		return true;
	}

	/**
	 * Every press starts a drag.
	 */
	public boolean doStartDrag() {
		return true;
	}

}
