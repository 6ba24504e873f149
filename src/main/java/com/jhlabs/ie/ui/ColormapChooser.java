/*
 * Shows the application's shared list of colormaps as a palette, lets the user add, duplicate,
 * remove and edit gradients from a menu, and publishes the selected colormap to the shared
 * PaintingContext. Every chooser is built on the application's one DefaultListModel, so loading,
 * adding and removing all change that shared model, and the bundled gradients are parsed into it
 * once per class load. Menu actions go through actionPerformed to the do methods. Selection
 * changes go through valueChanged, which also enables or disables the menu items. Gradients are
 * edited in a non-modal dialog on a clone that is copied back on Apply or OK, and list cells and
 * drag images use icons cached by ColormapIconFactory.
 */
package com.jhlabs.ie.ui;

import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.integration.IMEInterface;
import com.jhlabs.app.Application;
import com.jhlabs.awt.DoubleClickAdapter;
import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.Palette;
import com.jhlabs.image.Colormap;
import com.jhlabs.image.ColormapTransferable;
import com.jhlabs.image.Gradient;
import com.jhlabs.image.GradientHandler;
import com.jhlabs.image.LinearColormap;
import com.jhlabs.image.PaintingContext;
import com.jhlabs.xml.XMLParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class displays a ColormapChooser panel with a menubar and a list of colormaps.
 */
public class ColormapChooser extends JPanel implements Palette, ActionListener, ListSelectionListener {
  /**
   * Supplies the shared colormap model, the owning frame for error dialogs and the file pickers;
   * dispose sets it to null, after which the panel's actions cannot be used.
   */
  private CompositionApplication application;
  private JList list;
  private JScrollPane scrollPane ;
  /**
   * Last selected colormap, set only in valueChanged and returned by getColormap; null while
   * nothing is selected.
   */
  private Colormap colormap;
  private JMenuItem loadItem;
  private JMenuItem saveItem;
  private JMenuItem newItem;
  private JMenuItem duplicateItem;
  private JMenuItem removeItem;
  private JMenuItem editItem;
  private DoubleClickAdapter doubleClickListener;
  private JMenuBar menuBar;
  private JMenu fileMenu;
  /**
   * Shared by all instances: only the first chooser built appends the bundled gradients to the
   * application's model, and the flag is set even when that load failed, so the load is not
   * retried.
   */
  private static boolean colorMapLoaded = false;

  /**
   * List that starts a drag of the selected colormap as a ColormapTransferable; its
   * DragSourceListener callbacks are empty, so the list itself does not change when a drag ends,
   * even for a move.
   */
  static class ColormapList extends JList implements DragGestureListener, DragSourceListener {
    private DragSource dragSource = null;
    private DragSourceContext dragSourceContext = null;

    public ColormapList(ListModel model) {
      super(model);
      dragSource = DragSource.getDefaultDragSource();
      DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(this,
          DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE, this);
 	  dgr.setSourceActions(dgr.getSourceActions() & ~4);
    }

