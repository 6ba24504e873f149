/*
 * Keeps the palette viewer's layout setting in the plugin's preference store instead of the base
 * class's own storage. An inner listener registered on that store hands the name of each changed
 * property to the inherited handlePreferenceStorePropertyChanged.
 */
package com.privavik.eclipse.imageeditor.palette;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;

import org.eclipse.gef.ui.palette.DefaultPaletteViewerPreferences;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class ImageEditorPaletteViewerPreferences extends
        DefaultPaletteViewerPreferences {

    /**
     * Forwards only the property name, not the old or new value, so the inherited handler must
     * read the current value itself.
     */
    private class PreferenceStoreListener implements IPropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
            handlePreferenceStorePropertyChanged(event.getProperty());
        }
    }

    private PreferenceStoreListener listener = new PreferenceStoreListener();

    /**
     * Registering in the constructor means a store change made by any code, including
     * setLayoutSetting below, reaches the inherited handler.
     */
    public ImageEditorPaletteViewerPreferences() {
        ImageEditorPlugin.getDefault().getPreferenceStore()
                .addPropertyChangeListener(listener);
    }

    /**
     * Reads under the inherited layout key, so the value is shared with every other reader of the
     * plugin store.
     */
    public int getLayoutSetting() {
        return ImageEditorPlugin.getDefault().getPreferenceStore().getInt(
                DefaultPaletteViewerPreferences.PREFERENCE_LAYOUT);
    }

    public void setLayoutSetting(int setting) {
        ImageEditorPlugin.getDefault().getPreferenceStore().setValue(
                DefaultPaletteViewerPreferences.PREFERENCE_LAYOUT, setting);
    }

}
