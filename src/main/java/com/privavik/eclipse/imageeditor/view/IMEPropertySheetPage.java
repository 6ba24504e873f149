/*
 * Embeds a stack of Swing colour, colormap and layer panels in an SWT property sheet page by
 * bridging an SWT composite to an AWT frame. createControl creates the embedded composite,
 * attaches an AWT Frame to it through SWT_AWT and adds each panel, in a scroll pane, wired to the
 * shared CompositionApplication from IMEInterface. dispose removes those listeners, disposes the
 * panels and the frame, and nulls the fields, so it depends on createControl having run first.
 * setFocus and the composite's activate listener both pass focus on to the AWT frame.
 */
package com.privavik.eclipse.imageeditor.view;

import com.privavik.eclipse.imageeditor.integration.IMEInterface;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.ui.ColorChooser;
import com.jhlabs.ie.ui.ColorPatches;
import com.jhlabs.ie.ui.ColormapChooser;
import com.jhlabs.ie.ui.LayerPanel;
import com.jhlabs.ie.ui.PaletteColorChooser;
import com.jhlabs.ie.ui.RGBColorChooser;
import com.jhlabs.image.PaintingContext;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Panel;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * IME PropertySheetPage<br>
 *
 * @see IPropertySheetPage
 */
@SuppressWarnings("unused")
public class IMEPropertySheetPage implements IPropertySheetPage {

	private Composite propertySheet;
	Frame swt_awt_Frame;
	Panel swt_awt_Panel;
	
	private JPanel palettesPanel;
	private ColorChooser colorChooser;
	private ColormapChooser colormapChooser;
	private LayerPanel layerPanel;
	private ColorPatches colorPatches;
	private PaletteColorChooser paletteColorChooser;
	private RGBColorChooser rgbColorChooser;
	
	/**
	 * Create a instance of <code>IMEPropertySheetPage</code>.
	 * 
	 * @see IMEPropertySheetPage
	 */
	public IMEPropertySheetPage() {
	}

	/**
	 * Initializes a new ImagePropertySheetPage
	 * @param parent
	 */
	public void createControl(Composite parent) {
		// SWT.EMBEDDED is what lets SWT_AWT.new_Frame attach an AWT frame to this composite.
		propertySheet = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		propertySheet.setLayout(new GridLayout());
		propertySheet.setLayoutData(new GridData(GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
		// The null check covers activation before the frame is created and after dispose has
		// cleared it.
		propertySheet.addListener(SWT.Activate, new Listener() {
			public void handleEvent(Event event) {
		        if (event.type == SWT.Activate && swt_awt_Frame != null) {
		        	swt_awt_Frame.requestFocus();
		        }
			}
		});

		swt_awt_Frame = SWT_AWT.new_Frame(propertySheet);
		swt_awt_Panel = new Panel(new BorderLayout());
		swt_awt_Frame.add(swt_awt_Panel);
		
		palettesPanel = new JPanel();
		JScrollPane scrollPane = new JScrollPane(palettesPanel);
		swt_awt_Panel.add(scrollPane);
		palettesPanel.setLayout(new SuperGridLayout(0, 1));
		
		// Every panel below is tied to this application instance, and dispose fetches it again, so
		// both calls must return the same object for the listener removals to match.
		CompositionApplication ic = IMEInterface.getDefault().getApplication();
		
		colorPatches = new ColorPatches(ic.getPaintingContext());
		JPanel patchesPanel = new JPanel();
		patchesPanel.setLayout(new BorderLayout());
		patchesPanel.setBorder(new EmptyBorder(5, 2, 5, 0));
		patchesPanel.add(colorPatches, BorderLayout.WEST);
		palettesPanel.add(patchesPanel);

		colorChooser = new ColorChooser();
		colorChooser.addPropertyChangeListener(ic);
		colorChooser.startup(ic);
		palettesPanel.add(colorChooser);
		
		paletteColorChooser = new PaletteColorChooser(ic);
		// The listener goes on the colorSwatches member rather than on the chooser, and the
		// removal in dispose targets the same member.
		paletteColorChooser.colorSwatches.addPropertyChangeListener(ic);
		paletteColorChooser.startup(ic);
		palettesPanel.add(paletteColorChooser);
		
		rgbColorChooser = new RGBColorChooser();
		rgbColorChooser.addPropertyChangeListener(ic);
		rgbColorChooser.startup(ic);
		palettesPanel.add(rgbColorChooser);
		
		colormapChooser = new ColormapChooser(ic);
		colormapChooser.addPropertyChangeListener(ic);
		palettesPanel.add(colormapChooser);
		
		// No listener is registered for layerPanel; dispose only calls its own dispose method.
		layerPanel = new LayerPanel(ic);
		palettesPanel.add(layerPanel);
	}

	/**
	 * Listeners are removed before the Swing containers are emptied, the AWT frame is disposed
	 * before the SWT composite, and any field left null because createControl never ran causes a
	 * NullPointerException.
	 */
	public void dispose() {
		CompositionApplication ic = IMEInterface.getDefault().getApplication();
		
		paletteColorChooser.colorSwatches.removePropertyChangeListener(ic);
		rgbColorChooser.removePropertyChangeListener(ic);
		colorChooser.removePropertyChangeListener(ic);
		
		// These two removals go through the PaintingContext singleton, while the one for
		// colorPatches goes through the application's painting context.
		PaintingContext.getInstance().removePropertyChangeListener(colorChooser);
		PaintingContext.getInstance().removePropertyChangeListener(rgbColorChooser);
		
		colormapChooser.removePropertyChangeListener(ic);
		colormapChooser.dispose();
		
		ic.getPaintingContext().removePropertyChangeListener(colorPatches);
		
		palettesPanel.removeAll();
		swt_awt_Panel.removeAll();
		swt_awt_Frame.removeAll();
		swt_awt_Frame.dispose();
		swt_awt_Frame = null;
		swt_awt_Panel = null;
		colorPatches = null;
		palettesPanel = null;
		colorChooser = null;
		rgbColorChooser = null;
		paletteColorChooser = null;
		
		layerPanel.dispose();
		layerPanel = null;
		
		propertySheet.dispose();
		propertySheet = null;
	}

	/**
	 * Returns null before createControl and after dispose.
	 */
	public Control getControl() {
		return propertySheet;
	}

	public void setActionBars(IActionBars actionBars) {
		// not used 
	}

	/**
	 * The null check lets focus requests arrive before createControl or after dispose without
	 * effect.
	 */
	public void setFocus() {
        if (swt_awt_Frame != null) {
        	swt_awt_Frame.requestFocus();
        }
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// not used
	}
}
