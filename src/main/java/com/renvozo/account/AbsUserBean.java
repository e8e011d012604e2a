/*
 * Serializable base for user records exposing screen name, invitation flag, avatar URL and
 * birthday, with a toString that dumps the concrete subclass's own fields by reflection.
 */
package com.renvozo.account;

import java.io.Serializable;
import java.lang.reflect.Field;

public abstract class AbsUserBean implements Serializable {

    /**
     * Feed permission values: 0 means the user may not post, 1 that posting is allowed.
     */
    public static final int WITHOUT_FEED_PERMISSION = 0; // 无发表权限

    public static final int HAD_FEED_PERMISSION = 1;

    public abstract String getScreen_name();

    public abstract int getIs_invited();

    public abstract String getAvatar_url();

    public abstract long getBirthday();

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone throws CloneNotSupportedException unless the concrete subclass implements
        // Cloneable, which this class does not declare.
        return super.clone();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        // getDeclaredFields returns only fields declared by the runtime subclass, not inherited
        // ones; each prints as name=value followed by two spaces, e.g. "[name=a  age=3  ]".
        Field[] fields = this.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            // Needed so private fields can be read; a field that still can't be read is skipped
            // after printing the trace.
            f.setAccessible(true);
            String fieldName = f.getName();
            try {
                Object obj = f.get(this);
                sb.append(fieldName + "=" + obj + "  ");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        sb.append("]");

        return sb.toString();
    }
}
