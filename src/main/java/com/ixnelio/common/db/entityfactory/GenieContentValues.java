package com.ixnelio.common.db.entityfactory;

import com.ixnelio.common.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps each key to a typed Entry. A key can be present with a null Entry (putNull), which differs
 * from the key being absent.
 */
public final class GenieContentValues {
    public static final String TAG = "ContentValues";

    private HashMap<String, Entry> mValues;

    public static enum EntryType {
        EntryTypeByte,
        EntryTypeString,
        EntryTypeShort,
        EntryTypeInt,
        EntryTypeLong,
        EntryTypeFloat,
        EntryTypeDouble,
        EntryTypeBoolean,
        EntryTypeByteArray,
        EntryTypeUnknown;
    }

    public class Entry {
        public Object value;
        public EntryType type;

        public Entry(Object value, EntryType type) {
            this.value = value;
            this.type = type;
        }

        /** Equal when type and value are equal, so that equal contents compare equal. */
        @Override
        public boolean equals(Object object) {
            if (!(object instanceof Entry)) {
                return false;
            }
            final Entry other = (Entry) object;
            return type == other.type && (value == null ? other.value == null : value.equals(other.value));
        }

        @Override
        public int hashCode() {
            return 31 * type.hashCode() + (value == null ? 0 : value.hashCode());
        }
    }

    public GenieContentValues() {
        mValues = new HashMap<String, Entry>(8);
    }

    /**
     * With load factor 1.0 the table grows only when it is full. For example, size 10 rounds up to
     * capacity 16, so 16 entries fit without a resize.
     */
    public GenieContentValues(int size) {
        mValues = new HashMap<String, Entry>(size, 1.0f);
    }

    /**
     * The copy is shallow: both objects share the same Entry instances, whose fields are public
     * and mutable.
     */
    public GenieContentValues(GenieContentValues from) {
        mValues = new HashMap<String, Entry>(from.mValues);
    }

