package com.fenrino.constant;

import java.util.ArrayList;

/**
 * Lets a filtered list adapter be given a new list.
 */
public interface refreshListCountry {

    void refreshList(ArrayList<ArrayModel> newList);
}
