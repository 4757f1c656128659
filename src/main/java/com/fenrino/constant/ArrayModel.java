package com.fenrino.constant;

/**
 * One row of a picker list: the shown name and its id (e.g. a country and its phone code).
 */
public class ArrayModel {

    private String name;
    private String ID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }
}
