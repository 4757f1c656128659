/*
 * Declares three callbacks, each receiving a Bundle, for filter, Google Map and local item
 * changes.
 */
package com.fenrino.menu;

import android.os.Bundle;

public interface Filterinterfcae {
	
	void change_filter_item(Bundle mBundle) ;
	
	void change_google_map_item(Bundle mBundle) ;
	
	void change_local_item(Bundle mBundle) ;

	
	
}
