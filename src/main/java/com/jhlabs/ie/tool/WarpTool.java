/*
 * Lets the user warp the selected area, or the whole composition when nothing is selected, by
 * dragging control points of a destination grid (and optionally a source grid) over a floating
 * layer. setView builds two matching 7x7 grids sized to that area. doStartDrag and checkHit pick a
 * point, float the selection and register a pending WarpTask; doDrag then moves every selected
 * point, and doEndDrag hands both grids to a WarpFilter preview. Points are stored row-major, so
 * row j, column k has index j*cols+k, the same index used by the per-grid selection bit sets. The
 * pending task is committed when the tool is deactivated.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.CompositionView;
import com.jhlabs.ie.GrabHandle;
import com.jhlabs.ie.ImageTask;
import com.jhlabs.ie.ImageTool;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.image.FilterCustomizer;
import com.jhlabs.image.ImageMath;
import com.jhlabs.image.WarpFilter;
import com.jhlabs.image.WarpGrid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.BitSet;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WarpTool extends ImageTool implements ActionListener {

	private static final int SOURCE = 0;
	private static final int DEST = 1;
	
	/**
	 * Indexed by SOURCE and DEST; both grids keep the same row and column counts because setView
	 * builds them alike and every add or remove is applied to both.
	 */
	private WarpGrid[] grids = new WarpGrid[2];
	/**
	 * One bit per grid point, using the same index as the point arrays; replaced whenever the grid
	 * shape changes so old indices never carry over.
	 */
	private BitSet[] selection = new BitSet[2];
	/**
	 * Grid whose interior handle was hit on the last press, or null when the press started a
	 * rubber-band selection; doDrag and doEndDrag branch on it.
	 */
	private WarpGrid dragGrid;
	/**
	 * Row and column of the hit handle, used by the popup menu as the insert or remove position.
	 */
	private int dragRow = -1, dragCol = -1;
	private int dragX = -1, dragY = -1;
	/**
	 * Taken from the meta key at press time; when true, a hit point is also selected at the same
	 * index in the other grid.
	 */
	private boolean dragBoth;
	private boolean[] showGrid = new boolean[2];
	private WarpFilter filter = new WarpFilter();

	private JPopupMenu menu = new JPopupMenu(Messages.getString("WarpTool_Grid")); //$NON-NLS-1$
	private JMenuItem addRowItem;
	private JMenuItem addColItem;
	private JMenuItem removeRowItem;
	private JMenuItem removeColItem;

	/**
	 * Origin of the warped area; grid coordinates are relative to it, so bounds.x and bounds.y are
	 * added before every hit test, containment test and drawing.
	 */
	private Rectangle bounds;
	
	/**
	 * Task set as the document's pending task when a warp begins.
	 */
	class WarpTask extends ImageTask {

		public WarpTask(Composition composition) {
			super(composition);
		}
		
		public void doTask() {
			Composition composition = getComposition();
			
			// The base task runs first, then the floating layer is dropped and the preview removed
			// in one startUpdate/endUpdate batch.
			super.doTask();
			
			composition.startUpdate();
			composition.dropFloatingSelection();
			composition.setPreviewFilter(null, null, 0, 0);
			composition.endUpdate();
		}
		
		public String getPresentationName() {
			return "Warp"; //$NON-NLS-1$
		}
	}
	
	public WarpTool() {
		menu.add(addRowItem = new JMenuItem(Messages.getString("WarpTool_Add_Row"))); //$NON-NLS-1$
		menu.add(addColItem = new JMenuItem(Messages.getString("WarpTool_Add_Column"))); //$NON-NLS-1$
		menu.add(removeRowItem = new JMenuItem(Messages.getString("WarpTool_Remove_Row"))); //$NON-NLS-1$
		menu.add(removeColItem = new JMenuItem(Messages.getString("WarpTool_Remove_Column"))); //$NON-NLS-1$
		
		addRowItem.addActionListener(this);
		addColItem.addActionListener(this);
		removeRowItem.addActionListener(this);
		removeColItem.addActionListener(this);
		
		// Only the destination grid is shown at first; the customizer toggles either grid.
		showGrid[SOURCE] = false;
		showGrid[DEST] = true;
	}
	
	public boolean usesFloatingSelection() {
		return true;
	}
	
	/**
	 * Tests the destination grid before the source grid, so where handles overlap the destination
	 * point wins. A popup trigger opens the grid menu, targeting the hit handle if there is one. A
	 * press on empty space clears both selections unless Shift is held, and leaves dragGrid null
	 * so the drag becomes a rubber-band selection.
	 */
	public boolean doStartDrag() {
		int x = view.XTox(currX);
		int y = view.YToy(currY);
		
		dragBoth = event.isMetaDown();
		dragGrid = null;
		
		if (showGrid[DEST] && checkHit(DEST, x, y)) {
			if (event.isPopupTrigger()) {
				return showPopup();
			}
			return true;
		}
		
		if (showGrid[SOURCE] && checkHit(SOURCE, x, y)) {
			if (event.isPopupTrigger()) {
				return showPopup();
			}
			return true;
		}
		
		if (event.isPopupTrigger()) {
			return showPopup();
		}
		
		if (!event.isShiftDown()) {
			selection[SOURCE].clear();
			selection[DEST].clear();
		}
		view.repaint();
		return true;
	}

	/**
	 * Scans only interior points, rows 1 to rows-2 and columns 1 to cols-2, because border points
	 * are pinned. i starts at j*cols+1 (column 1) and advances with k; in a 7x7 grid, row 2 column
	 * 3 is index 17. The first hit records the drag state, and hitting an unselected point without
	 * Shift replaces the selection in both grids.
	 */
	private boolean checkHit(int type, int x, int y) {
		int rx = bounds.x;
		int ry = bounds.y;
		WarpGrid grid = grids[type];
		Composition composition = getComposition();

		dragGrid = null;
		for (int j = 1; j < grid.rows-1; j++) {
			int i = j * grid.cols + 1;
			for (int k = 1; k < grid.cols-1; k++) {
				if (GrabHandle.inHandle(x, y, rx + (int)grid.xGrid[i], ry + (int)grid.yGrid[i])) {
					dragGrid = grid;
					dragX = x;
					dragY = y;
					dragRow = j;
					dragCol = k;
					if (!selection[type].get(i) && !event.isShiftDown()) {
						selection[SOURCE].clear();
						selection[DEST].clear();
					}
					selection[type].set(i);
					if (dragBoth)
						selection[1-type].set(i);
					// Only the first hit of a warp session creates the task, saves the active
					// layer's area before floating, and installs the preview; later hits reuse the
					// existing floating layer.
					if (composition.getFloatingLayer() == null) {
						CompositionDocument document = view.getDocument();
						WarpTask task = new WarpTask(composition);
						document.setPendingTask(task);
						task.saveArea(composition.getActiveLayer().getBounds());						
						
						composition.floatSelection(event.isControlDown());
						composition.setPreviewFilter(composition.getFloatingLayer(), filter, 0, 0);
					}
					return true;
				}
				i++;
			}
		}
		
		return false;
	}
	
	/**
	 * Moves every selected point of both grids by the mouse delta since the last event, not just
	 * the hit point. Border columns keep their x and border rows keep their y, so a
	 * rubber-band-selected edge point can only slide along its edge and the outline stays fixed.
	 */
	public void doDrag(boolean erase) {
        Layer activeLayer = getComposition().getActiveLayer();
		if (!erase && dragGrid != null) {
			int x = view.XTox(currX);
			int y = view.YToy(currY);
			BufferedImage image = activeLayer.getImage();
			// Clamping bounds the delta: with image width 100, previous x 95 and the mouse at 130,
			// x becomes 100 and the points move 5, not 35.
			x = ImageMath.clamp(x, 0, image.getWidth());
			y = ImageMath.clamp(y, 0, image.getHeight());
			int ox = view.XTox(lastX);
			int oy = view.YToy(lastY);
			
			for (int t = SOURCE; t <= DEST; t++) {
				int point = 0;
				WarpGrid grid = grids[t];
				for (int j = 0; j < grid.rows; j++) {
					for (int k = 0; k < grid.cols; k++) {
						if (selection[t].get(point)) {
							if (k != 0 && k != grid.cols-1)
								grid.xGrid[point] += x-ox;
							if (j != 0 && j != grid.rows-1)
								grid.yGrid[point] += y-oy;
						}
						point++;
					}
				}
			}
			view.repaint();
		}

		// With no handle grabbed, the rubber-band rectangle is drawn in screen coordinates.
		if (dragGrid == null) {
			int x1 = Math.min(startX, currX);
			int y1 = Math.min(startY, currY);
			int width = Math.abs(startX-currX);
			int height = Math.abs(startY-currY);
			graphics.drawRect(x1, y1, width, height);
		}
	}
	
	public void doEndDrag() {
		if (event.isPopupTrigger()) {
			showPopup();
		}
		
		// Rubber band: adds every point of each shown grid, border points included, whose position
		// falls inside the rectangle; existing selection bits are kept.
		if (dragGrid == null) {
			Rectangle rect = getRectangle();
			
			for (int t = SOURCE; t <= DEST; t++) {
				boolean showing = showGrid[t];
				int point = 0;
				for (int j = 0; j < grids[t].rows; j++) {
					for (int k = 0; k < grids[t].cols; k++) {
						float x = grids[t].xGrid[point];
						float y = grids[t].yGrid[point];
						if (showing && rect.contains(bounds.x + (int)x, bounds.y + (int)y)) {
							selection[t].set(point);
						}
						point++;
					}
				}
			}
			
			view.repaint();
			
			return;
		}
		
		// Point drag: the filter gets both grids and is reinstalled as the floating layer's
		// preview, then the whole composition is updated so the warped result shows.
		Composition composition = getComposition();
		filter.setSourceGrid(grids[SOURCE]);
		filter.setDestGrid(grids[DEST]);
		composition.setPreviewFilter(composition.getFloatingLayer(), filter, 0, 0);
		
		composition.startUpdate();
		composition.updateAll();
		composition.endUpdate();
		view.repaint();
	}

	/**
	 * Enables the menu items according to the last hit handle; with no hit, all of them are
	 * disabled. The menu is attached to the view only around the show call. Returns false, which
	 * doStartDrag passes back.
	 */
	private boolean showPopup() {
		boolean hasGrid = dragGrid != null;
		view.add(menu);
		addRowItem.setEnabled(hasGrid && dragRow != 0);
		addColItem.setEnabled(hasGrid && dragRow != 0);
		removeRowItem.setEnabled(hasGrid && dragRow != 0 && dragRow != dragGrid.rows-1);
		removeColItem.setEnabled(hasGrid && dragCol != 0 && dragCol != dragGrid.cols-1);
		menu.show(view, event.getX(), event.getY());
		view.remove(menu);
		return false;
	}

    /**
     * Grids are rebuilt only when no floating layer exists, so changing views during a warp keeps
     * the current grids. Bounds come from the selection, else from the whole composition; if both
     * are null, the old grids remain.
     */
    public void setView(CompositionView view) {
        super.setView(view);

        Composition composition = getComposition();
        if (view != null && composition.getFloatingLayer() == null) {
            bounds = composition.getSelectedBounds();
            if (bounds == null) {
                bounds = composition.getBounds();
            }
            if (bounds != null) {
                int rows = 7;
                int cols = 7;
                int width = bounds.width;
                int height = bounds.height;
                grids[SOURCE] = new WarpGrid(rows, cols, width, height);
                grids[DEST] = new WarpGrid(rows, cols, width, height);
                resetSelection();
            }
        }
    }
	
	/**
	 * Deactivating commits any pending WarpTask through the document.
	 */
	public void setActive(boolean active) {
		super.setActive(active);
		
		if (!active && view != null) {
			CompositionDocument document = view.getDocument();
			if (document != null)
				document.performPendingTask();
		}
	}
	
	/**
	 * Source grid in red, destination grid in green; the destination is drawn last so it lies on
	 * top.
	 */
	public void paint(Graphics2D g) {
		if (showGrid[SOURCE]) {
			g.setColor(Color.red);
			paintGrid(g, grids[SOURCE], selection[SOURCE]);
		}
		if (showGrid[DEST]) {
			g.setColor(Color.green);
			paintGrid(g, grids[DEST], selection[DEST]);
		}
	}

	/**
	 * Each point draws lines back to its upper and left neighbours, so every grid edge is drawn
	 * exactly once. Only interior points get a handle, 8x8 when selected and 4x4 otherwise;
	 * j*cols+k equals i here.
	 */
	private void paintGrid(Graphics2D g, WarpGrid grid, BitSet selected) {
		int rx = bounds.x;
		int ry = bounds.y;
		int i = 0;
		for (int j = 0; j < grid.rows; j++) {
			for (int k = 0; k < grid.cols; k++) {
				int x = view.xToX(rx + (int)grid.xGrid[i]);
				int y = view.yToY(ry + (int)grid.yGrid[i]);
				if (j > 0)
					g.drawLine(x, y, view.xToX(rx + (int)grid.xGrid[i-grid.cols]), view.yToY(ry + (int)grid.yGrid[i-grid.cols]));
				if (k > 0)
					g.drawLine(x, y, view.xToX(rx + (int)grid.xGrid[i-1]), view.yToY(ry + (int)grid.yGrid[i-1]));
				if (j != 0 && k != 0 && j != grid.rows-1 && k != grid.cols-1) {
					if (selected.get(j*grid.cols+k))
						g.fillRect(x-4, y-4, 8, 8);
					else
						g.fillRect(x-2, y-2, 4, 4);
				}
				i++;
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == addRowItem)
			addRow();
		else if (source == addColItem)
			addCol();
		else if (source == removeRowItem)
			removeRow();
		else if (source == removeColItem)
			removeCol();
		view.repaint();
	}

	/**
	 * Inserts at the same index in both grids so their points stay paired; the selection is
	 * cleared because point indices shift.
	 */
	private void addRow() {
		grids[SOURCE].addRow(dragRow);
		grids[DEST].addRow(dragRow);
		resetSelection();
	}

	private void addCol() {
		grids[SOURCE].addCol(dragCol);
		grids[DEST].addCol(dragCol);
		resetSelection();
	}

	/**
	 * Refuses to go below two rows, so the two border rows always remain.
	 */
	private void removeRow() {
		if (grids[SOURCE].rows > 2) {
			grids[SOURCE].removeRow(dragRow);
			grids[DEST].removeRow(dragRow);
			resetSelection();
		}
	}

	private void removeCol() {
		if (grids[SOURCE].cols > 2) {
			grids[SOURCE].removeCol(dragCol);
			grids[DEST].removeCol(dragCol);
			resetSelection();
		}
	}
	
	/**
	 * Fresh, empty bit sets sized to the current point count of each grid.
	 */
	private void resetSelection() {
		selection[SOURCE] = new BitSet(grids[SOURCE].rows*grids[SOURCE].cols);
		selection[DEST] = new BitSet(grids[DEST].rows*grids[DEST].cols);
	}

	public boolean hasCustomizer() {
		return true;
	}
	
	public Component getCustomizer() {
		return new WarpToolCustomizer();
	}

	public String getToolTipText() {
		return Messages.getString("WarpTool_Warp_Tool"); //$NON-NLS-1$
	}
	public String getHelpText() {
		return Messages.getString("WarpTool_Warp_Tool"); //$NON-NLS-1$
	}
	
	/**
	 * Panel of two check boxes that switch the visibility of the source and destination grids on
	 * the tool given to setObject.
	 */
	class WarpToolCustomizer extends FilterCustomizer implements ChangeListener {

		private WarpTool tool;
		
		private JCheckBox showSourceCheck;
		private JCheckBox showDestCheck;
		private JSlider timeSlider;
		
		public WarpToolCustomizer() {
			SuperGridLayout box = new SuperGridLayout(1, 0);
			setLayout( box );
			showSourceCheck = new JCheckBox(Messages.getString("WarpTool_Show_Source")); //$NON-NLS-1$
			add(showSourceCheck);
			showSourceCheck.addChangeListener(this);
			
			showDestCheck = new JCheckBox(Messages.getString("WarpTool_Show_Destination")); //$NON-NLS-1$
			add(showDestCheck);
			showDestCheck.addChangeListener(this);
		}
		
		/**
		 * Until this is called, stateChanged ignores events because tool is null.
		 */
		public void setObject(Object object) {
			tool = (WarpTool)object;
			showSourceCheck.setSelected(tool.showGrid[SOURCE]);
			showDestCheck.setSelected(tool.showGrid[DEST]);
		}
		
		/**
		 * Writes the check box state straight into the tool's showGrid array, then repaints.
		 */
		public void stateChanged(ChangeEvent e) {
			if (tool != null) {
				Object source = e.getSource();
				if (source == showSourceCheck) {
					tool.showGrid[SOURCE] = showSourceCheck.isSelected();
				}
				else if (source == showDestCheck) {
					tool.showGrid[DEST] = showDestCheck.isSelected();
				}
				else if (source == timeSlider) {
					WarpTool.this.filter.setTime(timeSlider.getValue() / 100.0f);
					Composition composition = getComposition();
					composition.startUpdate();
					composition.updateAll();
					composition.endUpdate();
				}
				
				if (view != null)
					view.repaint();
			}
		}
		
	}
	
}
