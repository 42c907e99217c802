/*
 * Immutable record of eleven donor fields, all strings. Implementing Serializable lets the whole
 * object go into a Bundle for the edit form.
 */
package com.melvoro.apps.sedsed.models;

import java.io.Serializable;

/**
 * A donor as api.php?donors returns it; it travels to the edit form in a Bundle.
 */
public class Donor implements Serializable {
    private final String id;
    private final String fullName;
    private final String mobile;
    private final String city;
    private final String address;
    private final String dateOfBirth;
    private final String bloodGroup;
    private final String country;
    private final String state;
    private final String lastDonationDate;
    private final String habits;

    /**
     * Eleven positional Strings: id, full name, mobile, city, address, date of birth, blood group,
     * country, state, last donation date, habits. Swapping two of them compiles, so callers must
     * keep this order.
     */
    public Donor(String id, String fullName, String mobile, String city, String address, String dateOfBirth, String bloodGroup, String country, String state, String lastDonationDate, String habits) {
        this.id = id;
        this.fullName = fullName;
        this.mobile = mobile;
        this.city = city;
        this.address = address;
        this.dateOfBirth = dateOfBirth;
        this.bloodGroup = bloodGroup;
        this.country = country;
        this.state = state;
        this.lastDonationDate = lastDonationDate;
        this.habits = habits;
    }

    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getLastDonationDate() {
        return lastDonationDate;
    }

    public String getHabits() {
        return habits;
    }
}