    public void dragGestureRecognized(DragGestureEvent event) {
      // The drag carries the selected value, not necessarily the item under the pointer; with
      // nothing selected no drag starts.
      Colormap cmap = (Colormap)getSelectedValue();
      if (cmap == null) {
        return;
      }
      ColormapTransferable ctransfer = new ColormapTransferable(cmap);

      // Uses the no-drop cursor that matches the gesture's action, move or copy.
      Cursor cursor = event.getDragAction() == DnDConstants.ACTION_MOVE ? DragSource.DefaultMoveNoDrop : DragSource.DefaultCopyNoDrop;
      if (DragSource.isDragImageSupported()) {
        ColormapIcon icon = ColormapIconFactory.getIcon(cmap);
        Image img = icon.getImage().getScaledInstance(128,12,Image.SCALE_REPLICATE);
        Point dragOffset = event.getDragOrigin();
        // Turns the pointer position into an offset from the top of the list cell under it, so the
        // drag image lines up with that cell: a press at (40, 53) over a cell whose top is at y 48
        // gives (40, 5), and the image is placed at (-40, -5) from the pointer.
        Point listItemLocation = indexToLocation(locationToIndex(dragOffset));
        dragOffset.setLocation(dragOffset.getX(), dragOffset.getY() - listItemLocation.getY());
        dragSource.startDrag(event, cursor, img, new Point(-dragOffset.x,-dragOffset.y), ctransfer, this);
      }
      else {
    	// Without drag-image support only the cursor shows the drag.
    	dragSource.startDrag(event, cursor,ctransfer,this);
      }
    }
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }
    public void dragEnter(DragSourceDragEvent dsde) {
    }
    public void dragOver(DragSourceDragEvent dsde) {
    }
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }
    public void dragExit(DragSourceEvent dse) {
    }
  }

  /**
   * Builds a chooser for the application singleton; being private, it is reachable only from
   * inside this class.
   */
  private ColormapChooser() {
    this((CompositionApplication)CompositionApplication.getInstance());
  }

  public ColormapChooser(CompositionApplication application) {
    this.application = application;
    setLayout(new BorderLayout());

    menuBar = new JMenuBar();
    fileMenu = new JMenu(Messages.getString("ColormapChooser_menu_Gradients")); //$NON-NLS-1$
    fileMenu.setIcon(new ImageIcon(getClass().getResource("menu.png"))); //$NON-NLS-1$
    menuBar.add(fileMenu);
    fileMenu.add(newItem = new JMenuItem(Messages.getString("ColormapChooser_menuItem_New"))); //$NON-NLS-1$
    fileMenu.add(duplicateItem = new JMenuItem(Messages.getString("ColormapChooser_menuItem_Duplicate"))); //$NON-NLS-1$
    fileMenu.add(removeItem = new JMenuItem(Messages.getString("ColormapChooser_menuItem_Remove"))); //$NON-NLS-1$
    fileMenu.addSeparator();
    fileMenu.add(editItem = new JMenuItem(Messages.getString("ColormapChooser_menuItem_Edit"))); //$NON-NLS-1$
    
    newItem.addActionListener(this);
    duplicateItem.addActionListener(this);
    removeItem.addActionListener(this);
    editItem.addActionListener(this);
    add(menuBar, "North");

    if (!colorMapLoaded) {
      loadDefaultColormaps();
      colorMapLoaded = true;
    }
    // All choosers wrap the same application model, so a change made here shows in every open
    // chooser.
    list = new ColormapList(application.getColormaps());

    scrollPane = new JScrollPane(list);
    add(scrollPane, "Center");  //$NON-NLS-1$
    
    list.setCellRenderer(new ColormapCellRenderer());
    list.setBackground(Color.white);
    list.getSelectionModel().addListSelectionListener(this);
    list.setVisibleRowCount(IMEInterface.getDefault().getVisibleColormapChooserRowCount(5));

    // The adapter is kept in a field so dispose can remove it from the list's mouse listeners.
    this.doubleClickListener = new DoubleClickAdapter(this, list);
    // Keeps the preferred width but fixes the height at 200 pixels.
    setSize(getPreferredSize().width,  200);
  }

/**
 * Detaches each listener this panel added and drops its components and references, so the panel
 * stops reacting to, and holding on to, the shared model and the application; the panel cannot be
 * reused afterwards.
 */
public void dispose() {
	list.removeMouseListener(doubleClickListener);
	this.doubleClickListener = null;
	list.getSelectionModel().removeListSelectionListener(this);
	// Leaves the application's shared model, which outlives this panel.
	list.setModel(new DefaultListModel());
	list.setCellRenderer(null);
	newItem.removeActionListener(this);
	duplicateItem.removeActionListener(this);
	removeItem.removeActionListener(this);
	editItem.removeActionListener(this);
	fileMenu.removeAll();
	menuBar.removeAll();
	scrollPane.removeAll();
	scrollPane = null;
	newItem = null;
	duplicateItem = null;
	removeItem = null;
	editItem = null;
	fileMenu = null;
	menuBar = null;
    list = null;
    removeAll();
    this.application = null;
}
/**
 * Registers the application for this panel's property changes; the cast requires app to be a
 * CompositionApplication.
 */
