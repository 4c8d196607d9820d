/*
 * Reads and writes the app's default SharedPreferences through the application context, for plain
 * strings and for two credential objects. The credential objects are stored as Gson JSON under
 * their own fully qualified class names. String reads fall back to "" and credential reads fall
 * back to a new default object, so callers get a value rather than null when nothing is stored.
 * Writes go through commit, so they finish before the method returns.
 */
package com.nortetix.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import androidx.preference.PreferenceManager;

import com.nortetix.Class.LoginCredentials;
import com.nortetix.Class.RememberMeCredentials;
import com.google.gson.Gson;

public class DataProcessor {
    /**
     * Holds the preference key name "fcmToken", not a token value; callers pass it to setString or
     * getString.
     */
    public String fcmToken = "fcmToken";
    private Context context;

    public DataProcessor(Context context) {
        this.context = context;
    }

    /**
     * Clears every key in the default preferences file, including both stored credential objects.
     * Any exception is swallowed.
     */
    public void clearAllPrefs() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final Editor edit = pref.edit();

        try {
            edit.clear();
            edit.apply();
            edit.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when the key is absent; otherwise removes just that key.
     */
    public void deletePrefs(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        Editor edit = pref.edit();
        try {
            if (pref.contains(key)) {
                edit.remove(key);
                edit.apply();
                edit.commit();
            }
        } catch (Exception e) {
        }
    }

    public void setString(String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final Editor edit = sp.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public String getString(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // A missing key and a stored empty string both return "", so callers cannot tell them
        // apart.
        return sp.getString(key, "");
    }

    public void setRememberMeCredentials(RememberMeCredentials data) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        Editor e = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(data);
        // The key is the class's fully qualified name, so renaming or moving RememberMeCredentials
        // makes existing stored JSON unreachable.
        e.putString(RememberMeCredentials.class.getName(), json);
        e.commit();
    }

    public RememberMeCredentials getRememberMeCredentials() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // A null default, unlike getString's "", is what tells "nothing stored" apart from stored
        // JSON.
        String json = sp.getString(RememberMeCredentials.class.getName(), null);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, RememberMeCredentials.class);
        }
        // When nothing is stored, a fresh default instance is returned instead of null.
        return new RememberMeCredentials();
    }

    public void setLoginCredentials(LoginCredentials data) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        Editor e = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(data);
        // Same storage scheme as the remember-me credentials, under LoginCredentials' class name.
        e.putString(LoginCredentials.class.getName(), json);
        e.commit();
    }

    public LoginCredentials getLoginCredentials() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String json = sp.getString(LoginCredentials.class.getName(), null);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, LoginCredentials.class);
        }
        // As with remember-me, an empty default object stands in when no login has been saved.
        return new LoginCredentials();
    }
}
