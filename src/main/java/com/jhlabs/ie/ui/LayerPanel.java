/*
 * Shows the layers of the current document's composition as a list, in reverse order of the
 * composition's layer model, with a menu of layer actions and blend modes and an opacity slider
 * for the selected layer. The panel follows the application's currentDocument property through
 * setDocument, which wraps the layer model in ReversedListModel and listens for composition
 * events. Selecting a row runs itemSelected, which loads that layer's opacity and mode into the
 * controls and makes it the active layer; the selecting flag keeps the slider and composition
 * events this causes from feeding back. Opacity, mode and visibility edits each end with
 * startUpdate, updateAll, endUpdate on the composition, and rows can be dragged to a new place in
 * the stack.
 */
package com.jhlabs.ie.ui;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.Application;
import com.jhlabs.awt.DoubleClickAdapter;
import com.jhlabs.composite.MiscComposite;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.CompositionController;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.CompositionEvent;
import com.jhlabs.ie.CompositionListener;
import com.jhlabs.ie.LayerTransferable;
import com.jhlabs.ie.Palette;
import com.jhlabs.ie.layer.Layer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.Transferable;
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
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LayerPanel extends JPanel implements Palette, PropertyChangeListener, ChangeListener, ActionListener, ListSelectionListener, CompositionListener {
	protected CompositionApplication application;
	protected CompositionDocument document;
	protected Composition composition;
	protected JList list;
	private JScrollPane scrollPane;
	private JSlider opacity;
	private ListSelectionModel selectionModel;
	private JRadioButtonMenuItem[] modeItems;
	/**
	 * True while itemSelected pushes the selected layer's values into the controls and the
	 * composition; stateChanged and imageChanged check it so those pushes are not taken as user
	 * edits or answered with a new selection.
	 */
	private boolean selecting = false;
	private ClickAdapter clickAdapter;
	private DoubleClickAdapter doubleClickAdapter;
	private JMenuBar menuBar;
	private JMenu fileMenu;
	private JMenu modeMenu;
	private ButtonGroup group;

	public LayerPanel() {
		this((CompositionApplication) CompositionApplication.getInstance());
	}

	public LayerPanel(CompositionApplication application) {
		this.application = application;
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		menuBar = new JMenuBar();
		fileMenu = new JMenu(Messages.getString("LayerPanel_menu_Layers")); //$NON-NLS-1$
		fileMenu.setIcon(new ImageIcon(getClass().getResource("menu.png"))); //$NON-NLS-1$
		menuBar.add(fileMenu);
		CompositionController compositionController = application.getCompositionController();
		fileMenu.add(compositionController.newLayerAction);
		fileMenu.add(compositionController.deleteLayerAction);
		fileMenu.add(compositionController.duplicateLayerAction);
		fileMenu.add(compositionController.renameLayerAction);
		fileMenu.add(compositionController.moveLayerUpAction);
		fileMenu.add(compositionController.moveLayerDownAction);
		fileMenu.add(compositionController.mergeLayerDownAction);
		modeMenu = new JMenu(Messages.getString("LayerPanel_menu_Blend_mode")); //$NON-NLS-1$
		group = new ButtonGroup();
		fileMenu.add(modeMenu);
		// One radio item per composite rule name, so an item's array index is the operation value
		// passed to setOperation and read back through getOperation in itemSelected.
		modeItems = new JRadioButtonMenuItem[MiscComposite.RULE_NAMES.length];
		for (int i = 0; i < MiscComposite.RULE_NAMES.length; i++) {
			modeMenu.add(modeItems[i] = new JRadioButtonMenuItem(MiscComposite.RULE_NAMES[i]));
			modeItems[i].addActionListener(this);
			group.add(modeItems[i]);
		}
		add(menuBar, BorderLayout.NORTH);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JLabel(Messages.getString("LayerPanel_label_Opacity"), SwingConstants.RIGHT), BorderLayout.WEST); //$NON-NLS-1$
		// Opacity runs from 0 to 255 and starts at 0; itemSelected sets the real value and enables
		// the slider once a layer is selected.
		panel.add(opacity = new JSlider(SwingConstants.HORIZONTAL, 0, 255, 0), BorderLayout.CENTER);
		opacity.setPaintTicks(true);
		opacity.setMajorTickSpacing(255);
		opacity.setMinorTickSpacing(64);
		opacity.addChangeListener(this);
		add(panel, BorderLayout.SOUTH);
		list = new LayerList();
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setFont(new Font("sansserif", Font.PLAIN, 11)); //$NON-NLS-1$
		scrollPane = new JScrollPane(list);
		add(scrollPane, BorderLayout.CENTER);

		list.setCellRenderer(new LayerCellRenderer());
		clickAdapter = new ClickAdapter();
		list.addMouseListener(clickAdapter);
		doubleClickAdapter = new DoubleClickAdapter(this, list);

		selectionModel = list.getSelectionModel();
		selectionModel.addListSelectionListener(this);
		// setDocument selects the active layer, which fires valueChanged and so runs itemSelected
		// and setActiveLayer; the changed flag is saved here and restored afterwards so building
		// the panel does not leave the document marked as changed.
		CompositionDocument currentDocument = (CompositionDocument) application.getCurrentDocument();
		boolean wasChanged = false;
		if (currentDocument != null)
			wasChanged = currentDocument.isChanged();
		setDocument(currentDocument);
		if (currentDocument != null)
			currentDocument.setChanged(wasChanged);
		// Runs once more so the controls match the selection even when no document is open and no
		// selection event fired; with no layer it disables the slider and the mode items.
		itemSelected();

		application.addPropertyChangeListener(this);

		setPreferredSize(new Dimension(150, 300));
	}

	public void startup(Application application) {
		application.addPropertyChangeListener(this);
	}

	/**
	 * Unhooks the panel from the application, the composition and its own controls and drops its
	 * references, so the panel must not be used afterwards; list and modeItems are null once this
	 * returns.
	 */
	public void dispose() {
		application.removePropertyChangeListener(this);
		// Leaves the composition's listeners and its layer model.
		setDocument(null);
		list.removeMouseListener(clickAdapter);
		list.removeMouseListener(doubleClickAdapter);
		selectionModel.removeListSelectionListener(this);
		for (int i = 0; i < modeItems.length; i++) {
			JRadioButtonMenuItem item = modeItems[i];
			item.removeActionListener(this);
			group.remove(item);
		}
		modeItems = null;
		menuBar.removeAll();
		fileMenu.removeAll();
		modeMenu.removeAll();
		list.removeAll();
		removeAll();
		list = null;
		group = null;
		menuBar = null;
		fileMenu = null;
		modeMenu = null;
	}

	public void shutdown() {
	}

	public String getName() {
		return "showLayers"; //$NON-NLS-1$
	}
	
	/**
	 * Row list that is both drag source and drop target on itself, so a layer is moved by dragging
	 * its row to a gap between rows; dragInsert holds the gap under the pointer, or -1 when there
	 * is none, and paintComponent draws it as a two-pixel line.
	 */
	class LayerList extends JList implements DragGestureListener, DragSourceListener, DropTargetListener {
		private DragSource dragSource = null;
		private DragSourceContext dragSourceContext = null;
		private int dragInsert = -1;

		public LayerList() {
			dragSource = DragSource.getDefaultDragSource();
			DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(this,
					DnDConstants.ACTION_COPY_OR_MOVE, this);
			dgr.setSourceActions(dgr.getSourceActions() & ~4);
			new DropTarget(this, this);
		}

		public void paintComponent(Graphics graphics) {
			super.paintComponent(graphics);
			if (dragInsert != -1) {
				Point point = indexToLocation(dragInsert);
				int y;
				// indexToLocation gives null for the gap after the last row, so the line goes 31
				// pixels below the top of the last row, at the bottom of its 32-pixel cell.
				if (point == null)
					y = indexToLocation(dragInsert - 1).y + 31;
				else
					y = point.y;
				graphics.setColor(Color.black);
				graphics.drawLine(0, y, getWidth(), y);
				graphics.drawLine(0, y + 1, getWidth(), y + 1);
			}
		}

		// DragGestureListener
		public void dragGestureRecognized(DragGestureEvent dge) {
			// The drag carries the selected layer and starts only when one is selected; the cursor
			// begins as no-drop, matched to the move or copy action.
			Layer selectedLayer = (Layer) getSelectedValue();
			if (selectedLayer != null) {
				LayerTransferable t = new LayerTransferable(selectedLayer);

				Cursor cursor = DragSource.DefaultCopyNoDrop;

				if (dge.getDragAction() == DnDConstants.ACTION_MOVE)
					cursor = DragSource.DefaultMoveNoDrop;

				dragSource.startDrag(dge, cursor, t, this);
			}
		}

		// DragSourceListener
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

		public void drop(DropTargetDropEvent dtde) {
			try {
				Transferable tr = dtde.getTransferable();
				if (tr.isDataFlavorSupported(LayerTransferable.LAYER_FLAVOR)) {
					// The drop is accepted before the layer is read and completed after the move, so a
					// failure in getTransferData reaches the catch, which completes it as failed.
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
					Layer layer = (Layer) tr.getTransferData(LayerTransferable.LAYER_FLAVOR);
					// With no gap recorded the drop is still completed as successful, but nothing
					// moves.
					if (dragInsert != -1) {
						// The list shows the layer model reversed, so the gap counted from the top
						// is turned into a position counted from the model's start: with three
						// layers, a drop above the top row passes 3 and a drop below the bottom
						// row passes 0.
						document.doReorderLayer(layer, (getModel().getSize()) - dragInsert, false);
						// Reselects the active layer after the reorder so the highlight follows it
						// to its new row.
						setSelectedValue(composition.getActiveLayer(), true);
						composition.startUpdate();
						composition.updateAll();
						composition.endUpdate();
						dragInsert = -1;
					}
					dtde.getDropTargetContext().dropComplete(true);
				}
			} catch (Exception e) {
				dragInsert = -1;
				repaint();
				dtde.dropComplete(false);
			}
		}

		public void dragEnter(DropTargetDragEvent dtde) {
			if (dtde.isDataFlavorSupported(LayerTransferable.LAYER_FLAVOR)) {
				// Only drags offering a layer get an insertion line; any other drag leaves
				// dragInsert as it was.
				dragInsert = getDragInsert(dtde.getLocation());
				repaint();
			}
		}

		public void dragExit(DropTargetEvent dte) {
			if (dragInsert != -1) {
				dragInsert = -1;
				repaint();
			}
		}

		public void dragOver(DropTargetDragEvent dtde) {
			if (dtde.isDataFlavorSupported(LayerTransferable.LAYER_FLAVOR)) {
				int newDragInsert = getDragInsert(dtde.getLocation());
				// Repaints only when the gap changes, not on every pointer move.
				if (newDragInsert != dragInsert) {
					dragInsert = newDragInsert;
					repaint();
				}
			}
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
		}

		/**
		 * Rows are 32 pixels high, so shifting the point up by half a row picks the gap nearest
		 * the pointer: at y 40 the point becomes 24, which is in row 0, giving gap 1 between rows
		 * 0 and 1; anything above y 16 is gap 0. The passed point is changed in place.
		 */
		private int getDragInsert(Point point) {
			if (point.y < 16)
				return 0;
			point.y -= 16;
			return locationToIndex(point) + 1;
		}

	}

	/**
	 * List model that shows a delegate ListModel in reverse and forwards the delegate's change
	 * events with mirrored indices, so the JList updates the right rows.
	 */
	static class ReversedListModel extends AbstractListModel implements ListDataListener {
		private ListModel delegate;
		public ReversedListModel(ListModel delegate) {
			this.delegate = delegate;
			delegate.addListDataListener(this);
		}

		public int getSize() {
			return delegate.getSize();
		}

		public Object getElementAt(int index) {
			// Index 0 maps to the last element of the delegate; the delegate's events are passed
			// on with their rows counted from the same end.
			return delegate.getElementAt(delegate.getSize() - 1 - index);
		}

		public void intervalAdded(ListDataEvent e) {
			// Runs after the delegate has grown, so getSize is already the new size; delegate rows
			// i0..i1 become last-i1..last-i0, e.g. adding delegate row 3 to make four rows fires
			// row 0.
			int last = getSize() - 1;
			fireIntervalAdded(this, last - e.getIndex1(), last - e.getIndex0());
		}

		public void intervalRemoved(ListDataEvent e) {
			// Runs after the delegate has shrunk, so the last index before the removal is rebuilt
			// as new size plus (i1 - i0): removing delegate row 1 of four leaves size 3, gives
			// last 3 and fires row 2, where that layer used to show.
			int last = getSize() + e.getIndex1() - e.getIndex0();
			fireIntervalRemoved(this, last - e.getIndex1(), last - e.getIndex0());
		}

		public void contentsChanged(ListDataEvent e) {
			int last = getSize() - 1;
			fireContentsChanged(this, last - e.getIndex1(), last - e.getIndex0());
		}
	}

	/**
	 * Does nothing when the same document is passed again; otherwise it moves the composition
	 * listener to the new composition and swaps the list model, giving an empty model when there
	 * is no document or composition.
	 */
	public void setDocument(CompositionDocument document) {
		if (document != this.document) {
			if (composition != null)
				composition.removeCompositionListener(this);
			this.document = document;
			composition = document != null ? document.getComposition() : null;
			if (composition == null) {
				list.setModel(new DefaultListModel());
			} else {
				list.setModel(new ReversedListModel(composition.getLayersModel()));
				// Setting the selection fires valueChanged, which runs itemSelected and sets this
				// same layer active again.
				list.setSelectedValue(composition.getActiveLayer(), true);
				composition.addCompositionListener(this);
			}
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ("currentDocument".equals(event.getPropertyName())) //$NON-NLS-1$
			setDocument((CompositionDocument) event.getNewValue());
	}

	public void imageChanged(CompositionEvent event) {
		// Only events with ID 4 move the selection to the composition's active layer; they are
		// ignored while itemSelected is running or after dispose has cleared list.
		if (event.getID() == 4) {
			if (!selecting && list != null)
				list.setSelectedValue(composition.getActiveLayer(), true);
		}
	}

	private class ClickAdapter extends MouseAdapter {
		public void mousePressed(MouseEvent mouseEvent) {
			int index = list.locationToIndex(new Point(mouseEvent.getX(), mouseEvent.getY()));
			if (index != -1) {
				Rectangle cellBounds = list.getCellBounds(index, index);
				Layer layer = selectedLayer();
				if (layer != null) {
					// Counts 16-pixel bands from the right edge of the row: band 0, the rightmost
					// 16 pixels where the tick is drawn, toggles the selected layer's visibility
					// and redraws the composition and the list, while a press anywhere else is
					// left to the list's own selection handling.
					switch ((cellBounds.x + cellBounds.width - mouseEvent.getX()) / 16) {
					case 0: // visibility tick
						layer.setVisible(!layer.isVisible());
						composition.startUpdate();
						composition.updateAll();
						composition.endUpdate();
						list.repaint();
						return;
					}
				}
			}
		}
	}

	private Layer selectedLayer() {
		return (Layer) list.getSelectedValue();
	}

	/**
	 * Copies the selected layer's opacity and mode into the controls and makes it the
	 * composition's active layer, or disables the controls when nothing is selected; setting the
	 * slider fires stateChanged, which the selecting flag makes it ignore.
	 */
	private void itemSelected() {
		selecting = true;
		Layer layer = selectedLayer();
		for (int i = 0; i < modeItems.length; i++)
			modeItems[i].setEnabled(layer != null);
		if (layer != null) {
			opacity.setValue(layer.getOpacity());
			opacity.setEnabled(true);
			// getOperation must lie within the rule-name range, since it indexes modeItems
			// directly.
			modeItems[layer.getOperation()].setSelected(true);
		} else
			opacity.setEnabled(false);
		if (composition != null)
			composition.setActiveLayer(layer);
		selecting = false;
	}

	private void doPaintMode(int mode) {
		selectedLayer().setOperation(mode);
	}

	//------ ActionListener Interface ---------------------------------------------
	public void actionPerformed(ActionEvent actionEvent) {
		Object source = actionEvent.getSource();
		for (int i = 0; i < modeItems.length; i++) {
			if (source == modeItems[i]) {
				doPaintMode(i);
				break;
			}
		}
		composition.startUpdate();
		composition.updateAll();
		composition.endUpdate();
	}

	//------ ListSelectionListener Interface --------------------------------------
	public void valueChanged(ListSelectionEvent listSelectionEvent) {
		itemSelected();
	}

	//------ ChangeListener interface ----------------------------------------------------------
	public void stateChanged(ChangeEvent changeEvent) {
		Object source = changeEvent.getSource();
		Layer layer = selectedLayer();
		if (layer != null) {
			// Ignores the slider while it is being dragged, so the opacity is applied once on
			// release rather than at every step.
			if (source instanceof JSlider && ((JSlider) source).getValueIsAdjusting())
				return;
			// Skipped while itemSelected sets the slider, so loading a layer's value does not
			// write it back and trigger a redraw.
			if (source == opacity && !selecting) {
				layer.setOpacity(opacity.getValue());
				composition.startUpdate();
				composition.updateAll();
				composition.endUpdate();
			}
		}
	}

	/**
	 * Both gradients run over 32 pixels, the row height the renderer asks for.
	 */
	static Paint selectedPaint = new GradientPaint(0, 0, new Color(40, 142, 255), 0, 32, new Color(122, 234, 255));
	static Paint unselectedPaint = new GradientPaint(0, 0, new Color(210, 210, 210), 0, 32, new Color(240, 240, 240));

	/**
	 * One component is reused for every row: getListCellRendererComponent stores the row's layer
	 * and selection state and paintComponent draws from them, so each paint shows whatever the
	 * last call stored.
	 */
	class LayerCellRenderer extends JComponent implements ListCellRenderer {
		private Icon icon;
		private Layer layer;
		private boolean selected;

		public LayerCellRenderer() {
			icon = new ImageIcon(getClass().getResource("layer.gif")); //$NON-NLS-1$
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			layer = (Layer) value;
			Dimension size = getSize();
			// Asks for a 32-pixel row; getDragInsert, the drop line and the gradients all assume
			// this height.
			setPreferredSize(new Dimension(size.width, 32));
			selected = isSelected;
			return this;
		}

		public void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setPaint(selected ? selectedPaint : unselectedPaint);
			Dimension size = getSize();
			g2.fillRect(0, 0, size.width, size.height);
			g2.setColor(Color.black);
			icon.paintIcon(this, g2, 2, 8);
			BufferedImage image = layer.getImage();
			if (image != null)
				g.drawImage(image, 20, (size.height / 2) - 12, 32, 24, this);
			if (layer.getName() != null)
				g.drawString(layer.getName(), 54, 20);
			// The tick sits 18 pixels in from the right, inside the 16-pixel band ClickAdapter
			// treats as the visibility control.
			paintTick(g, size.width - 18, (size.height / 2) - 8, layer.isVisible(), true);

		}

		/**
		 * Draws a check mark in a 16-pixel box at x, y only when mark is true; enabled picks black
		 * or gray.
		 */
		private void paintTick(Graphics g, int x, int y, boolean mark, boolean enabled) {
			if (mark) {
				Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setColor(enabled ? Color.black : Color.gray);
				g2d.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, null, 0f));
				g.drawLine(x + 5, y + 9, x + 7, y + 11);
				g.drawLine(x + 7, y + 11, x + 13, y + 5);
			}
		}
	}
}
