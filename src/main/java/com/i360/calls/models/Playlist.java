/*
 * Mutable pair of playlist id and name, both held as strings with plain getters and setters.
 */
package com.i360.calls.models;

public class Playlist {
    String PlaylistId;
    String PlaylistName;

    public String getPlaylistId() {
        return PlaylistId;
    }

    public void setPlaylistId(String playlistId) {
        PlaylistId = playlistId;
    }

    public String getPlaylistName() {
        return PlaylistName;
    }

    public void setPlaylistName(String playlistName) {
        PlaylistName = playlistName;
    }
}
