/*
 * Immutable record of a city's id, name and coordinates, all as strings, set once by the
 * constructor.
 */
package com.melvoro.apps.sedsed.models;

/**
 * A city of the city spinner, as api.php?cities returns it and the cities table caches it.
 */
public class City {
    private final String id;
    private final String name;
    private final String latitude;
    private final String longitude;

    /**
     * Argument order is id, name, latitude, longitude. The cities cache test reads the longitude
     * back unchanged as text.
     */
    public City(String id, String name, String latitude, String longitude) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