    private GenieContentValues(HashMap<String, Entry> values) {
        mValues = values;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof GenieContentValues)) {
            return false;
        }
        return mValues.equals(((GenieContentValues)object).mValues);
    }

    @Override
    public int hashCode() {
        return mValues.hashCode();
    }

    /**
     * Adds a value to the set.
     *
     * @param key the name of the value to put
     * @param value the data for the value to put
     */
    public void put(String key, String value) {
        mValues.put(key, new Entry(value, EntryType.EntryTypeString));
    }

    /**
     * Adds all values from the passed in GenieContentValues.
     *
     * @param other the ContentValues from which to copy
     */
    public void putAll(GenieContentValues other) {
        // Entry instances are shared with other, and keys already present here are overwritten.
        mValues.putAll(other.mValues);
    }

    /**
     * Adds a value to the set.
     *
     * @param key the name of the value to put
     * @param value the data for the value to put
     */
    public void put(String key, Byte value) {
        mValues.put(key, new Entry(value, EntryType.EntryTypeByte));
    }

    /**
     * Adds a value to the set.
     *
     * @param key the name of the value to put
     * @param value the data for the value to put
     */
    public void put(String key, Short value) {
        mValues.put(key, new Entry(value, EntryType.EntryTypeShort));
    }

    /**
     * Adds a value to the set.
     *
     * @param key the name of the value to put
     * @param value the data for the value to put
     */
    public void put(String key, Integer value) {
        mValues.put(key, new Entry(value, EntryType.EntryTypeInt));
    }

    /**
     * Adds a value to the set.
     *
     * @param key the name of the value to put
     * @param value the data for the value to put
     */
    public void put(String key, Long value) {
        mValues.put(key, new Entry(value, EntryType.EntryTypeLong));
    }

    /**
     * Adds a value to the set.
     *
     * @param key the name of the value to put
     * @param value the data for the value to put
     */
    public void put(String key, Float value) {
        mValues.put(key, new Entry(value, EntryType.EntryTypeFloat));
    }

    /**
     * Adds a value to the set.
     *
     * @param key the name of the value to put
     * @param value the data for the value to put
     */
    public void put(String key, Double value) {
        mValues.put(key, new Entry(value, EntryType.EntryTypeDouble));
    }

    /**
     * Adds a value to the set.
     *
     * @param key the name of the value to put
     * @param value the data for the value to put
     */
    public void put(String key, Boolean value) {
        mValues.put(key, new Entry(value, EntryType.EntryTypeBoolean));
    }

    /**
     * Adds a value to the set.
     *
     * @param key the name of the value to put
     * @param value the data for the value to put
     */
    public void put(String key, byte[] value) {
        mValues.put(key, new Entry(value, EntryType.EntryTypeByteArray));
    }

    /**
     * Adds a null value to the set.
     *
     * @param key the name of the value to make null
     */
    public void putNull(String key) {
        // After this call containsKey is true and get returns null. getEntryType reports
        // EntryTypeUnknown, and getAsBoolean returns false.
        mValues.put(key, null);
    }

    /**
     * Returns the number of values.
     *
     * @return the number of values
     */
    public int size() {
        return mValues.size();
    }

    /**
     * Remove a single value.
     *
     * @param key the name of the value to remove
     */
    public void remove(String key) {
        mValues.remove(key);
    }

    /**
     * Removes all values.
     */
    public void clear() {
        mValues.clear();
    }

    /**
     * Returns true if this object has the named value.
     *
     * @param key the value to check for
     * @return {@code true} if the value is present, {@code false} otherwise
     */
    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    /**
     * Returns the map's live key view, so removing from the set removes from this object.
     */
    public Set<String> getKeys() {
        return mValues.keySet();
    }

    /**
     * Gets the entry stored for a key.
     *
     * @param key the value to get
     * @return the {@link Entry} for the value, or null
     */
    public Object get(String key) {
        // Returns the Entry wrapper, not the raw value, despite the Object return type.
        return mValues.get(key);
    }

    /**
     * Gets a value and converts it to a String.
     *
     * @param key the value to get
     * @return the String for the value
     */
    public String getAsString(String key) {
        Entry v = mValues.get(key);
        // Returns null both for a missing key and for a null Entry or value.
        return v != null && v.value != null ? mValues.get(key).value.toString() : null;
    }

    /**
     * Gets a value and converts it to a Long.
     *
     * @param key the value to get
     * @return the Long value, or null if the value is missing or cannot be converted
     */
    public Long getAsLong(String key) {
        Entry v = mValues.get(key);
        try {
            // Numbers convert by Java narrowing, so a stored Long 300 read with getAsByte gives
            // 44. A String is parsed instead, and any other type is logged and returned as null.
            return v != null && v.value != null ? ((Number) v.value).longValue() : null;
        } catch (ClassCastException e) {
            if (v.value instanceof CharSequence) {

                try {
                    return Long.valueOf(v.value.toString());
                } catch (NumberFormatException nfe) {
                    Log.err("^ Cannot parse Long value for " + v.value + " at key " + key);
                    return null;
                }
            } else {
                Log.err("^ Cannot cast value for " + key + " to a Long");
                return null;
            }
        }
    }

    /**
     * Gets a value and converts it to an Integer.
     *
     * @param key the value to get
     * @return the Integer value, or null if the value is missing or cannot be converted
     */
    public Integer getAsInteger(String key) {
        Entry v = mValues.get(key);
        try {
            return v != null && v.value != null ? ((Number) v.value).intValue() : null;
        } catch (ClassCastException e) {
            if (v.value instanceof CharSequence) {

                try {
                    return Integer.valueOf(v.value.toString());
                } catch (NumberFormatException nfe) {
                    Log.err("^ Cannot parse Integer value for " + v.value + " at key " + key);
                    return null;
                }
            } else {
                Log.err("^ Cannot cast value for " + key + " to a Integer");
                return null;
            }
        }
    }

    /**
     * Gets a value and converts it to a Short.
     *
     * @param key the value to get
     * @return the Short value, or null if the value is missing or cannot be converted
     */
    public Short getAsShort(String key) {
        Entry v = mValues.get(key);
        try {
            return v != null && v.value != null ? ((Number) v.value).shortValue() : null;
        } catch (ClassCastException e) {
            if (v.value instanceof CharSequence) {

                try {
                    return Short.valueOf(v.value.toString());
                } catch (NumberFormatException nfe) {
                    Log.err("^ Cannot parse Short value for " + v.value + " at key " + key);
                    return null;
                }
            } else {
                Log.err("^ Cannot cast value for " + key + " to a Short");
                return null;
            }
        }
    }

    /**
     * Gets a value and converts it to a Byte.
     *
     * @param key the value to get
     * @return the Byte value, or null if the value is missing or cannot be converted
     */
    public Byte getAsByte(String key) {
        Entry v = mValues.get(key);
        try {
            return v != null && v.value != null ? ((Number) v.value).byteValue() : null;
        } catch (ClassCastException e) {
            if (v.value instanceof CharSequence) {

                try {
                    // Parsing does not wrap: "300" fails Byte.valueOf and returns null, while the
                    // number 300 gives 44.
                    return Byte.valueOf(v.value.toString());
                } catch (NumberFormatException nfe) {
                    Log.err("^ Cannot parse Byte value for " + v.value + " at key " + key);
                    return null;
                }
            } else {
                Log.err("^ Cannot cast value for " + key + " to a Byte");
                return null;
            }
        }
    }

    /**
     * Gets a value and converts it to a Double.
     *
     * @param key the value to get
     * @return the Double value, or null if the value is missing or cannot be converted
     */
    public Double getAsDouble(String key) {
        Entry v = mValues.get(key);
        try {
            return v != null && v.value != null ? ((Number) v.value).doubleValue() : null;
        } catch (ClassCastException e) {
            if (v.value instanceof CharSequence) {

                try {
                    return Double.valueOf(v.value.toString());
                } catch (NumberFormatException nfe) {
                    Log.err("^ Cannot parse Double value for " + v.value + " at key " + key);
                    return null;
                }
            } else {
                Log.err("^ Cannot cast value for " + key + " to a Double");
                return null;
            }
        }
    }

    /**
     * Gets a value and converts it to a Float.
     *
     * @param key the value to get
     * @return the Float value, or null if the value is missing or cannot be converted
     */
    public Float getAsFloat(String key) {
        Entry v = mValues.get(key);
        try {
            return v != null && v.value != null ? ((Number) v.value).floatValue() : null;
        } catch (ClassCastException e) {
            if (v.value instanceof CharSequence) {

                try {
                    return Float.valueOf(v.value.toString());
                } catch (NumberFormatException nfe) {
                    Log.err("^ Cannot parse Float value for " + v.value + " at key " + key);
                    return null;
                }
            } else {
                Log.err("^ Cannot cast value for " + key + " to a Float");
                return null;
            }
        }
    }

    /**
     * Gets a value and converts it to a Boolean.
     *
     * @param key the value to get
     * @return the Boolean value, false if the key is missing, or null if the value cannot be converted
     */
    public Boolean getAsBoolean(String key) {
        Entry v = mValues.get(key);
        try {
            // A missing key or null Entry gives false, but an Entry holding null gives null. A
            // String gives true only for "true" in any case, and a Number is logged and returned
            // as null.
            return v == null ? Boolean.FALSE : (Boolean) v.value;
        } catch (ClassCastException e) {
            if (v.value instanceof CharSequence) {

                return Boolean.valueOf(v.value.toString());
            } else {
                Log.err("^ Cannot cast value for " + key + " to a Boolean");
                return null;
            }
        }
    }

    /**
     * Gets a value that is a byte array. Note that this method will not convert
     * any other types to byte arrays.
     *
     * @param key the value to get
     * @return the byte[] value, or null is the value is missing or not a byte[]
     */
    public byte[] getAsByteArray(String key) {
        Entry v = mValues.get(key);
        // The instanceof test also excludes a null value, so no separate null check is needed.
        return v != null && v.value instanceof byte[] ? (byte[]) v.value : null;
    }

    /**
     * Returns a set of all of the keys and values.
     *
     * @return a set of all of the keys and values
     */
    public Set<Map.Entry<String, Entry>> valueSet() {
        // This is a live view, and its values are the shared Entry objects.
        return mValues.entrySet();
    }

    public EntryType getEntryType(String key) {
        Entry v = mValues.get(key);
        // A missing key and a putNull key both report EntryTypeUnknown.
        return v != null ? v.type : EntryType.EntryTypeUnknown;
    }

    /**
     * Always returns 0.
     *
     * @return 0
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Returns a {@link String} of space-separated key-value pairs. Eg "key1=30 key2=dinner"
     *
     * @return a space-separated string of key-value pairs
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Pairs come out in HashMap order, which is unspecified, and null values print as "null".
        for (String name : mValues.keySet()) {
            String value = getAsString(name);
            if (sb.length() > 0) sb.append(" ");
            sb.append(name + "=" + value);
        }
        return sb.toString();
    }
}
