package com.jhlabs.app;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.integration.IMEInterface;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

/**
 * This class represents a document (e.g., a file) that can be open.  The
 * document may be view in one or more windows at the same time.  The document
 * tracks whether it has been saved and manages the edit history (if the
 * document is undoable).
 *
 * Most of the attributes and methods are public to make it easy to build
 * document subclasses.  Having said that, the methods that really should be
 * use are setFile() isChanged() getTitle() when a document subclass has
 * added a view, it should call addView(View) when it closes the view it
 * should call removeView(View).
 *
 * @see Application
 */
public abstract class Document
{

	//-----------------------------------------------------------------------------
	// Attribute accessor functions

	/**
	 * Each document must have an associated document controller.  It manages
	 * the windows for the document and the UI comoponents.
	 */
	public DocumentController getController()
	{
		return controller;
	}

	private transient DocumentController controller;

	/**
	 * Sets the controller and adds this document to its document list.
	 */
	public void setController( DocumentController controller )
	{
		if ( this.controller != controller ) {
			this.controller = controller;
			controller.addDocument( this );
		}
	}


	/**
	 * All documents belong to a parent application.
	 */
	public Application getApplication()
	{
		return application;
	}

	private Application application;


	/**
	 * returns the number of the document, this is a serial number used when
	 * the document has not been saved.  The value is not guaranteed unique.
	 */
	public int getDocumentNumber()
	{
		return documentNumber;
	}

	/** sets the document number.  This is the serial used for the document name
	 * when no file has been set.  The value is not guaranteed unique. */
	public void setDocumentNumber( int documentNumber )
	{
		this.documentNumber = documentNumber;
	}

	private transient int documentNumber = 0;
	private static int documentIndex = 0;

	/** The file associated with this file.  This may be null. */
	public File getFile()
	{
		return file;
	}


	/** Sets the file associated with the  this object. The file can be null.*/
	public void setFile( File file )
	{
		if ( Application.debugLevel > 0 ) System.out.println( "Document.setFile(" + file + ")" );
		// Compares by identity, so passing the same File object does nothing, while a different
		// but equal File still replaces it and fires.
		if ( this.file != file )
		{
			File oldFile = this.file;
			this.file = file;
			// Any explicit file assignment makes the document no longer reusable for the next
			// opened file.
			this.reusable = false;

			// Listeners receive both the previous and the new file, either of which may be null.
			changeSupport.firePropertyChange( FILE_PROPERTY, oldFile, file );
		}
	}


	//-----------------------------------------------------------------------------
	// Utility functions

	/**
	 * returns a name depending on whether the document has been saved.
	 */
	public String getSaveFilename()
	{
		// The saved file's name takes priority; the title, which may be set explicitly, is used
		// only when no file exists.
		return file != null ? file.getName() : getTitle();
	}


	/**
	 * Add a view.  This fires a views property change event.
	 */
	public void addView( Object view )
	{
		if ( Application.debugLevel > 0 ) System.out.println( "Document.addView(" + view + ")" );
		views.addElement( view );
		// The old value is null, so PropertyChangeSupport always delivers the event even though
		// the same Vector is passed each time.
		changeSupport.firePropertyChange( VIEWS_PROPERTY, null, views );
	}


	/**
	 * Remove a view.  This fires a views property change event.  When the
	 * last view is removed, this method calls closeDocument().
	 */
	public void removeView( Object view )
	{
		if ( Application.debugLevel > 0 ) System.out.println( "Document.removeView(" + view + ")" );
		// Removing a view that is not present still fires the event, and closes the document if
		// the list is empty.
		views.removeElement( view );
		changeSupport.firePropertyChange( VIEWS_PROPERTY, null, views );
		// Dropping to zero views closes and disposes the document, so later calls on it that use
		// the cleared fields will fail.
		if ( views.size() == 0 )
			closeDocument();
	}


	/**
	 * The number of views associated with this document.
	 */
	public int numViews()
	{
		// Recreates the list after dispose() has cleared it, so counting stays usable on a
		// disposed document.
		if ( views == null )
			views = new Vector();
		return views.size();
	}


	/**
	 * Returns an enumeration of views  associated with this document.
	 */
	public Enumeration getViews()
	{
		return views.elements();
	}


