/* Stand-in for the JH Labs support class com.jhlabs.image.ColormapWell (not served by any registry): written from its callers. */
package com.jhlabs.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A strip showing a colormap from 0 on the left to 1 on the right. A colormap dragged from the
 * colormap list and dropped on it changes the well's colormap and notifies the change listeners.
 */
public class ColormapWell extends JComponent {

	private Colormap colormap;
	private EventListenerList listeners = new EventListenerList();

	public ColormapWell() {
		setBorder(BorderFactory.createLoweredBevelBorder());
		setPreferredSize(new Dimension(128, 20));
		new DropTarget(this, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
			public void drop(DropTargetDropEvent event) {
				Transferable transferable = event.getTransferable();
				if (isEnabled() && transferable.isDataFlavorSupported(ColormapTransferable.COLORMAP_FLAVOR)) {
					event.acceptDrop(DnDConstants.ACTION_COPY);
					try {
						changeColormap((Colormap) transferable.getTransferData(ColormapTransferable.COLORMAP_FLAVOR));
						event.dropComplete(true);
					} catch (Exception e) {
						event.dropComplete(false);
					}
				} else
					event.rejectDrop();
			}
		});
	}

	private void changeColormap(Colormap colormap) {
		setColormap(colormap);
		ChangeEvent event = new ChangeEvent(this);
		ChangeListener[] l = listeners.getListeners(ChangeListener.class);
		for (int i = 0; i < l.length; i++)
			l[i].stateChanged(event);
	}

	public void setColormap(Colormap colormap) {
		this.colormap = colormap;
		repaint();
	}

	public Colormap getColormap() {
		return colormap;
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(ChangeListener.class, listener);
	}

	protected void paintComponent(Graphics g) {
		Insets insets = getInsets();
		int w = getWidth() - insets.left - insets.right;
		int h = getHeight() - insets.top - insets.bottom;
		if (colormap == null || w <= 0)
			return;
		for (int x = 0; x < w; x++) {
			g.setColor(new Color(colormap.getColor(w == 1 ? 0 : (float) x / (w - 1))));
			g.drawLine(insets.left + x, insets.top, insets.left + x, insets.top + h - 1);
		}
	}
}
