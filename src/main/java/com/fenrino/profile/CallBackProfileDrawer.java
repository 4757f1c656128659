/*
 * Single-method callback whose implementer receives a relationship id string.
 */
package com.fenrino.profile;

public interface CallBackProfileDrawer {
    public void refreshType(String id_relationship);
}
