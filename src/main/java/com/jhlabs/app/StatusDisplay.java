package com.jhlabs.app;

/**
 * Something that can tell the user what is going on: a status message and the progress of a
 * long operation.
 */
public interface StatusDisplay
{
	public void showMessage( String message );

	/**
	 * @param percentDone 0 to 100
	 */
	public void showProgress( int percentDone );
}
