/*
 * Editor input for an image with no file behind it, built either from a size and fill type or from
 * an existing BufferedImage. Each instance takes a name from a shared counter, formatted through
 * the TempImageEditorInput_UntitledImage message, and that name serves as both name and tooltip.
 * exists reports false and there is no persistable element, so the workbench cannot restore this
 * input in a later session.
 */
package com.privavik.eclipse.imageeditor.editor;

import com.privavik.eclipse.imageeditor.Messages;

import java.awt.image.BufferedImage;
import java.text.MessageFormat;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TempImageEditorInput implements IEditorInput {

	private String name;
	private BufferedImage image;
	private int initialWidth;
	private int initialHeight;
	private String fillType;
	/**
	 * Shared by all instances and incremented once per construction, never reset. For example, the
	 * first two inputs created get 1 and 2.
	 */
	private static int count = 1;
	
	public TempImageEditorInput(int initialWidth, int initialHeight, String fillType) {
		
		this.initialWidth = initialWidth;
		this.initialHeight = initialHeight;
		this.fillType = fillType;
		this.image = null;
		this.name = MessageFormat.format(Messages.getString("TempImageEditorInput_UntitledImage"), new Integer(count ++)); //$NON-NLS-1$
	}
	
	/**
	 * Image-backed inputs leave the width and height at 0 and the fill type null. Only the
	 * size-based constructor sets those fields.
	 */
	public TempImageEditorInput(BufferedImage workingImage) {
		this.image = workingImage;
		this.name = MessageFormat.format(Messages.getString("TempImageEditorInput_UntitledImage"), new Integer(count ++)); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() {
		return this.name;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		return getName();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}
	
	/**
	 * Equality depends on the name alone, so the image, size and fill type are not compared.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TempImageEditorInput))
			return false;
		TempImageEditorInput other = (TempImageEditorInput)o;
		if (getName() != null && getName().equals(other.getName()))
			return true;
		return false;
	}
	/**
	 * @return the initialHeight
	 */
	public int getInitialHeight() {
		return initialHeight;
	}
	/**
	 * @return the initialWidth
	 */
	public int getInitialWidth() {
		return initialWidth;
	}
	/**
	 * @return the fillType
	 */
	public String getFillType() {
		return fillType;
	}
	/**
	 * @return the image
	 */
	public BufferedImage getImage() {
		return image;
	}

}
