package com.fenrino.contact;

/**
 * One e-mail address of a device contact, with its type label.
 */
public class ContactEmail {
    public String address;
    public String type;

    public ContactEmail(String address, String type) {
        this.address = address;
        this.type = type;
    }
}
