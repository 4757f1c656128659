/*
 * A contract for list entries that reports whether an entry is a section.
 */
package com.fenrino.menu;

public interface Item {
	public boolean isSection();
}