public void startup(Application app) {
  this.addPropertyChangeListener(
    (CompositionApplication) app);
}

public void shutdown() {
}

	/**
	 * Runs on every selection change, including clearing it, which publishes null to the
	 * PaintingContext and disables all three actions; duplicate and edit also need a Gradient
	 * because both cast the selection to one.
	 */
	public void valueChanged(ListSelectionEvent e) {
		colormap = (Colormap) list.getSelectedValue();
		PaintingContext.getInstance().setColormap(colormap);
		Object selected = list.getSelectedValue();
		removeItem.setEnabled(selected != null);
		duplicateItem.setEnabled(selected != null && selected instanceof Gradient);
		editItem.setEnabled(selected != null && selected instanceof Gradient);
		
	}
  /**
   * Reads the gradients.xml resource beside this class; a missing resource is skipped silently,
   * while a read or parse error shows an error dialog.
   */
  private void loadDefaultColormaps() {
    try {
      InputStream inputStream =
          getClass().getResourceAsStream("gradients.xml"); //$NON-NLS-1$
      if (inputStream != null)
        loadColormaps(inputStream);
    }
     catch (Exception e) {
      JOptionPane.showMessageDialog(application.getFrame(),
                                    Messages.getString("ColormapChooser_message_Can_not_read_file"), //$NON-NLS-1$
                                    Messages.getString("ColormapChooser_Error"), //$NON-NLS-1$
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * The application's file picker returns null when no file is chosen, and then nothing is loaded.
   */
  private void doLoad() {
    File file = application.getFileToOpen();
    if (file != null) {
      try {
        loadColormaps(new FileInputStream(file));
      }
       catch (Exception e) {
        JOptionPane.showMessageDialog(application.getFrame(),
                                      Messages.getString("ColormapChooser_message_Can_not_read_file"), //$NON-NLS-1$
                                      Messages.getString("ColormapChooser_Error"), //$NON-NLS-1$
                                      JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Parses the XML with a GradientHandler and appends each colormap it collects after those
   * already in the shared model, so loading the same file twice lists its maps twice.
   */
  private void loadColormaps(InputStream inputStream) throws
      IOException, SAXException {
    GradientHandler handler = new GradientHandler();
    XMLParser parser = new XMLParser();
    parser.setDocumentHandler(handler);
    try {
      parser.parse(new InputSource(inputStream));
    } finally {
      // Closes the stream whether or not parsing succeeds, so this method owns the stream it is
      // given.
      inputStream.close();
    }
    Vector colormaps = handler.getColormaps();
    // A null result from the handler adds nothing.
    if (colormaps == null)
      return;
    DefaultListModel model = application.getColormaps();
    Enumeration elements = colormaps.elements();
    while (elements.hasMoreElements()) {
      Object cmap = elements.nextElement();
      model.addElement(cmap);
    }
  }

  /**
   * Writes the whole shared model as a colormaps XML document: gradients as their inner knots,
   * linear maps as their two end colors, and any other colormap as 256 sampled colors.
   */
  private void doSave() {
    File file = application.getFileToSave();
    if (file != null) {
      try {
        FileOutputStream os = new FileOutputStream(file);
        PrintStream stream = new PrintStream(os);
        Enumeration elements = application.getColormaps().elements();
        // Blend names are indexed by the knot's blend value shifted right four bits; for example
        // 0x20 gives index 2, spline, and both 0 and 1 give linear.
        String blends[] = new String[] {
            "linear", "linear", "spline", "circle-up", "circle-down", "constant"};
        // Type names are indexed directly by the knot type, which this table covers from 0 to 2.
        String types[] = new String[] {
            "rgb", "hue-cw", "hue-ccw"};

        stream.println("<colormaps>"); //$NON-NLS-1$

        while (elements.hasMoreElements()) {
          Colormap map = (Colormap) elements.nextElement();
          // The Gradient and LinearColormap checks must come before the general Colormap case,
          // which would otherwise take them too.
          if (map instanceof Gradient) {
            Gradient gradient = (Gradient) map;
            stream.println(" <gradient-colormap>");  //$NON-NLS-1$
            // Skips the first and last knots: with 5 knots only indices 1, 2 and 3 are written.
            for (int i = 1; i < gradient.getNumKnots() - 1; i++) {
              String type = types[gradient.getKnotType(i)];
              String blend = blends[gradient.getKnotBlend(i) >> 4];
              stream.println("  <knot x='" + gradient.getKnotPosition(i) +  //$NON-NLS-1$
                             "' rgb='#" + Integer.toHexString(gradient.getKnot(i)) +  //$NON-NLS-1$
                             "' blend='" + blend + "' type='" + type + "'/>");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
            stream.println(" </gradient-colormap>"); //$NON-NLS-1$
          }
           else if (map instanceof LinearColormap) {
            LinearColormap linearColormap = (LinearColormap) map;
            stream.println(" <linear-colormap rgb1='#" +  //$NON-NLS-1$
                           Integer.toHexString(linearColormap.getColor1()) +
                           "' rgb2='#" + Integer.toHexString(linearColormap.getColor2()) + "'/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          }
           else if (map instanceof Colormap) {
            stream.println(" <colormap>"); //$NON-NLS-1$
            // Samples at i/255, so both ends, 0 and 1, are included.
            for (int i = 0; i < 256; i++) {
              stream.println("  <color rgb='#" +  //$NON-NLS-1$
                             Integer.toHexString(map.getColor( (float)i / 255)) + "'/>");  //$NON-NLS-1$
            }
            stream.println(" </colormap>"); //$NON-NLS-1$
          }
        }
        stream.println("</colormaps>"); //$NON-NLS-1$


        stream.close();
      }
       catch (IOException e) {
        JOptionPane.showMessageDialog(application.getFrame(),
                                      Messages.getString("ColormapChooser_message_Can_not_save_file"), //$NON-NLS-1$
                                      Messages.getString("ColormapChooser_Error"), //$NON-NLS-1$
                                      JOptionPane.ERROR_MESSAGE);
      }
    }
  }

	/**
	 * Appends a new Gradient and selects it as the last item; selecting it fires valueChanged,
	 * which publishes it to the PaintingContext.
	 */
	private void doNew() {
		application.getColormaps().addElement(new Gradient());
		int index = list.getModel().getSize()-1;
		list.setSelectedIndex(index);
		list.ensureIndexIsVisible(index);
	}
	
	/**
	 * The cast holds because Duplicate is enabled only while a Gradient is selected; the clone
	 * goes to the end and becomes the selection.
	 */
	private void doDuplicate() {
		Object selected = list.getSelectedValue();
		if (selected != null) {
			application.getColormaps().addElement(((Gradient) selected).clone());
			int index = list.getModel().getSize()-1;
			list.setSelectedIndex(index);
			list.ensureIndexIsVisible(index);
		}
	}
	
	/**
	 * Removes the selected colormap, returns its icon to the factory for reuse, then keeps the
	 * selection at the same position, or moves it to the new last item if that position is now
	 * past the end. For example, removing index 2 of 3 selects index 1, and removing index 0 of 3
	 * selects index 0, the item that moved up.
	 */
	private void doRemove() {
		Object selected = list.getSelectedValue();
		if (selected != null) {
			// Read before the removal, because removing shifts the later items up.
			int index = list.getLeadSelectionIndex();
			application.getColormaps().removeElement(selected);
			ColormapIconFactory.disposeIcon((Colormap) selected);
			int selectedIndex = list.getModel().getSize()-1;
			if (index <= selectedIndex)
				selectedIndex = index;
			list.setSelectedIndex(selectedIndex);
			list.ensureIndexIsVisible(selectedIndex);
		}
	}
	
	/**
	 * Each call opens a new dialog, so several can be open on the same gradient.
	 */
	private void doEdit() {
		Object selected = list.getSelectedValue();
		if (selected != null && selected instanceof Gradient) {
			new GradientEditorDialog((Gradient) selected);
		}
	}
	
  /**
   * Non-modal editor working on a clone of a gradient, so changes reach the original only through
   * Apply or OK, and Close discards them.
   */
  class GradientEditorDialog implements ActionListener {
  	
  	private JButton applyButton;
  	private JButton okButton;
  	private JButton cancelButton;
	private JDialog frame;
	private GradientEditor gradientEditor;
    /**
     * colormap is the list's own object, updated in place by copyTo so every holder of it sees the
     * edit; newColormap is the working copy the editor changes.
     */
    private Gradient colormap, newColormap;

    public GradientEditorDialog(Gradient colormap) {
    	this.colormap = colormap;
    	newColormap = (Gradient) colormap.clone();
    	gradientEditor = new GradientEditor(newColormap);
        JPanel panel = new JPanel();
        // The dialog is owned by the integration layer's application frame, not by this panel's
        // application field.
        frame = new JDialog(IMEInterface.getDefault().getApplication().getFrame(), Messages.getString("ColormapChooser_dialog_Gradient"), false); //$NON-NLS-1$
        frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(gradientEditor, "Center"); //$NON-NLS-1$
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(1,3));
        buttonPanel.add(cancelButton = new JButton(Messages.getString("ColormapChooser_button_Close"))); //$NON-NLS-1$
        cancelButton.addActionListener(this);
        buttonPanel.add(applyButton = new JButton(Messages.getString("ColormapChooser_Button_Apply"))); //$NON-NLS-1$
        applyButton.addActionListener(this);
        buttonPanel.add(okButton = new JButton(Messages.getString("ColormapChooser_Button_OK"))); //$NON-NLS-1$
        okButton.addActionListener(this);
        panel.add(buttonPanel);
        frame.getContentPane().add(panel,"South"); //$NON-NLS-1$
        frame.setLocation(300,150);
        frame.pack();
        frame.setVisible(true);
        frame.show();
    }
    
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
        // Close and OK both dispose the dialog; OK then also runs the apply step below.
        if (source == okButton || source == cancelButton) {
        	try {
        		frame.dispose();
        	} catch (Exception ex) {
        		
        	}
        }
        if (source == okButton || source == applyButton) {
        	// Copies into the existing object instead of replacing it, so the list entry and any
        	// other references to it stay valid.
        	newColormap.copyTo(colormap);
          	// Marks the cached icon stale so the repaint redraws it from the new knots, then sets
          	// the colormap on the PaintingContext again so painting picks up the edit.
          	ColormapIcon icon = ColormapIconFactory.getIcon(colormap);
            if (icon != null)
                icon.rebuild();
            list.repaint();
            PaintingContext.getInstance().setColormap(colormap);
        }
	}
  }

	/**
	 * Dispatches by event source; an action whose source is the list opens the editor, just as the
	 * Edit item does.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == loadItem)
			doLoad();
		else if (source == saveItem)
			doSave();
		else if (source == newItem)
			doNew();
		else if (source == duplicateItem)
			doDuplicate();
		else if (source == removeItem)
			doRemove();
		else if (source == editItem || source == list)
			doEdit();
	}

	public Colormap getColormap() {
		return colormap;
	}

	/**
	 * Overrides Component.getName with a fixed identifier, so setName does not change what this
	 * returns.
	 */
	public String getName() {
		return "showGradients";
	}
  /**
   * Draws each cell as its colormap's cached icon with no text, at a preferred size of 128 by 16.
   */
  class ColormapCellRenderer extends DefaultListCellRenderer {
  	
  	public ColormapCellRenderer() {
  		super();
  	    setOpaque(true);
  	    setPreferredSize(new Dimension(128,16));
  	}
  	
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		Colormap colormap = (Colormap) value;
		// Passes the icon in as the value, which DefaultListCellRenderer shows as the cell icon
		// while keeping its selection and focus colors; setText(null) then clears the text it set.
		super.getListCellRendererComponent(list,ColormapIconFactory.getIcon(colormap),
				index, isSelected, cellHasFocus);
		setText(null);
		return this;
	}
  }
}
