/*
 * Callback that receives the fully built contact list once loading finishes.
 */
package com.fenrino.contact;

import java.util.ArrayList;

public interface ContactInterFace {
    void getAllContact(ArrayList<Contact> listResults);
    
}
