/*
 * Typed access to the private "PDPreferences" shared-preferences file. Reads go through the outer
 * class: each method wraps a fixed key and its default (empty string, false or 0) in a field
 * object that fetches the stored value when asked. Writes go through the nested editor obtained
 * from edit(), whose methods name the same keys and return field objects that set a value and hand
 * back the editor for chaining. Keys are plain strings repeated in both halves, so a key changed
 * in one place but not the other makes reads and writes use different entries.
 */
package com.i360.calls.application;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

@SuppressWarnings("unused")
public final class PDPreferences_
    extends SharedPreferencesHelper
{

    /**
     * Mode 0 is Context.MODE_PRIVATE, keeping the file private to this app; any other code that
     * opens these settings directly must use the same file name.
     */
    public PDPreferences_(Context context) {
        super(context.getSharedPreferences("PDPreferences", 0));
    }

    /**
     * Each call makes a fresh editor over the same preferences; values set on it are written once
     * the editor's apply is called, not as each field is set.
     */
    public PDPreferencesEditor_ edit() {
        return new PDPreferencesEditor_(getSharedPreferences());
    }

    /**
     * The default is returned when the key is absent, so a stored empty string and a missing value
     * look the same to callers.
     */
    public StringPrefField userName() {
        return stringField("userName", "");
    }

    public StringPrefField userPassword() {
        return stringField("userPassword", "");
    }

    public StringPrefField storedAnswers() {
        return stringField("storedAnswers", "");
    }

    /**
     * Boolean flags default to false, so on a fresh install every flag reads as off until
     * something writes it.
     */
    public BooleanPrefField showTerms() {
        return booleanField("showTerms", false);
    }

    public BooleanPrefField showMenuPrefs() {
        return booleanField("showMenuPrefs", false);
    }

    public BooleanPrefField mainActivityRegistered() {
        return booleanField("mainActivityRegistered", false);
    }

    public StringPrefField overrideRedirectURL() {
        return stringField("overrideRedirectURL", "");
    }

    public StringPrefField rootURL() {
        return stringField("rootURL", "");
    }

    public BooleanPrefField fingerprint() {
        return booleanField("fingerprint", false);
    }

    public StringPrefField login_touch() {
        return stringField("login_touch", "");
    }

    public StringPrefField password_touch() {
        return stringField("password_touch", "");
    }

    public BooleanPrefField rememberMe() {
        return booleanField("rememberMe", false);
    }

    public StringPrefField dashURL() {
        return stringField("dashURL", "");
    }

    public StringPrefField dashAuthURL() {
        return stringField("dashAuthURL", "");
    }

    public StringPrefField accessToken() {
        return stringField("accessToken", "");
    }

    /**
     * The only int-typed key; with a default of 0, an unset value and a stored 0 cannot be told
     * apart.
     */
    public IntPrefField expiresIn() {
        return intField("expiresIn", 0);
    }

    public StringPrefField tokenType() {
        return stringField("tokenType", "");
    }

    public StringPrefField trimmedUserName() {
        return stringField("trimmedUserName", "");
    }

    public StringPrefField storedUserProfileData() {
        return stringField("storedUserProfileData", "");
    }

    public StringPrefField storedActionSummaries() {
        return stringField("storedActionSummaries", "");
    }

    public StringPrefField storedActions() {
        return stringField("storedActions", "");
    }

    public StringPrefField storedVolunteerRanks() {
        return stringField("storedVolunteerRanks", "");
    }

    public StringPrefField storedOrgRanks() {
        return stringField("storedOrgRanks", "");
    }

    /**
     * Chained editor whose type parameter lets each field setter return this editor, so several
     * keys can be set before a single apply.
     */
    public static final class PDPreferencesEditor_
        extends EditorHelper<PDPreferencesEditor_>
    {

        /**
         * Package-private, so outside this package an editor is reachable only through edit().
         */
        PDPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Editor fields carry only the key; defaults belong to the reading side above.
         */
        public StringPrefEditorField<PDPreferencesEditor_> userName() {
            return stringField("userName");
        }

        public StringPrefEditorField<PDPreferencesEditor_> userPassword() {
            return stringField("userPassword");
        }

        public StringPrefEditorField<PDPreferencesEditor_> storedAnswers() {
            return stringField("storedAnswers");
        }

        public BooleanPrefEditorField<PDPreferencesEditor_> showTerms() {
            return booleanField("showTerms");
        }

        public BooleanPrefEditorField<PDPreferencesEditor_> showMenuPrefs() {
            return booleanField("showMenuPrefs");
        }

        public BooleanPrefEditorField<PDPreferencesEditor_> mainActivityRegistered() {
            return booleanField("mainActivityRegistered");
        }

        public StringPrefEditorField<PDPreferencesEditor_> overrideRedirectURL() {
            return stringField("overrideRedirectURL");
        }

        public StringPrefEditorField<PDPreferencesEditor_> rootURL() {
            return stringField("rootURL");
        }

        public BooleanPrefEditorField<PDPreferencesEditor_> fingerprint() {
            return booleanField("fingerprint");
        }

        public StringPrefEditorField<PDPreferencesEditor_> login_touch() {
            return stringField("login_touch");
        }

        public StringPrefEditorField<PDPreferencesEditor_> password_touch() {
            return stringField("password_touch");
        }

        public BooleanPrefEditorField<PDPreferencesEditor_> rememberMe() {
            return booleanField("rememberMe");
        }

        public StringPrefEditorField<PDPreferencesEditor_> dashURL() {
            return stringField("dashURL");
        }

        public StringPrefEditorField<PDPreferencesEditor_> dashAuthURL() {
            return stringField("dashAuthURL");
        }

        public StringPrefEditorField<PDPreferencesEditor_> accessToken() {
            return stringField("accessToken");
        }

        /**
         * Must stay an int field to match intField on the reading side; a value of another type
         * under this key would make the int read fail with a ClassCastException.
         */
        public IntPrefEditorField<PDPreferencesEditor_> expiresIn() {
            return intField("expiresIn");
        }

        public StringPrefEditorField<PDPreferencesEditor_> tokenType() {
            return stringField("tokenType");
        }

        public StringPrefEditorField<PDPreferencesEditor_> trimmedUserName() {
            return stringField("trimmedUserName");
        }

        public StringPrefEditorField<PDPreferencesEditor_> storedUserProfileData() {
            return stringField("storedUserProfileData");
        }

        public StringPrefEditorField<PDPreferencesEditor_> storedActionSummaries() {
            return stringField("storedActionSummaries");
        }

        public StringPrefEditorField<PDPreferencesEditor_> storedActions() {
            return stringField("storedActions");
        }

        public StringPrefEditorField<PDPreferencesEditor_> storedVolunteerRanks() {
            return stringField("storedVolunteerRanks");
        }

        /**
         * Last key; any key added to the outer getters needs a matching method here to be writable
         * through the editor.
         */
        public StringPrefEditorField<PDPreferencesEditor_> storedOrgRanks() {
            return stringField("storedOrgRanks");
        }

    }

}
