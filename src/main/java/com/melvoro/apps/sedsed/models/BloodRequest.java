/*
 * Immutable record of one request, all fields as strings. Implementing Serializable lets the whole
 * object go into a Bundle, which AddBloodRequestFragment reads back under "item" to prefill its
 * form.
 */
package com.melvoro.apps.sedsed.models;

import java.io.Serializable;

/**
 * A blood request as api.php?bloodrequests returns it; it travels to the edit form in a Bundle.
 */
public class BloodRequest implements Serializable {
    /**
     * The edit form keeps this as requestId and posts it back as the "id" parameter.
     */
    private final String id;
    private final String name;
    private final String mobile;
    private final String bloodGroup;
    /**
     * A string, not a number; the form puts it straight into a text field and posts it back
     * unchanged.
     */
    private final String noOfBags;
    private final String city;
    private final String hospitalName;
    private final String message;
    /**
     * Holds the text of the form's date field, which is posted under the "dob" key.
     */
    private final String dob;

    public BloodRequest(String id, String name, String mobile, String bloodGroup, String noOfBags, String city, String hospitalName, String message, String dob) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.bloodGroup = bloodGroup;
        this.noOfBags = noOfBags;
        this.city = city;
        this.hospitalName = hospitalName;
        this.message = message;
        this.dob = dob;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public String getNoOfBags() {
        return noOfBags;
    }

    public String getCity() {
        return city;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getMessage() {
        return message;
    }

    public String getDob() {
        return dob;
    }
}
