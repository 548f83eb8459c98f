/*
 * Holds one note: its id, type, author, title, text, links, and a last-modified date kept as an
 * unparsed string. Values are read only through getters.
 */
package com.i360.calls.response.dashboardprofile;

public class NoteModel {
    int id;
    String lastModifiedDate;
    String authorUsername;
    int typeId;
    Link[] links;
    String title;
    String text;

    /*************** Getters  ****************/
    public int getId() {
        return id;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public String getAuthorUsername() {
        return authorUsername;
    }

    public int getTypeId() {
        return typeId;
    }

    public Link[] getLinks() {
        // Returns the stored array itself, not a copy, so a caller's edits show up in this object.
        return links;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
    /*************** /Getters  ****************/
}
