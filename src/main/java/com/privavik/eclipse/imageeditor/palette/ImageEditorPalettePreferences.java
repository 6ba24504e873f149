/*
 * Keeps the flyout palette's dock location, state and width as integers in the plugin's preference
 * store, under three keys defined by the plugin. Each getter reads back what its matching setter
 * last wrote under the same key. All six accessors go through the two static helpers below.
 */
package com.privavik.eclipse.imageeditor.palette;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;

public final class ImageEditorPalettePreferences implements
        FlyoutPaletteComposite.FlyoutPreferences {

    /**
     * Fetches the store from the plugin's default instance on every call instead of caching it; a
     * key with no stored or default value reads as 0.
     */
    private static int getPropertyValue(String key) {
        return (ImageEditorPlugin.getDefault().getPreferenceStore().getInt(key));
    }

    /**
     * Writes straight to the plugin-wide store, so every palette using this class sees the new
     * value on its next read.
     */
    private static void setPropertyValue(String key, int value) {
        ImageEditorPlugin.getDefault().getPreferenceStore().setValue(key, value);
    }

    public int getDockLocation() {
        return getPropertyValue(ImageEditorPlugin.PROPERTY_PALETTE_POSITION);
    }

    public int getPaletteState() {
        return getPropertyValue(ImageEditorPlugin.PROPERTY_PALETTE_STATE);
    }

    public int getPaletteWidth() {
        return getPropertyValue(ImageEditorPlugin.PROPERTY_PALETTE_WIDTH);
    }

    public void setDockLocation(int location) {
        setPropertyValue(ImageEditorPlugin.PROPERTY_PALETTE_POSITION, location);
    }

    public void setPaletteState(int state) {
        setPropertyValue(ImageEditorPlugin.PROPERTY_PALETTE_STATE, state);
    }

    public void setPaletteWidth(int width) {
        setPropertyValue(ImageEditorPlugin.PROPERTY_PALETTE_WIDTH, width);
    }
}
