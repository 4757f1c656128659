/*
 * A list entry that is never a section and holds one string, jobj.
 */
package com.fenrino.menu;

public class EntryItem implements Item {
	public String jobj;
	
	

	public EntryItem( String jobj) {
		this.jobj = jobj;
	
		
	}

	@Override
	public boolean isSection() {
		return false;
	}
}
