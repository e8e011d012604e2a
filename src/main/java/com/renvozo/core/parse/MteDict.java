/*
 * Wraps one parsed plist container as a tagged value. key holds the tag, "array" or "dict" from
 * MtePlistParser, and keyValue is normally a HashMap of children, with array elements stored under
 * item0, item1 and so on. Typed getters read by index or key, convert the value found, and swallow
 * failures, so missing or mismatched entries return false, 0, 0.0f or null instead of throwing.
 * Setters write into the same map, and objectForIndex and type() branch on the tag.
 */
package com.renvozo.core.parse;

import android.graphics.Color;

import java.util.HashMap;

public class MteDict<T> {
    public enum DICT_TYPE {
        TYPE_ARRAY, TYPE_DICT
    }

    public String key = "";
    public T keyValue = null;

    public MteDict() {
    }

    public MteDict(String key, T keyValue) {
        this.key = key;
        this.keyValue = keyValue;
    }

    /**
     * Non-Boolean values go through intValueForIndex, so Integer 2 gives true while the string
     * "0.5" truncates to 0 and gives false.
     */
    public boolean booleanValueForIndex(int index) {
        try {
            Object obj = objectForIndex(index);
            if (null == obj) return false;
            else if (obj instanceof Boolean) return (Boolean) obj;
            else {
                int value = intValueForIndex(index);
                return value > 0;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public boolean booleanValueForKey(String key) {
        try {
            Object obj = objectForKey(key);
            if (null == obj) return false;
            else if (obj instanceof Boolean) return (Boolean) obj;
            else {
                int value = intValueForKey(key);
                return value > 0;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * A missing key, a non-string value or a string that Color.parseColor rejects all reach the
     * catch and give 0.
     */
    public int colorValueForKey(String key) {
        String colorStr = stringValueForKey(key);
        try {
            int colorInt = Color.parseColor(colorStr);
            return colorInt;
        } catch (Exception e) {
        }
        return 0;
    }

    public java.util.Date dateValueForKey(String key) {
        try {
            Object obj = objectForKey(key);
            if (null != obj) {
                if (obj instanceof java.util.Date) {
                    return (java.util.Date) obj;
                }
            }
        } catch (Exception e) {
        }

        return (java.util.Date) null;
    }

    /**
     * Any nested MteDict is returned, arrays as well as dicts; type() tells them apart.
     */
    public MteDict dictForKey(String key) {
        try {
            Object obj = objectForKey(key);

            if (obj instanceof MteDict<?>) {
                return (MteDict) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (MteDict) null;
    }

    public float floatValueForIndex(int index) {
        try {
            Object obj = objectForIndex(index);

            // The parser keeps <real> values as strings, so the String branch is what converts
            // them. Boolean, Date and nested MteDict values give 0.0f, as do strings that
            // Float.parseFloat rejects.
            if (null == obj) return 0.0f;
            else if (obj instanceof Float) return (Float) obj;
            else if (obj instanceof Integer) return (float) (Integer) obj;
            else if (obj instanceof String) return Float.parseFloat((String) obj);
        } catch (Exception e) {
        }

        return 0.0f;
    }

    public float floatValueForKey(String key) {
        try {
            Object obj = objectForKey(key);

            if (null == obj) return 0.0f;
            else if (obj instanceof Float) return (Float) obj;
            else if (obj instanceof Integer) return (float) (Integer) obj;
            else if (obj instanceof String) return Float.parseFloat((String) obj);
        } catch (Exception e) {
        }

        return 0.0f;
    }

    public int intValueForIndex(int index) {
        try {
            // The cast truncates toward zero: "3.9" gives 3 and "-2.5" gives -2.
            return (int) floatValueForIndex(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int intValueForKey(String key) {
        try {
            return (int) floatValueForKey(key);
        } catch (Exception e) {
        }

        return 0;
    }

    public Object objectForIndex(int index) {
        // Array elements are found by their synthetic key, so index 2 reads "item2". A negative
        // index builds a key such as "item-1" that is never stored.
        if (key.equals(MtePlistParser.TAG_ARRAY)) {
            if ((null == keyValue) ||
                    !(keyValue instanceof HashMap<?, ?>) ||
                    index >= size()) {
                return null;
            }

            return ((HashMap<?, ?>) keyValue).get(MtePlistParser.TAG_ITEM + index);
        } else if (key.equals(MtePlistParser.TAG_DICT)) {
            if ((null != keyValue) && (keyValue instanceof HashMap<?, ?>) && index < size()) {
                // dict 按遍历顺序取第 index 个值
                int i = 0;
                // HashMap iteration order is unspecified and is not the order in which the keys
                // appeared in the file, so an index need not match the plist's layout.
                for (HashMap.Entry<String, ?> entry : ((HashMap<String, ?>) keyValue).entrySet()) {
                    String key = entry.getKey();
                    Object obj = entry.getValue();
                    if (index == i) return obj;
                    ++i;
                }
            } else {
                return null;
            }
        }

        // Tags other than array or dict, including the empty default key, always end here.
        return null;
    }

    public Object objectForKey(String key) {
        try {
            // For a map keyValue this is a plain lookup. Otherwise a null keyValue throws in the
            // equality test and the catch returns null, while a scalar equal to the requested key
            // is returned itself.
            if ((keyValue != null) && keyValue instanceof HashMap<?, ?>) {
                Object obj = ((HashMap<?, ?>) keyValue).get(key);

                return obj;
            } else if (!keyValue.equals(key)) {
                return null;
            } else {
                return keyValue;
            }
        } catch (Exception e) {
        }

        return null;
    }

    public void setBooleanValueForKey(boolean value, String key) {
        Boolean obj = new Boolean(value);
        setObjectForKey(obj, key);
    }

    public void setFloatValueForKey(float value, String key) {
        Float obj = new Float(value);
        setObjectForKey(obj, key);
    }

    public void setIntValueForKey(int value, String key) {
        Integer obj = new Integer(value);
        setObjectForKey(obj, key);
    }

    public void setObjectForKey(Object value, String key) {
        // Only a HashMap keyValue takes writes; after the no-argument constructor, or on a scalar
        // wrapper, the value is dropped silently.
        if (null != keyValue) {
            try {
                if (keyValue instanceof HashMap<?, ?>) {
                    ((HashMap<String, Object>) keyValue).put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setStringValueForKey(String value, String key) {
        setObjectForKey(value, key);
    }

    public int size() {
        int s = 0;
        if (null != keyValue) {
            if (keyValue instanceof HashMap<?, ?>) {
                s = ((HashMap<String, ?>) keyValue).size();
            } else {
                s = 1;
            }
        }

        return s;
    }

    public String stringValueForIndex(int index) {
        try {
            // A non-String element such as an Integer makes the cast throw, and the catch returns
            // null.
            return (String) objectForIndex(index);
        } catch (Exception e) {
        }

        return null;
    }

    public String stringValueForKey(String key) {
        try {
            return (String) objectForKey(key);
        } catch (Exception e) {
        }

        return null;
    }

    public DICT_TYPE type() {
        DICT_TYPE t = DICT_TYPE.TYPE_ARRAY;
        if (key.equals(MtePlistParser.TAG_DICT)) t = DICT_TYPE.TYPE_DICT;
        return t;
    }

}
