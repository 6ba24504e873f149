package com.privavik.eclipse.imageeditor.palette;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.ui.palette.PaletteMessages;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Tracker;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A composite that shows a tool palette beside a graphical control. The palette is docked on the
 * left (WEST) or right (EAST) side; it is either pinned open, with a sash to change its width, or
 * collapsed to a narrow bar with a button that opens it again. Dragging the palette's title into
 * the graphical control moves the palette to the other side. Side, state and width are read from
 * and written to the given preferences.
 */
public class FlyoutPaletteComposite extends Composite {

	/**
	 * Where the palette's side, state and width are kept.
	 */
	public interface FlyoutPreferences {
		int getDockLocation();

		int getPaletteState();

		int getPaletteWidth();

		void setDockLocation(int location);

		void setPaletteState(int state);

		void setPaletteWidth(int width);
	}

	/**
	 * Keeps the title in the bold variant of the dialog font and follows changes of that font.
	 */
	static final class FontManager {
		final String fontName = JFaceResources.DIALOG_FONT;

		private final FlyoutPaletteComposite flyoutComposite;

		private final FontNameChangeListener listener = new FontNameChangeListener(this);

		FontManager(FlyoutPaletteComposite flyoutComposite) {
			this.flyoutComposite = flyoutComposite;
			JFaceResources.getFontRegistry().addListener(listener);
			handleFontChanged();
		}

		void handleFontChanged() {
			if (flyoutComposite.isDisposed())
				return;
			flyoutComposite.titleLabel.setFont(JFaceResources.getFontRegistry().getBold(fontName));
			flyoutComposite.paletteContainer.layout(true);
			flyoutComposite.layout(true);
		}

		void dispose() {
			JFaceResources.getFontRegistry().removeListener(listener);
		}
	}

	/**
	 * Drags the palette by its title. While the cursor is over the graphical control, beyond the
	 * threshold, the drop moves the palette to the other side; the tracker rectangle and cursor
	 * show where it goes (see DragTrackerUpdater).
	 */
	static final class TitleDragManager implements Listener {
		final FlyoutPaletteComposite flyoutComposite;

		// whether a drop now would move the palette to the other side
		boolean switchDock;

		// x (display coordinates) the cursor has to pass for a switch; it follows the cursor into
		// the graphical control
		int threshold;

		TitleDragManager(FlyoutPaletteComposite flyoutComposite, Control title) {
			this.flyoutComposite = flyoutComposite;
			title.addListener(SWT.DragDetect, this);
		}

		public void handleEvent(Event event) {
			Control palette = flyoutComposite.paletteContainer;
			Rectangle bounds = palette.getBounds();
			Point corner = flyoutComposite.toDisplay(bounds.x, bounds.y);
			Rectangle origBounds = new Rectangle(corner.x, corner.y, bounds.width, bounds.height);
			Rectangle area = flyoutComposite.getClientArea();
			Point areaCorner = flyoutComposite.toDisplay(area.x, area.y);

			// The switch starts at the palette's inner edge; the threshold follows the cursor up
			// to the inner edge of the place the palette would take on the other side.
			int switchThreshold;
			if (flyoutComposite.dock == PositionConstants.WEST) {
				threshold = origBounds.x + origBounds.width;
				switchThreshold = areaCorner.x + area.width - origBounds.width;
			} else {
				threshold = origBounds.x;
				switchThreshold = areaCorner.x + origBounds.width;
			}
			switchDock = false;

			Tracker tracker = new Tracker(flyoutComposite.getDisplay(), SWT.NULL);
			tracker.setStippled(true);
			tracker.setRectangles(new Rectangle[] { origBounds });
			tracker.addListener(SWT.Move, new DragTrackerListener(this, switchThreshold,
					origBounds, flyoutComposite, tracker));
			boolean dropped = tracker.open();
			tracker.dispose();
			if (dropped && switchDock && !flyoutComposite.isDisposed()) {
				flyoutComposite.setDockLocation(flyoutComposite.dock == PositionConstants.WEST
						? PositionConstants.EAST : PositionConstants.WEST);
			}
			switchDock = false;
		}
	}

	/**
	 * Lays out the palette (or the collapsed bar), the sash and the graphical control side by
	 * side.
	 */
	private final class FlyoutLayout extends Layout {
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			Point side = sideControl().computeSize(SWT.DEFAULT, hHint, flushCache);
			Point size = new Point(sideWidth(side.x, Integer.MAX_VALUE), side.y);
			if (isPinnedOpen())
				size.x += SASH_WIDTH;
			if (graphicalControl != null) {
				Point g = graphicalControl.computeSize(SWT.DEFAULT, hHint, flushCache);
				size.x += g.x;
				size.y = Math.max(size.y, g.y);
			}
			if (wHint != SWT.DEFAULT)
				size.x = wHint;
			if (hHint != SWT.DEFAULT)
				size.y = hHint;
			return size;
		}

