/*
 * Stand-in for Play services' DataMap (Play services is not on these machines): a map of typed
 * values that round-trips through toByteArray() and fromByteArray().
 */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeMap;

public class DataMap {
    private static final byte BOOLEAN = 1, INT = 2, LONG = 3, FLOAT = 4, DOUBLE = 5, STRING = 6, BYTES = 7;

    private final TreeMap<String, Object> mMap = new TreeMap<>();

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public void putLong(String key, long value) {
        mMap.put(key, value);
    }

    public void putFloat(String key, float value) {
        mMap.put(key, value);
    }

    public void putDouble(String key, double value) {
        mMap.put(key, value);
    }

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        mMap.put(key, value);
    }

    public void putAll(DataMap dataMap) {
        mMap.putAll(dataMap.mMap);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Only boolean, int, long and string values have getters here; Play services' DataMap also
     * reads back floats, doubles and byte arrays.
     */
    public long getLong(String key, long defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = mMap.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean containsKey(String key) {
        return mMap.containsKey(key);
    }

    public Object remove(String key) {
        return mMap.remove(key);
    }

    public Set<String> keySet() {
        return mMap.keySet();
    }

    public int size() {
        return mMap.size();
    }

    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    /**
     * Writes its own layout (entry count, then per key in sorted order the key, a type byte and
     * the value), not Play services' byte format, so the two cannot read each other's bytes.
     */
    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(mMap.size());
            for (String key : mMap.keySet()) {
                Object value = mMap.get(key);
                out.writeUTF(key);
                if (value instanceof Boolean) {
                    out.writeByte(BOOLEAN);
                    out.writeBoolean((Boolean) value);
                } else if (value instanceof Integer) {
                    out.writeByte(INT);
                    out.writeInt((Integer) value);
                } else if (value instanceof Long) {
                    out.writeByte(LONG);
                    out.writeLong((Long) value);
                } else if (value instanceof Float) {
                    out.writeByte(FLOAT);
                    out.writeFloat((Float) value);
                } else if (value instanceof Double) {
                    out.writeByte(DOUBLE);
                    out.writeDouble((Double) value);
                } else if (value instanceof String) {
                    byte[] utf8 = ((String) value).getBytes("UTF-8");
                    out.writeByte(STRING);
                    out.writeInt(utf8.length);
                    out.write(utf8);
                } else {
                    byte[] data = (byte[]) value;
                    out.writeByte(BYTES);
                    out.writeInt(data.length);
                    out.write(data);
                }
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataMap dataMap = new DataMap();
        if (bytes == null || bytes.length == 0) {
            return dataMap;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = in.readUTF();
                byte type = in.readByte();
                switch (type) {
                    case BOOLEAN: dataMap.putBoolean(key, in.readBoolean()); break;
                    case INT: dataMap.putInt(key, in.readInt()); break;
                    case LONG: dataMap.putLong(key, in.readLong()); break;
                    case FLOAT: dataMap.putFloat(key, in.readFloat()); break;
                    case DOUBLE: dataMap.putDouble(key, in.readDouble()); break;
                    case STRING: {
                        byte[] utf8 = new byte[in.readInt()];
                        in.readFully(utf8);
                        dataMap.putString(key, new String(utf8, "UTF-8"));
                        break;
                    }
                    case BYTES: {
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        dataMap.putByteArray(key, data);
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("Unknown DataMap value type " + type);
                }
            }
            return dataMap;
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a DataMap", e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataMap && Arrays.equals(toByteArray(), ((DataMap) other).toByteArray());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(toByteArray());
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