	/**
	 * A unique view number generator. It always returns the lowest number that has not been
	 * used yet.
	 */
	public int getViewNumber()
	{
		// Collects the numbers in use as bits. For example, views numbered 0, 1 and 3 give 0b1011,
		// and the first clear bit returns 2. Every view must be a DocumentWindow here, or the cast
		// throws.
		long bitmask = 0;
		for ( Enumeration e = getViews(); e.hasMoreElements(); )
		{
			DocumentWindow window = (DocumentWindow)e.nextElement();
			int viewNumber = window.getViewNumber();
			bitmask |= (1L << viewNumber);
		}
		for ( int i = 0 ; i < 64 ; i++ )
		{
			if ( (bitmask & (1L << i)) == 0 )
				return i;
		}
		// Reached only when the scan finds no clear bit among the 64 checked.
		return numViews() + 1;
	}


	/**
	 * Close the document.  This removes the document from its controller
	 * and calls dispose().  Generally closeDocument() is called internally
	 * as a callback from removeView().
	 */
	public void closeDocument()
	{
		if ( Application.debugLevel > 0 ) System.out.println( "Document.closeDocument()" );
		// Must run before dispose(), because removeDocument unregisters listeners through
		// changeSupport and undoSupport, and dispose() sets both to null.
		controller.removeDocument( this );
		dispose();
	}


	/**
	 * Dispose of this document.  This method clears the references held
	 * by this document.
	 */
	public void dispose()
	{
		if ( Application.debugLevel > 0 ) System.out.println( "Document.dispose()" );
		// After this, methods that use these fields, such as addView, setChanged or doUndo, throw
		// NullPointerException. numViews() is the exception, because it recreates the view list.
		file = null;
		views = null;
		changeSupport = null;
		undoSupport = null;
		undoManager = null;
		controller = null;
	}


	/**
	 * This method sets a flag to indicate whether the document has changed.
	 * It fires a change property change event.  This internal method is used
	 * when a document is created.  When the document is used, you should use
	 * doTask and doUndo to make the document change.
	 * @see doTask
	 * @see doUndo
	 */
	public void setChanged( boolean flag )
	{
		// Fires only on an actual transition. The null old and new values make sure the event is
		// never suppressed.
		if ( flag != changed )
		{
			changed = flag;
			// Any change of the modified state also makes the document non-reusable.
			setReusable( false );
			changeSupport.firePropertyChange( CHANGED_PROPERTY, null, null );
		}
	}


	/**
	 * returns true if the document has been changeds since the last save.
	 * Note that for undoable documents, the result of this method may be
	 * incorrect if the undo list limit is 1 because we don't know if the user
	 * has pressed undo or redo.
	 */
	public boolean isChanged()
	{
		return changed;
	}


	/**
	 * Set the reuseable flag.  Documents that can be reused are in a state
	 * that allows the next file opened to reuse the existing document.
	 */
	public void setReusable( boolean flag )
	{
		reusable = flag;
	}


	/**
	 * return true if the document is reusable.
	 */
	public boolean isReusable()
	{
		return reusable;
	}



