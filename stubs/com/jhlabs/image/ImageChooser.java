/* Stand-in for the JH Labs support class com.jhlabs.image.ImageChooser (not served by any registry): written from its callers. */
package com.jhlabs.image;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * Chooses an image file. The button opens a file chooser; the image read from the chosen file
 * is shown as a thumbnail and becomes the chooser's image, and the item listeners are told it
 * was selected.
 */
public class ImageChooser extends JPanel implements ActionListener {

	private static final int THUMBNAIL_SIZE = 48;

	private BufferedImage image;
	private JLabel thumbnail;
	private JButton button;
	private EventListenerList listeners = new EventListenerList();

	public ImageChooser() {
		setLayout(new BorderLayout(5, 0));
		add(thumbnail = new JLabel(), BorderLayout.WEST);
		add(button = new JButton("Choose..."), BorderLayout.CENTER);
		button.addActionListener(this);
	}

	public BufferedImage getImage() {
		return image;
	}

	public void actionPerformed(ActionEvent e) {
		JFileChooser fileChooser = new JFileChooser();
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File file = fileChooser.getSelectedFile();
		try {
			BufferedImage newImage = ImageIO.read(file);
			if (newImage == null)
				throw new IOException("Unknown image format: " + file.getName());
			image = newImage;
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), null, JOptionPane.ERROR_MESSAGE);
			return;
		}
		thumbnail.setIcon(new ImageIcon(image.getScaledInstance(THUMBNAIL_SIZE, -1, Image.SCALE_SMOOTH)));
		thumbnail.setToolTipText(file.getName());
		// an ItemEvent's source must be an ItemSelectable: the button is one
		ItemEvent event = new ItemEvent(button, ItemEvent.ITEM_STATE_CHANGED, image, ItemEvent.SELECTED);
		ItemListener[] l = listeners.getListeners(ItemListener.class);
		for (int i = 0; i < l.length; i++)
			l[i].itemStateChanged(event);
		revalidate();
	}

	public void addItemListener(ItemListener listener) {
		listeners.add(ItemListener.class, listener);
	}
}
