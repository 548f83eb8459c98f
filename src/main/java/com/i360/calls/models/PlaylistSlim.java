/*
 * Holds only a playlist GUID string, with a getter and setter.
 */
package com.i360.calls.models;

public class PlaylistSlim {
    String GUID;

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }
}