	//-----------------------------------------------------------------------------
	// PropertyChangeSupport

	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
		if ( Application.debugLevel > 0 ) System.out.println( "Document.addPropertyChangeListener(" + listener + ")" );
		changeSupport.addPropertyChangeListener( listener );
	}

	public void removePropertyChangeListener( PropertyChangeListener listener )
	{
		if ( Application.debugLevel > 0 ) System.out.println( "Document.removePropertyChangeListener(" + listener + ")" );
		changeSupport.removePropertyChangeListener( listener );
	}

	/** Manages the set of property change listeners of this document. */
	protected transient PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );

	public static final String CHANGED_PROPERTY = "changed";
	public static final String FILE_PROPERTY = "file";
	public static final String VIEWS_PROPERTY = "views";



	//-----------------------------------------------------------------------------
	// Undo/redo

	public void addUndoableEditListener( UndoableEditListener listener )
	{
		undoSupport.addUndoableEditListener( listener );
	}

	public void removeUndoableEditListener( UndoableEditListener listener )
	{
		undoSupport.removeUndoableEditListener( listener );
	}


	/**
	 * Return the undo manager for this document.  An undo manager controls
	 * the undo history and manages the list of undoable tasks.
	 */
	public UndoManager getUndoManager()
	{
		return undoManager;
	}


	/**
	 * This method executes the task by calling the Task.doTask() method.  If
	 * successful, it calls completeTask().  If an exception is thrown, an
	 * error message is sent to the user.
	 * @see completeTask
	 */
	public void doTask( Task task )
	{
		try
		{
			// completeTask runs only when doTask returns normally, so a task that throws never
			// enters the undo history or marks the document changed.
			task.doTask();
			completeTask( task );
		}
		catch ( Exception exception )
		{
			if ( Application.debugLevel > 0 )
				exception.printStackTrace();
			ResourceBundle commonResources = ImageEditorPlugin.getDefault().getResourceBundle();
      // Some exceptions carry no message, so toString() supplies the text shown to the user.
      Object args[] = { exception.getMessage() != null
                        ? exception.getMessage()
                        : exception.toString() };
      String errorMessage = MessageFormat.format( commonResources.getString( "cantPerformTask" ), args );
			Application.reportException( errorMessage, Messages.getString("Document_Error"), exception );
		}
	}


	/**
	 * After a task is actually done,  this method adds the task to the undo
	 * history, set the changed flag, and fires an undoable event.  This edit
	 * can be undone by calling doUndo().
	 * @see setChanged
	 * @see doUndo
	 */
	public void completeTask( Task task )
	{
		// The edit must be recorded before listeners hear of it. setChanged fires a property
		// change, and postEdit then notifies undoable-edit listeners, which re-read the undo
		// manager state.
		undoManager.addEdit( task );
		// Marks the single remembered edit as currently applied, which doUndo relies on when the
		// limit is 1.
		taskDone = true;
		setChanged( true );
		undoSupport.postEdit( task );
	}


	/**
	 * Undoes the last task.  When the undo limit is 1, this alternates
	 * between undo and redo of the single remembered task.
	 */
	public void doUndo()
	{
		if ( undoManager.canUndoOrRedo() )
		{
			// With a limit of 1 the manager keeps one edit, and taskDone tracks whether it is
			// applied. Each call toggles it: undo, then redo, then undo again.
			if ( undoManager.getLimit() == 1 )
			{
				if ( taskDone )
					undoManager.undo();
				else
					undoManager.redo();
				taskDone = !taskDone;
			}
			else if ( undoManager.canUndo() )
				undoManager.undo();
		}
	}

	/**
	 * Has no limit-1 branch, so at that limit redoing goes through doUndo.
	 */
	public void doRedo()
	{
		if ( undoManager.canRedo() )
			undoManager.redo();
	}


	protected transient UndoableEditSupport undoSupport = new UndoableEditSupport( this );
	public transient UndoManager undoManager;
	public transient boolean taskDone = false;

	//-----------------------------------------------------------------------------
	// Implementation

	/** File associated with this document, may just be a name. */
	protected transient File file;

	/** Subclasses can change this flag to true to indicate that the document
	 * has been changed. */
	public transient boolean changed = false;

	/** The views showing this document. */
	protected transient Vector views = new Vector();

	/**
	 * Subclasses can change this value to change how new files are opened.
	 */
	public transient boolean reusable = false;

	/**
	 * Contruct a new document for the specified application.
	 */
	public Document( Application application_ )
	{
		application = application_;

		// Every document gets its own history, which dispose() later drops.
		undoManager = new UndoManager();

		// The limit comes from IMEInterface, and 10 is the argument passed in. A limit of 1
		// switches doUndo and the controller's undo and redo actions to toggle mode.
		undoManager.setLimit(IMEInterface.getDefault().getUndoLimit(10));
    // Counter shared by all documents and incremented on each construction, so the first document
    // is 1. Numbers are never reused after close.
    documentNumber = ++documentIndex;
	}


	/**
	 * Set up a new document.  Subclasses should override this
	 * method to initialise their document.
	 */
	public void newDocument()
	{
	}


	/**
	 * Read a file into memory.  Subclasses should override this to read in
	 * the data contained in the file (or an input stream).
	 */
	public abstract void readFile( File file ) throws IOException;

	/**
	 * Write the document out to a file.  Subclasses should override
	 * this method to support writing their data to a file (or an output
	 * stream).
	 */
	public abstract void writeFile( File file ) throws IOException;


	/**
	 * Set a title to use when the document is untitled.
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}


	/**
	 * If a title is set, return the title.  Otherwise, if the document has
	 * a file, return its name.  If the document is untitled, return a
	 * default name containing the document number.
	 */
	public String getTitle()
	{
		// An explicit title wins over the file name. The untitled form puts documentNumber into
		// the localized pattern, such as document 3 giving its "Untitled" text with 3.
		if (title != null )
			return title;
		else if ( file == null )
			return MessageFormat.format( Messages.getString("Document_Untitled"), new Integer(documentNumber) );
		else
			return file.getName();
	}


	/**
	 * This method returns the document title.
	 */
	public String toString()
	{
		return getTitle();
	}


	protected String title;


	/**
	 * Logs the finalization when debugging is enabled.
	 */
	public void finalize()
	{
		if ( Application.debugLevel > 0 ) System.out.println( "Document.finalize()" );
	}

}



/* End Document */
