package com.jhlabs.app;

/**
 * A module that the application loads by class name from its configuration. The application
 * calls startup once the plugin is registered and shutdown when the application quits.
 */
public interface Plugin
{
	public void startup( Application application );

	/**
	 * Called when the application quits, after startup has run.
	 */
	public void shutdown();
}