		protected void layout(Composite composite, boolean flushCache) {
			Rectangle area = composite.getClientArea();
			boolean pinned = isPinnedOpen();
			Control side = sideControl();
			paletteContainer.setVisible(pinned);
			collapsedBar.setVisible(!pinned);
			sash.setVisible(pinned);

			int sashWidth = pinned ? SASH_WIDTH : 0;
			int width = sideWidth(side.computeSize(SWT.DEFAULT, area.height, flushCache).x,
					area.width - sashWidth);
			int graphicalWidth = Math.max(0, area.width - width - sashWidth);
			int x = area.x;
			if (dock == PositionConstants.WEST) {
				side.setBounds(x, area.y, width, area.height);
				x += width;
				sash.setBounds(x, area.y, sashWidth, area.height);
				x += sashWidth;
				if (graphicalControl != null)
					graphicalControl.setBounds(x, area.y, graphicalWidth, area.height);
			} else {
				if (graphicalControl != null)
					graphicalControl.setBounds(x, area.y, graphicalWidth, area.height);
				x += graphicalWidth;
				sash.setBounds(x, area.y, sashWidth, area.height);
				x += sashWidth;
				side.setBounds(x, area.y, width, area.height);
			}
		}
	}

	public static final int STATE_COLLAPSED = 2;

	public static final int STATE_PINNED_OPEN = 4;

	private static final int DEFAULT_PALETTE_WIDTH = 100;

	private static final int MIN_PALETTE_WIDTH = 30;

	private static final int SASH_WIDTH = 4;

	// PositionConstants.WEST or EAST
	int dock;

	Control graphicalControl;

	private int paletteState;

	private int paletteWidth;

	private final FlyoutPreferences prefs;

	private final Composite paletteContainer;

	private final Label titleLabel;

	private final Button hideButton;

	private final Composite collapsedBar;

	private final Button showButton;

	private final Sash sash;

	private final FontManager fontManager;

	/**
	 * Creates the palette side at once, with the palette viewer made by the provider, so the
	 * viewer can be filled right after construction. The workbench page is not needed by this
	 * palette, which has no palette view to hand over to.
	 */
	public FlyoutPaletteComposite(Composite parent, int style, IWorkbenchPage page,
			PaletteViewerProvider pvProvider, FlyoutPreferences preferences) {
		super(parent, style);
		prefs = preferences;

		dock = prefs.getDockLocation();
		if (dock != PositionConstants.WEST && dock != PositionConstants.EAST)
			dock = PositionConstants.WEST;
		paletteState = prefs.getPaletteState() == STATE_COLLAPSED ? STATE_COLLAPSED
				: STATE_PINNED_OPEN;
		paletteWidth = prefs.getPaletteWidth();
		if (paletteWidth < MIN_PALETTE_WIDTH)
			paletteWidth = DEFAULT_PALETTE_WIDTH;

		// the open palette: title bar above the palette viewer
		paletteContainer = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		paletteContainer.setLayout(layout);

		Composite titleBar = new Composite(paletteContainer, SWT.NONE);
		titleBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout(2, false);
		layout.marginWidth = 2;
		layout.marginHeight = 1;
		titleBar.setLayout(layout);
		titleLabel = new Label(titleBar, SWT.NONE);
		titleLabel.setText(GEFMessages.Palette_Label);
		titleLabel.setToolTipText(PaletteMessages.ACC_DESC_PALETTE_TITLE);
		titleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		hideButton = new Button(titleBar, SWT.ARROW);
		hideButton.setToolTipText(PaletteMessages.PALETTE_HIDE);
		hideButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setState(STATE_COLLAPSED);
			}
		});
		new TitleDragManager(this, titleLabel);

		Control viewerControl = pvProvider.createPaletteViewer(paletteContainer).getControl();
		viewerControl.setLayoutData(new GridData(GridData.FILL_BOTH));

		// the collapsed palette: a bar with a button that opens it
		collapsedBar = new Composite(this, SWT.NONE);
		layout = new GridLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		collapsedBar.setLayout(layout);
		showButton = new Button(collapsedBar, SWT.ARROW);
		showButton.setToolTipText(PaletteMessages.PALETTE_SHOW);
		showButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setState(STATE_PINNED_OPEN);
			}
		});

		sash = new Sash(this, SWT.VERTICAL);
		sash.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// the width is taken when the sash is released
				if (e.detail == SWT.DRAG)
					return;
				Rectangle area = getClientArea();
				int width;
				if (dock == PositionConstants.WEST)
					width = e.x - area.x;
				else
					width = area.x + area.width - e.x - SASH_WIDTH;
				paletteWidth = Math.max(MIN_PALETTE_WIDTH, width);
				prefs.setPaletteWidth(paletteWidth);
				layout(true);
			}
		});

		updateArrows();
		setLayout(new FlyoutLayout());

		fontManager = new FontManager(this);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				fontManager.dispose();
			}
		});
	}

	/**
	 * Sets the control shown beside the palette; it must be a child of this composite.
	 */
	public void setGraphicalControl(Control graphicalControl) {
		this.graphicalControl = graphicalControl;
		layout(true);
	}

	/**
	 * @return whether child is parent or lies inside it
	 */
	boolean isDescendantOf(Control parent, Control child) {
		if (parent == null)
			return false;
		for (Control c = child; c != null; c = c.getParent()) {
			if (c == parent)
				return true;
		}
		return false;
	}

	private boolean isPinnedOpen() {
		return paletteState == STATE_PINNED_OPEN;
	}

	private Control sideControl() {
		return isPinnedOpen() ? paletteContainer : collapsedBar;
	}

	/**
	 * @return the width of the palette side: the chosen width when open, the bar's own width
	 *         when collapsed; never more than available
	 */
	private int sideWidth(int preferred, int available) {
		int width = isPinnedOpen() ? paletteWidth : preferred;
		return Math.max(0, Math.min(width, available));
	}

	private void setState(int state) {
		paletteState = state;
		prefs.setPaletteState(state);
		layout(true);
	}

	void setDockLocation(int location) {
		dock = location;
		prefs.setDockLocation(location);
		updateArrows();
		layout(true);
	}

	// the hide arrow points to the docking side, the show arrow away from it
	private void updateArrows() {
		boolean west = dock == PositionConstants.WEST;
		hideButton.setAlignment(west ? SWT.LEFT : SWT.RIGHT);
		showButton.setAlignment(west ? SWT.RIGHT : SWT.LEFT);
	}
}
