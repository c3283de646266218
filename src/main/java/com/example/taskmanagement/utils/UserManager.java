package com.example.taskmanagement.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * The current user ("Guest" until a login) and the profiles, kept in users.json beside
 * tasks.json so that they survive a restart.
 */
public class UserManager {
    private static final String GUEST = "Guest";
    private static final String USERS_FILE = "users.json";
    /**
     * Username to password, as loaded from and saved to users.json.
     */
    private static final Map<String, String> profiles = loadProfiles();
    private static String currentUser = GUEST;

    public static String getCurrentUser() {
        return currentUser;
    }

    public static boolean isGuest() {
        return GUEST.equals(currentUser);
    }

    /**
     * Stores and saves a new profile. A taken username, "Guest" included, stores nothing.
     */
    public static boolean createProfile(String username, String password) {
        if (GUEST.equals(username) || profiles.containsKey(username)) {
            return false;
        }
        profiles.put(username, password);
        try (Writer writer = new FileWriter(USERS_FILE)) {
            new Gson().toJson(profiles, writer);
        } catch (IOException e) {
            System.err.println("Error saving profiles: " + e.getMessage());
        }
        return true;
    }

    /**
     * Makes the user current when the password matches its profile; otherwise the current user
     * stays as it was.
     */
    public static boolean login(String username, String password) {
        if (password.equals(profiles.get(username))) {
            currentUser = username;
            return true;
        }
        return false;
    }

    public static void logout() {
        currentUser = GUEST;
    }

    private static Map<String, String> loadProfiles() {
        Map<String, String> loaded = null;
        if (new File(USERS_FILE).exists()) {
            try (Reader reader = new FileReader(USERS_FILE)) {
                loaded = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
            } catch (IOException | JsonSyntaxException e) {
                System.err.println("Error loading profiles: " + e.getMessage());
            }
        }
        return loaded != null ? loaded : new HashMap<>();
    }
}
