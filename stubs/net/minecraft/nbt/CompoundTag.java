/* Stand-in for Minecraft's CompoundTag (1.21.1): named tags; getters answer 0, "" or a new empty tag when absent. */
package net.minecraft.nbt;

import java.util.*;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here; the game's CompoundTag uses a hash map with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    /**
     * A null tag is stored as given; the game's put throws IllegalArgumentException for it.
     */
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public Tag get(String key) { return tags.get(key); }

    private void value(String key, byte id, Object value) { tags.put(key, new ValueTag(id, value)); }

    public void putInt(String key, int v) { value(key, TAG_INT, v); }

    public void putLong(String key, long v) { value(key, TAG_LONG, v); }

    public void putFloat(String key, float v) { value(key, TAG_FLOAT, v); }

    public void putDouble(String key, double v) { value(key, TAG_DOUBLE, v); }

    public void putString(String key, String v) { value(key, TAG_STRING, v); }

    public void putBoolean(String key, boolean v) { value(key, TAG_BYTE, (byte) (v ? 1 : 0)); }

    public void putIntArray(String key, int[] v) { value(key, TAG_INT_ARRAY, v); }

    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    private Number number(String key) {
        return tags.get(key) instanceof ValueTag v && v.value() instanceof Number n ? n : 0;
    }

    public int getInt(String key) { return number(key).intValue(); }

    public long getLong(String key) { return number(key).longValue(); }

    public float getFloat(String key) { return number(key).floatValue(); }

    public double getDouble(String key) { return number(key).doubleValue(); }

    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }

    public String getString(String key) { return tags.get(key) instanceof ValueTag v && v.value() instanceof String s ? s : ""; }

    public int[] getIntArray(String key) { return tags.get(key) instanceof ValueTag v && v.value() instanceof int[] a ? a : new int[0]; }

    public boolean hasUUID(String key) { return getIntArray(key).length == 4; }

    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The list under key (the level's lists hold the type asked for), else a new empty one. */
    public ListTag getList(String key, int type) { return tags.get(key) instanceof ListTag l ? l : new ListTag(); }

    public boolean contains(String key) { return tags.containsKey(key); }

    /**
     * Only the exact id matches; in the game, type 99 also matches any numeric tag.
     */
    public boolean contains(String key, int type) { return tags.containsKey(key) && tags.get(key).getId() == type; }

    public void remove(String key) { tags.remove(key); }

    public Set<String> getAllKeys() { return tags.keySet(); }
}
