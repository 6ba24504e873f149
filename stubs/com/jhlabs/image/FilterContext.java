/* Stand-in for the JH Labs support interface com.jhlabs.image.FilterContext (not served by any registry): written from its callers. */
package com.jhlabs.image;

/**
 * The program that hosts filters and their customizers; a FilterCustomizer is told its context
 * before it is shown.
 */
public interface FilterContext {
}
