/*
 * Persists lists of WallpaperItem and Background objects in the default SharedPreferences, each
 * list stored as one string under a key. Saving turns every object into JSON with Gson and joins
 * the strings with SEPARATOR through putStringList. Loading splits the stored string back with
 * getStringList and parses each piece with Gson. Order is kept both ways, and a key never written
 * reads as an empty list.
 */
package app.sticker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.rallador.models.Background;
import app.rallador.models.WallpaperItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public class PrefsListStore {

    /**
     * Used both to join and to split stored items, so a round trip holds only when no serialized
     * JSON contains this sequence.
     */
    static final String SEPARATOR = "\u201a\u2017\u201a";
    public SharedPreferences preferences;

    public PrefsListStore(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Parses every stored piece into the given type, in stored order.
     */
    public ArrayList<WallpaperItem> loadStickers(String key, Class<WallpaperItem> type) {
        Gson gson = new Gson();
        ArrayList<String> serializedObjects = getStringList(key);

        ArrayList<WallpaperItem> deserializedObjects = new ArrayList<>();
        for (String serializedObject : serializedObjects) {
            WallpaperItem deserializedObject = gson.fromJson(serializedObject, type);
            deserializedObjects.add(deserializedObject);
        }

        return deserializedObjects;
    }

    /**
     * Rejects a null key with NullPointerException before any write.
     */
    public void requireKey(String key) {
        if (key == null)
            throw new NullPointerException();
    }

    public void saveStickers(String key, ArrayList<WallpaperItem> deserializedObjects) {
        requireKey(key);

        Gson gson = new Gson();

        ArrayList<String> serializedObjects = new ArrayList<>();
        for (WallpaperItem deserializedObject : deserializedObjects) {
            String serializedObject = gson.toJson(deserializedObject);
            serializedObjects.add(serializedObject);
        }

        putStringList(key, serializedObjects);
    }

    /**
     * Reads the joined string with an empty default; TextUtils.split returns an empty array for an
     * empty string, so an unsaved key and a saved empty list both give an empty list, while two
     * saved items give back two strings.
     */
    public ArrayList<String> getStringList(String key) {
        return new ArrayList<String>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), SEPARATOR)));
    }

    public ArrayList<Background> loadBackgrounds(String key, Class<Background> type) {
        Gson gson = new Gson();
        ArrayList<String> serializedObjects = getStringList(key);

        ArrayList<Background> deserializedObjects = new ArrayList<>();
        for (String serializedObject : serializedObjects) {
            Background deserializedObject = gson.fromJson(serializedObject, type);
            deserializedObjects.add(deserializedObject);
        }

        return deserializedObjects;
    }

    public void saveBackgrounds(String key, ArrayList<Background> deserializedObjects) {
        requireKey(key);

        Gson gson = new Gson();

        ArrayList<String> serializedObjects = new ArrayList<>();
        for (Background deserializedObject : deserializedObjects) {
            String serializedObject = gson.toJson(deserializedObject);
            serializedObjects.add(serializedObject);
        }

        putStringList(key, serializedObjects);
    }

    /**
     * Stores the list as one joined string: items a and b become a, then SEPARATOR, then b.
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public void putStringList(String key, ArrayList<String> stringList) {
        requireKey(key);
        String[] myStringList = stringList.toArray(new String[stringList.size()]);
        preferences.edit().putString(key, TextUtils.join(SEPARATOR, myStringList)).apply();
    }
}
