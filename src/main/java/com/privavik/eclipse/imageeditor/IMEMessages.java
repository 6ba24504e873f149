/*
 * Fetches localized strings from the shared plugin's resource bundle and fills MessageFormat
 * placeholders such as {0} with one or more arguments.
 */
package com.privavik.eclipse.imageeditor;

import java.text.MessageFormat;

public class IMEMessages {
	public static String getString(String key){ 
		return ImageEditorPlugin.getDefault().getResourceString(key);
	}
	
	public static String getFormattedString(String key, Object arg){
		return MessageFormat.format(getString(key), arg);
	}
	
	public static String getFormattedString(String key, Object args[]){
		return MessageFormat.format(getString(key), args);
	}
}
