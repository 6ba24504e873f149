/*
 * Caches one icon per colormap and recycles the icons of removed colormaps. disposeIcon moves an
 * icon onto a stack, and getIcon reuses it for the next uncached colormap, marking it for a redraw
 * through setColormap.
 */
package com.jhlabs.ie.ui;

import com.jhlabs.image.Colormap;

import java.util.Hashtable;
import java.util.Stack;

import javax.swing.Icon;

/**
 * A factory for creating color map icons
 */

public class ColormapIconFactory {
	private static Hashtable icons = new Hashtable();
	private static Stack iconStack = new Stack();

	public static ColormapIcon getIcon(Colormap cmap) {
    // Guards the Hashtable lookup, which rejects null keys.
    if (cmap == null)
    	return null;
		ColormapIcon answer = (ColormapIcon) icons.get(cmap);
		if (answer == null) {
			if (iconStack.size() != 0) {
				answer = (ColormapIcon) iconStack.pop();
				answer.setColormap(cmap);
			} else {
		        answer = new ColormapIcon(cmap, 128, 16);
			}
			icons.put(cmap, answer);
		}
		return answer;
	}
	
	public static void disposeIcon(Colormap cmap) {
		Icon icon = (Icon) icons.get(cmap);
		if (icon != null) {
			iconStack.push(icon);
		}
		icons.remove(cmap);
	}
}
