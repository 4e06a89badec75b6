/*
 * Holds typed key-value settings that libGDX Json reads and writes through Json.Serializable. read
 * loads each float, int, string or boolean child of a JSON object into the map. The getters return
 * stored values and register a default under any missing key, so a later write also saves keys
 * that were only queried. write and toString walk the map in HashMap order, which is unspecified.
 */
package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Settings implements Json.Serializable {
    /**
     * Maps each setting name to a Value.
     */
    Map values = new HashMap();

    /**
     * Throws when the key was never registered (a null value) or is stored under a different type.
     */
    public static void checkType(String key, Value val, ValueType type) {
        if (val == null) {
            throw new RuntimeException("Requested unregisted value '" + key + "'");
        } else if (val.type != type) {
            throw new RuntimeException("Value '" + key + "'" + "is a " + val.type + ", not a " + type);
        }
    }

    /**
     * Ints are widened to float, and a string or boolean entry yields defaultValue. A missing key
     * is stored as a FLOAT holding defaultValue.
     */
    public final float getFloat(String key, float defaultValue) {
        float result = defaultValue;

        Value value = (Value) values.get(key);
        if (value == null) {
            value = new Value(defaultValue);
            values.put(key, value);
        }

        if (value.isFloat()) {
            result = value.floatValue;
        } else if (value.isInt()) {
            result = value.intValue;
        }

        return result;
    }

    /**
     * A missing key is registered as false, and an entry that isn't boolean also returns false.
     */
    public final boolean getBool(String key) {
        Value value = (Value) values.get(key);
        if (value == null) {
            value = new Value(false);
            values.put(key, value);
        }

        return value.isBool() ? value.boolValue : false;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // isLong is tested before isDouble, so whole JSON numbers become INT and fractional ones
        // FLOAT. Null, object and array children are skipped. Keys already in the map but absent
        // from the JSON are kept.
        for (JsonValue val = jsonData.child; val != null; val = val.next) {
            if (val.isLong()) {
                values.put(val.name, new Value(val.asInt()));
            } else if (val.isDouble()) {
                values.put(val.name, new Value(val.asFloat()));
            } else if (val.isString()) {
                values.put(val.name, new Value(val.asString()));
            } else if (val.isBoolean()) {
                values.put(val.name, new Value(val.asBoolean()));
            }
        }
    }

    @Override
    public String toString() {
        // Produces text such as {a:1,b:true,}, with a trailing comma and unquoted strings.
        String rv = "{";
        Iterator iterator = values.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Value value = (Value) entry.getValue();
            String key = (String) entry.getKey();
            if (value.isFloat()) {
                rv += key + ":" + value.floatValue + ",";
            } else if (value.isInt()) {
                rv += key + ":" + value.intValue + ",";
            } else if (value.isString()) {
                rv += key + ":" + value.stringValue + ",";
            } else if (value.isBool()) {
                rv += key + ":" + value.boolValue + ",";
            }
        }

        return rv + "}";
    }

    @Override
    public void write(Json json) {
        Iterator iterator = values.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Value value = (Value) entry.getValue();
            String key = (String) entry.getKey();
            if (value.isFloat()) {
                json.writeValue(key, value.floatValue);
            } else if (value.isInt()) {
                json.writeValue(key, value.intValue);
            } else if (value.isString()) {
                json.writeValue(key, value.stringValue);
            } else if (value.isBool()) {
                json.writeValue(key, value.boolValue);
            }
        }

    }

    /**
     * Only the field that matches type is set; the others stay null.
     */
    public static final class Value {
        public Float floatValue;
        public ValueType type;
        public Integer intValue;
        public String stringValue;
        public Boolean boolValue;

        public Value(float value) {
            this.floatValue = value;
            this.type = ValueType.FLOAT;
        }

        public Value(int value) {
            this.intValue = value;
            this.type = ValueType.INT;
        }

        public Value(String value) {
            this.stringValue = value;
            this.type = ValueType.STRING;
        }

        public Value(boolean value) {
            this.boolValue = value;
            this.type = ValueType.BOOL;
        }

        public final boolean isBool() {
            return this.type == ValueType.BOOL;
        }

        public final boolean isFloat() {
            return this.type == ValueType.FLOAT;
        }

        public final boolean isInt() {
            return this.type == ValueType.INT;
        }

        public final boolean isString() {
            return this.type == ValueType.STRING;
        }
    }

    public static enum ValueType {
        FLOAT,
        INT,
        STRING,
        BOOL,
        NUMBER;
    }
}
