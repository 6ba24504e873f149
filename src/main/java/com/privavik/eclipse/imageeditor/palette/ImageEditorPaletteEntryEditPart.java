package com.privavik.eclipse.imageeditor.palette;

import com.privavik.eclipse.imageeditor.util.ImageEditorUtil;

import org.eclipse.draw2d.ActionEvent;
import org.eclipse.draw2d.ActionListener;
import org.eclipse.draw2d.ButtonBorder;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.Toggle;
import org.eclipse.gef.internal.ui.palette.editparts.PaletteEditPart;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteViewerPreferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Image;

/**
 * Edit part of an ImageToolPaletteEntry. The palette viewer has no edit domain, so the entry's
 * figure is a plain draw2d toggle that reacts to the mouse itself: a click runs the entry's action
 * (or makes its tool the current one), a double click runs the entry's double-click action. The
 * toggle shows the entry as checked while it is the current tool, and greyed while it is disabled.
 */
public class ImageEditorPaletteEntryEditPart extends PaletteEditPart {

	/**
	 * Made in createFigure(); refreshVisuals(), nameNeededInToolTip() and removeNotify() all rely
	 * on it being set by then.
	 */
	private DetailedLabelFigure2 customLabel;

	// The entry reports tool changes and enablement changes; any of them may change how the
	// other entries look too, so the whole palette is refreshed.
	private IPropertyChangeListener entryListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			refreshPalette();
		}
	};

	public ImageEditorPaletteEntryEditPart(PaletteEntry paletteEntry) {
		super(paletteEntry);
	}

	private ImageToolPaletteEntry getImageToolEntry() {
		// Every entry of this edit part must be an ImageToolPaletteEntry, or this cast throws
		// ClassCastException.
		return (ImageToolPaletteEntry) getPaletteEntry();
	}

	public void activate() {
		super.activate();
		getImageToolEntry().addActionListener(entryListener);
	}

	/**
	 * Removed before super.deactivate(), the reverse of activate(), so no entry event starts a
	 * palette refresh from a part being taken down.
	 */
	public void deactivate() {
		getImageToolEntry().removeActionListener(entryListener);
		super.deactivate();
	}

	public IFigure createFigure() {
		customLabel = new DetailedLabelFigure2();
		Toggle button = new Toggle(customLabel);
		button.setBorder(new ButtonBorder(ButtonBorder.SCHEMES.TOOLBAR));
		button.setRolloverEnabled(true);
		button.setRequestFocusEnabled(false);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				getImageToolEntry().executeAction();
				// A click lets the toggle flip its own selection; the refresh puts every entry's
				// selection back to what isChecked() reports.
				refreshPalette();
			}
		});
		button.addMouseListener(new MouseListener.Stub() {
			public void mouseDoubleClicked(MouseEvent me) {
				getImageToolEntry().executeDoubleclickAction();
			}
		});
		return button;
	}

	/**
	 * Refreshes every edit part of the palette, so the previously checked entry is unchecked.
	 */
	private void refreshPalette() {
		ImageEditorUtil.refreshPartChildren(getViewer().getRootEditPart());
	}

	private ImageDescriptor getIcon() {
		ImageToolPaletteEntry entry = getImageToolEntry();
		// The large icon is used only when the viewer asks for it and the entry has one; the small
		// icon may still be null.
		if (getPreferenceSource().useLargeIcons() && entry.getLargeIcon() != null)
			return entry.getLargeIcon();
		return entry.getSmallIcon();
	}

	/**
	 * The viewer's layout, except that an entry without icon shows its name where the icons
	 * layout would leave it empty.
	 */
	private int getLayoutMode() {
		int layoutMode = getPreferenceSource().getLayoutSetting();
		if (layoutMode == PaletteViewerPreferences.LAYOUT_ICONS && getIcon() == null)
			layoutMode = PaletteViewerPreferences.LAYOUT_LIST;
		return layoutMode;
	}

	protected boolean nameNeededInToolTip() {
		// in the icons layout the label shows no name, so the tool tip carries it
		return getLayoutMode() == PaletteViewerPreferences.LAYOUT_ICONS
				|| customLabel.isNameTruncated();
	}

	protected void refreshVisuals() {
		ImageToolPaletteEntry entry = getImageToolEntry();
		customLabel.setLayoutMode(getLayoutMode());
		customLabel.setName(entry.getLabel());
		customLabel.setDescription(entry.getDescription());
		setImageDescriptor(getIcon());

		Toggle button = (Toggle) getFigure();
		button.setEnabled(entry.isEnabled());
		button.setSelected(entry.isChecked());
		// Set last, because the tool tip depends on the layout mode and on whether the name just
		// set is truncated.
		button.setToolTip(createToolTip());
	}

	protected void setImageInFigure(Image image) {
		customLabel.setImage(image);
	}

	public void removeNotify() {
		// The label is made per figure in createFigure(), so it is disposed when the figure leaves
		// the viewer.
		customLabel.dispose();
		super.removeNotify();
	}
}
