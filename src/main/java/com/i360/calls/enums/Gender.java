package com.i360.calls.enums;

/**
 * getValue is the code the server uses for a contact's gender; toString is the spinner label.
 * The order is the spinner order.
 */
public enum Gender {
    MALE("M", "Male"),
    FEMALE("F", "Female"),
    OTHER("O", "Other");

    private final String value;
    private final String label;

    Gender(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
