/*
 * Sets up the initial layout of an image-editing perspective, with two stacked folders on the left
 * and one on the right around the editor area, plus Show View, action set, New wizard and
 * perspective shortcuts. The folder ID constants let later folders be placed relative to earlier
 * ones.
 */
package com.privavik.eclipse.imageeditor.view;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class ImageEditingPerspective implements IPerspectiveFactory {

	/**
	 * BOTTOMLEFT is placed relative to TOPLEFT, so the TOPLEFT folder must be created first.
	 */
	public static final String TOPLEFT = "topleft";
	public static final String BOTTOMLEFT = "bottomleft";
	public static final String RIGHT = "right";
	
	/**
	 * Create a instance of <code>ImageEditingPerspective</code>.
	 */
	public ImageEditingPerspective() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		// The ratio gives the top or left side of the split, so the new left folder takes 20% of
		// the width and the editor keeps 80%.
		IFolderLayout folder = layout.createFolder(TOPLEFT,
				IPageLayout.LEFT, 0.20f, editorArea);
		folder.addView("org.eclipse.jdt.ui.PackageExplorer");
		// A placeholder opens nothing now; if the Resource Navigator is shown later, it appears in
		// this folder.
		folder.addPlaceholder("org.eclipse.ui.views.ResourceNavigator"); //$NON-NLS-1$

		// 0.55f leaves 55% of the left column's height to TOPLEFT and gives 45% to this bottom
		// folder.
		folder = layout.createFolder(BOTTOMLEFT,
				IPageLayout.BOTTOM, 0.55f, TOPLEFT);
		folder.addView("uky.article.imageviewer.views.ImageView");

		// The editor keeps 78% of its width and the property sheet folder takes the remaining 22%.
		folder = layout.createFolder(RIGHT,
				IPageLayout.RIGHT, 0.78f, editorArea);
		folder.addView("org.eclipse.ui.views.PropertySheet");
		
		// add the "Show View" shortcuts for commonly used views
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut(IPageLayout.ID_TASK_LIST);
		layout.addShowViewShortcut("org.eclipse.ui.views.ResourceNavigator");
		layout.addActionSet("com.privavik.myeclipse.actions.webtools");
		layout.addActionSet("com.privavik.myeclipse.actions");
		
		// add a "New" wizard shortcut for the new image file wizard
		layout.addNewWizardShortcut("com.privavik.eclipse.imageeditor.wizard.NewImageFileWizard");

		layout.addPerspectiveShortcut("com.privavik.myeclipse.perspective.myeclipseperspective");
		layout.addPerspectiveShortcut("com.privavik.eclipse.uml.umlPerspective");
		layout.addPerspectiveShortcut("com.privavik.eclipse.sqlexplorer.perspectives.SQLExplorerPluginPerspective");
	}

}
