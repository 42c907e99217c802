/*
 * Immutable record of one blood bank's fields, set once by the constructor and read through
 * getters.
 */
package com.melvoro.apps.sedsed.models;

/**
 * A blood bank as api.php?bloodbanks returns it.
 */
public class BloodBank {
    private final String id;
    private final String name;
    private final String address;
    private final String contact;
    /**
     * The coordinates are kept as the strings received, so a caller must parse them before using
     * them as numbers.
     */
    private final String latitude;
    private final String longitude;

    /**
     * Argument order is id, name, address, contact, latitude, longitude. All are Strings, so a
     * swap still compiles.
     */
    public BloodBank(String id, String name, String address, String contact, String latitude, String longitude) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.contact = contact;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getContact() {
        return contact;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
