package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.ImageTask;
import com.jhlabs.ie.ImageTool;
import com.jhlabs.ie.ui.FontChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A click asks for a line of text and its font, and puts the text in the paint colour on the
 * image, with its baseline starting at the click. The text arrives as a floating selection, so it
 * can still be moved before it is dropped. In the plug-in the editor then switches to the arrow
 * tool for that.
 */
public class TextTool extends ImageTool {

	private ImageEditor activeEditor;
	private Font font = new Font("SansSerif", Font.PLAIN, 24);
	private String text = "";

	public TextTool() {
	}

	/**
	 * The editor whose image the tool works on, or null when there is none.
	 */
	public void setActiveEditor(ImageEditor editor) {
		activeEditor = editor;
	}

	public boolean doStartDrag() {
		return true;
	}

	/**
	 * The text is asked for when the button is released.
	 */
	public void doEndDrag() {
		int x = view.XTox(currX);
		int y = view.YToy(currY);
		int color = view.getPaintColor(event);

		JTextField field = new JTextField(text, 30);
		FontChooser fontChooser = new FontChooser();
		fontChooser.setObject(font);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(field, BorderLayout.NORTH);
		panel.add(fontChooser, BorderLayout.CENTER);
		if (JOptionPane.showConfirmDialog(view, panel, "Text", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		text = field.getText();
		font = fontChooser.getObject();

		if (text.length() == 0)
			return;
		FontRenderContext frc = new FontRenderContext(null, true, true);
		TextLayout layout = new TextLayout(text, font, frc);
		// Pixel bounds relative to the start of the baseline; blank text has none.
		Rectangle bounds = layout.getPixelBounds(frc, 0, 0);
		if (bounds.isEmpty())
			return;
		BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(color, true));
		layout.draw(g, -bounds.x, -bounds.y);
		g.dispose();

		view.doTask(new TextTask(view.getComposition(), image, x + bounds.x, y + bounds.y));
		if (activeEditor != null)
			activeEditor.setArrowTool();
	}

	/**
	 * Adds the text image as a floating selection over the active layer. Undo takes it away
	 * again.
	 */
	class TextTask extends ImageTask {

		private BufferedImage image;
		private int x, y;

		public TextTask(Composition composition, BufferedImage image, int x, int y) {
			super(composition);
			this.image = image;
			this.x = x;
			this.y = y;
		}

		public void doTask() {
			composition.startUpdate();
			composition.addFloatingLayer(image, x, y);
			composition.endUpdate();
		}

		public String getPresentationName() {
			return "Text";
		}
	}

	public String getToolTipText() {
		return Messages.getString("TextTool_Text_Tool"); //$NON-NLS-1$
	}

	public String getHelpText() {
		return Messages.getString("TextTool_Text_Tool_click_where_the_text_should_start"); //$NON-NLS-1$
	}

}
