/*
 * Read-only holder for a contact category and touchpoint with their numeric ids; with no setters
 * or constructor, the private fields stay null unless set by reflection.
 */
package com.i360.calls.activities.menuactivities;

public class ContactTouchpoint {
    private Integer categoryID;
    private String category;
    private Integer touchpointID;
    private String touchpoint;

    /**
     * The ids are boxed Integer and may be null, so unboxing them to int can throw
     * NullPointerException.
     */
    public Integer getCategoryId() {
        return categoryID;
    }

    public String getCategory() {
        return category;
    }

    public Integer getTouchpointId() {
        return touchpointID;
    }

    public String getTouchpoint() {
        return touchpoint;
    }
}
