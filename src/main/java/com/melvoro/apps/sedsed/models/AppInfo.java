/*
 * Immutable holder of ten strings that describe the app. The constructor sets them once and the
 * getters read them. It does no checking or conversion, so any handling of empty or missing values
 * happens where instances are built or shown.
 */
package com.melvoro.apps.sedsed.models;

/**
 * The app info that api.php returns and the about table caches.
 */
public class AppInfo {
    private final String appName;
    private final String appLogo;
    private final String appDescription;
    private final String appVersion;
    private final String appAuthor;
    private final String appContact;
    private final String appEmail;
    private final String appWebsite;
    private final String appPrivacyPolicy;
    private final String appDevelopedBy;

    /**
     * All ten arguments are positional Strings, so swapping two of them still compiles but
     * mislabels the fields. The order is name, logo, description, version, author, contact, email,
     * website, privacy policy, developed-by.
     */
    public AppInfo(String appName, String appLogo, String appDescription, String appVersion, String appAuthor, String appContact, String appEmail, String appWebsite, String appPrivacyPolicy, String appDevelopedBy) {
        this.appName = appName;
        this.appLogo = appLogo;
        this.appDescription = appDescription;
        this.appVersion = appVersion;
        this.appAuthor = appAuthor;
        this.appContact = appContact;
        this.appEmail = appEmail;
        this.appWebsite = appWebsite;
        this.appPrivacyPolicy = appPrivacyPolicy;
        this.appDevelopedBy = appDevelopedBy;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppAuthor() {
        return appAuthor;
    }

    public String getAppContact() {
        return appContact;
    }

    public String getAppEmail() {
        return appEmail;
    }

    public String getAppWebsite() {
        return appWebsite;
    }

    public String getAppPrivacyPolicy() {
        return appPrivacyPolicy;
    }

    public String getAppDevelopedBy() {
        return appDevelopedBy;
    }
}
