/*
 * Renders each texture list entry as its icon with a localized label built from the icon's
 * description, using dark blue and white for selected rows.
 */
package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.Messages;

import java.awt.Color;
import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * A cell renderer for the texture chooser list.
 */
class TextureCellRenderer extends DefaultListCellRenderer {

    private Color highlightColor = new Color(0, 0, 128);

    public TextureCellRenderer() {
        // Needed so the background colours set for each cell are actually painted.
        setOpaque(true);
    }

    public Component getListCellRendererComponent(
            JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Every list value must be an ImageIcon; other values fail this cast.
        ImageIcon texture = (ImageIcon) value;

        setText(MessageFormat.format(Messages.getString("TextureChooser_Texture"), texture.getDescription())); //$NON-NLS-1$
        setIcon(texture);

        if (isSelected) {
            setBackground(highlightColor);
            setForeground(Color.white);
        } else {
            setBackground(Color.white);
            setForeground(Color.black);
        }

        return this;
    }

}
