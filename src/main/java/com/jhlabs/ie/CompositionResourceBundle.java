/*
 * Supplies the English user-interface text for the image editor as a key-to-text table, which
 * ListResourceBundle looks up by key. It covers menus, selection and transform commands, filters,
 * zoom levels, panels, layer actions, paint modes and the about box.
 */
package com.jhlabs.ie;

import java.util.ListResourceBundle;

public class CompositionResourceBundle extends ListResourceBundle {

	/**
	 * Each row pairs a key with its text. Keys ending in .shortDesc or .longDesc hold action
	 * descriptions. paint0 to paint15 name the paint modes by index. The zoom keys give each
	 * magnification as view pixels to image pixels.
	 */
	private String[][] contents = {

	{"new", "New..."},
	{"new.shortDesc", "New..."},
	{"new.longDesc", "Create a new image"},
	{"imageMenu", "Image"},
	{"layerMenu", "Layer"},
	{"selectionMenu", "Selection"},
	
	{"copyMerged", "Copy Merged"},
	{"fillSelection", "Fill Selection"},
	{"floatSelection", "Float Selection"},
	{"dropSelection", "Drop Selection"},
	{"selectForeground", "Select Foreground"},
	{"selectInverse", "Invert"},
	{"growSelection", "Grow"},
	{"shrinkSelection", "Shrink"},
	{"featherSelection", "Feather..."},
	{"wrapSelection", "Wrap..."},
	{"selectionFromAlpha", "From Layer Transparency"},
	
	{"showGrid", "Show Grid"},
	
	{"cropImage", "Crop"},
	{"resizeImage", "Image Size..."},

	{"flipHorizontal", "Flip Horizontal"},
	{"flipVertical", "Flip Vertical"},
	{"flipDiagonal", "Flip Diagonal"},
	{"rotate90cw", "Rotate 90"},
	{"rotate90ccw", "Rotate -90"},
	{"rotate180", "Rotate 180"},

	{"flipHorizontalImage", "Flip Horizontal"},
	{"flipVerticalImage", "Flip Vertical"},
	{"flipDiagonalImage", "Flip Diagonal"},
	{"rotate90cwImage", "Rotate 90"},
	{"rotate90ccwImage", "Rotate -90"},
	{"rotate180Image", "Rotate 180"},
	{"rotate", "Rotate..."},
	
	{"filterMenu", "Filter"},
	{"repeatFilter", "Repeat Last Filter"},
	{"showLastFilter", "Show Last Filter"},
	
	{"zoom-1", "1:1"},
	{"zoom-2", "2:1"},
	{"zoom-4", "4:1"},
	{"zoom-8", "8:1"},
	{"zoom-16", "16:1"},

	{"showTools", "Tools"},
	{"showColors", "Colors"},
	{"showRGBColors", "RGB Colors"},
	{"showSwatches", "Swatches"},
	{"showGradients", "Gradients"},
	{"showLayers", "Layers"},
	{"showChannels", "Channels"},
	{"showTextures", "Textures"},
	{"showBrushes", "Brushes"},
	{"tidyWindows", "Tidy Windows"},
	{"toolProperties", "Tool Properties..."},
	
	{"actions", "Extras"},
	
	{"newLayer.shortDesc", "New Layer"},
	{"deleteLayer.shortDesc", "Delete Layer"},
	{"duplicateLayer.shortDesc", "Duplicate"},
	{"renameLayer.shortDesc", "Rename..."},
	{"moveLayerUp.shortDesc", "Move Up"},
	{"moveLayerDown.shortDesc", "Move Down"},
	{"mergeLayerDown.shortDesc", "Merge Down"},

	{"paintMode", "Paint Mode"},
	{"paint0", "Replace"},
	{"paint1", "Normal"},
	{"paint2", "Darken"},
	{"paint3", "Lighten"},
	{"paint4", "Add"},
	{"paint5", "Subtract"},
	{"paint6", "Difference"},
	{"paint7", "Multiply"},
	{"paint8", "Hue"},
	{"paint9", "Saturation"},
	{"paint10", "Brightness"},
	{"paint11", "Color"},
	{"paint12", "Screen"},
	{"paint13", "Average"},
	{"paint14", "Overlay"},
	{"paint15", "Dissolve"},

	{"aboutTitle", "About"},
	{"aboutMessage", "Image Editor 2.0 Copyright 2005 Pat Example"},

	};

	/**
	 * Returns the same array on every call. ListResourceBundle copies it into its lookup map the
	 * first time a key is requested, so later changes to the array are not seen.
	 */
	public Object[][] getContents() {
		return contents;
	}

}
