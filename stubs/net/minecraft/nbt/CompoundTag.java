package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's CompoundTag: a map from key to value. A missing key, or one of another
 * kind, reads as false, 0 or "". Booleans are stored as bytes, as in the game.
 */
public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    public void putBoolean(String key, boolean value) { tags.put(key, (byte) (value ? 1 : 0)); }
    public void putInt(String key, int value) { tags.put(key, value); }
    public void putLong(String key, long value) { tags.put(key, value); }
    public void putFloat(String key, float value) { tags.put(key, value); }
    public void putString(String key, String value) { tags.put(key, value); }

    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }
    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }

    public String getString(String key) {
        return tags.get(key) instanceof String s ? s : "";
    }

    public void remove(String key) { tags.remove(key); }

    private Number number(String key) {
        return tags.get(key) instanceof Number n ? n : 0;
    }
}
