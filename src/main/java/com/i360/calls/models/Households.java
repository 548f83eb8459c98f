/*
 * Wraps a Household array, stored by reference in setHouses.
 */
package com.i360.calls.models;

public class Households {
    Household[] houses;

    public Household[] getHouses() {
        return houses;
    }

    public void setHouses(Household[] houses) {
        this.houses = houses;
    }
}
