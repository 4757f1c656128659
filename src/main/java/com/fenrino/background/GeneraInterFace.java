/*
 * Callback that General runs on the main thread after a sync stored data successfully.
 */
package com.fenrino.background;

public interface GeneraInterFace {
    void getGeneralSettingData();
}
