/*
 * Adds nothing, so the en locale gets exactly the strings of CommonResourceBundle.
 */
package com.jhlabs.app;

public class CommonResourceBundle_en extends CommonResourceBundle 
{
}
