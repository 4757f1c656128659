/*
 * Holds one contact's id, display name and growing lists of emails and phone numbers. toString
 * shows only the first entry of each list.
 */
package com.fenrino.contact;

import java.util.ArrayList;

public class Contact {
    public String id, name;
    public ArrayList<ContactEmail> emails;
    public ArrayList<ContactPhone> numbers;

    public Contact(String id, String name) {
        this.id = id;
        this.name = name;

        this.emails = new ArrayList<>();
        this.numbers = new ArrayList<>();
    }

    @Override
    public String toString() {
        // Example: name "Ana" with number "555" of type "Mobile" and no email gives "Ana (555 -
        // Mobile)". Each bracketed part appears only when its list is non-empty.
        String result = this.name;
        if (this.numbers.size() > 0) {
            ContactPhone number = this.numbers.get(0);
            result = result + " (" + number.number + " - " + number.type + ")";
        }
        if (this.emails.size() > 0) {
            ContactEmail email = this.emails.get(0);
            result = result + " [" + email.address + " - " + email.type + "]";
        }
        return result;
    }

    public void addEmail(String address, String type) {
        emails.add(new ContactEmail(address, type));
    }

    public void addNumber(String number, String type) {
        numbers.add(new ContactPhone(number, type));
    }
}
