package com.jhlabs.app;

import com.jhlabs.ie.Toolbox;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The window showing one view of a document.
 * <p>
 * Without a content container (the desktop program) it is an internal frame that the application
 * puts on its desktop pane; closing the frame goes through doClose, and activating it makes its
 * document the application's current document.
 * <p>
 * With a content container (a document embedded in a host, such as an editor tab) the window is
 * never shown itself: getContentPane returns the given container, so whatever a subclass adds to
 * its content pane goes there, and the host decides when the window is activated and closed.
 */
public class DocumentWindow extends AppInternalFrame implements PropertyChangeListener
{
	protected Document document;
	protected DocumentController controller;
	protected Container content;
	private Toolbox toolbox;
	private int viewNumber;

	public DocumentWindow( Document document, DocumentController controller, Container content )
	{
		// The title set here is replaced at once by updateTitle.
		super( document.getTitle(), true, true, true, true );
		this.document = document;
		this.controller = controller;
		this.content = content;

		// The number is taken before this window is added, so it is the lowest one not in use.
		viewNumber = document.getViewNumber();
		// The window becomes a view only after its number has been taken.
		document.addView( this );
		document.addPropertyChangeListener( this );
		updateTitle();

		if ( content == null )
		{
			// Closing goes through doClose, which can cancel and keep the frame open.
			setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
			addInternalFrameListener( new InternalFrameAdapter()
			{
				public void internalFrameClosing( InternalFrameEvent e )
				{
					doClose( false );
				}

				public void internalFrameActivated( InternalFrameEvent e )
				{
					// Activation goes through the application, so the current document follows the
					// focused frame.
					DocumentWindow.this.document.getApplication().activateWindow( DocumentWindow.this );
				}
			});
		}
	}

	/**
	 * The given content container if there is one, otherwise the frame's own content pane.
	 */
	public Container getContentPane()
	{
		// content is still null while the superclass constructor runs.
		if ( content != null )
			return content;
		return super.getContentPane();
	}

	public Document getDocument()
	{
		return document;
	}

	public DocumentController getDocumentController()
	{
		return controller;
	}

	public Toolbox getToolbox()
	{
		return toolbox;
	}

	public void setToolbox( Toolbox toolbox )
	{
		this.toolbox = toolbox;
	}

	/**
	 * The number of this view among the views of its document, 0 for the first.
	 */
	public int getViewNumber()
	{
		return viewNumber;
	}

	/**
	 * Brings the enabled state of the commands up to date for this window's document.
	 */
	public void enableCommands()
	{
		controller.enableCommands();
	}

	/**
	 * The document title, followed by ":n" for the second and later views of the same document.
	 */
	protected void updateTitle()
	{
		String title = document.getTitle();
		if ( viewNumber > 0 )
			title = title + ":" + (viewNumber + 1);
		setTitle( title );
	}

	public void propertyChange( PropertyChangeEvent event )
	{
		if ( Document.FILE_PROPERTY.equals( event.getPropertyName() ) )
			updateTitle();
	}

	/**
	 * Closes the window as the user asked. If this is the last view of a changed document, the
	 * user is first asked whether to save it; cancelling, or a save that fails, keeps the window
	 * open.
	 *
	 * @param quitting true when the application is quitting, which only changes the question
	 * @return true if the window was closed
	 */
	public boolean doClose( boolean quitting )
	{
		// Only the last view of a changed document asks; closing other views cannot lose the
		// changes.
		if ( document.isChanged() && document.numViews() == 1 )
		{
			Application application = document.getApplication();
			String pattern = application.localize( quitting ? "saveBeforeQuit" : "saveBeforeClose" );
			String message = MessageFormat.format( pattern, new Object[] { document.getTitle() } );
			int answer = JOptionPane.showConfirmDialog( application.getDialogParent(), message, getTitle(),
																									JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE );
			// Dismissing the dialog counts as cancelling.
			if ( answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION )
				return false;
			// Answering No closes the window without saving.
			if ( answer == JOptionPane.YES_OPTION && !controller.doSave( document ) )
				return false;
		}
		closeWindow( quitting );
		return true;
	}

	/**
	 * Closes the window without asking anything. The window leaves the application's window
	 * list and its document's views; closing the last view closes the document.
	 */
	public void closeWindow( boolean quitting )
	{
		// The listener has to go before the last view does, since closing the document drops its
		// listener support.
		document.removePropertyChangeListener( this );
		// removeWindow may activate another window, and this happens before the view is removed
		// from the document.
		document.getApplication().removeWindow( this );
		document.removeView( this );
		dispose();
	}
}
