/*
 * Declares the keys and value types of stored app settings, from credentials and tokens to cached
 * profile, action and rank data kept as strings.
 */
package com.i360.calls.application;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * UNIQUE scope names the backing preferences file after this interface, which is the
 * "PDPreferences" file that PDPreferences_ opens.
 */
@SuppressWarnings("unused")
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface PDPreferences {

    String userName();

    String userPassword();

    String storedAnswers();

    boolean showTerms();

    boolean showMenuPrefs();

    boolean mainActivityRegistered();

    String overrideRedirectURL();

    String rootURL();

    boolean fingerprint();

    String login_touch();

    String password_touch();

    boolean rememberMe();

    String dashURL();

    String dashAuthURL();

    String accessToken();

    int expiresIn();

    String tokenType();

    String trimmedUserName();

    String storedUserProfileData();

    String storedActionSummaries();

    String storedActions();

    String storedVolunteerRanks();

    String storedOrgRanks();

}
