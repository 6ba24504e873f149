/*
 * Shows twenty texture images in a scrolling list and returns the image of the selected entry
 * through getTexture. Rows are drawn by TextureCellRenderer.
 */
package com.jhlabs.ie;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A component for choosing a texture.
 */
public class TextureChooser extends JPanel implements ListSelectionListener {

    private JList list;
    private JScrollPane scrollPane;
    private CompositionApplication application;
    private Vector icons;

    public TextureChooser(CompositionApplication application) {
        this.application = application;
        setLayout(new BorderLayout());

        icons = new Vector();
        // Loads indices 1000 through 1019, one icon per file; the relative path is resolved
        // against the working directory.
        for (int i = 1000; i <= 1019; i++)
            icons.addElement(new ImageIcon("textures/Tex#" + i + ".gif")); //$NON-NLS-1$ //$NON-NLS-2$

        list = new JList(icons);
        scrollPane = new JScrollPane(list);
        add(scrollPane, BorderLayout.CENTER);

        list.setCellRenderer(new TextureCellRenderer());
        list.setBackground(Color.white);
        list.getSelectionModel().addListSelectionListener(this);

        // Keeps the preferred width but fixes the height at 200 pixels.
        setSize(getPreferredSize().width, 200);
    }

    public void valueChanged(ListSelectionEvent e) {
    }

    public Image getTexture() {
        // Needs a selected entry; getSelectedIndex returns -1 when none is selected.
        int index = list.getSelectedIndex();
        ImageIcon icon = (ImageIcon) icons.elementAt(index);
        return icon.getImage();
    }

}
