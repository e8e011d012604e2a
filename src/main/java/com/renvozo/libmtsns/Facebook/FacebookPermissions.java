/*
 * Sorts Facebook permission names into write and read groups. A name counts as write when it
 * starts with "publish" or "manage", or when it is one of three fixed names. Each filter copies
 * the matching names of its input into a new HashSet.
 */
package com.renvozo.libmtsns.Facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for telling Facebook write (publish) permissions from read permissions.
 */
public class FacebookPermissions {
    /**
     * Built once when the class loads and wrapped as unmodifiable, so no caller can add to the
     * fixed list.
     */
    private static final Set<String> WRITE_PERMISSIONS = createWritePermissions();

    private static Set<String> createWritePermissions() {
        return Collections.unmodifiableSet(new HashSet<String>() {{
            add("ads_management");
            add("create_event");
            add("rsvp_event");
        }});
    }

    /**
     * Returns a new mutable set, which is empty for null or empty input; duplicate names collapse
     * into one entry.
     */
    public static Set<String> filterReadPermissions(Collection<String> permissions) {
        Set<String> set = new HashSet<>();
        if(permissions != null && !permissions.isEmpty()) {

            for (String p : permissions) {
                if(!isWritePermission(p)) {
                    set.add(p);
                }
            }

            return set;
        } else {
            return set;
        }
    }

    public static boolean isWritePermission(String permission) {
        // A null name is never a write permission, so a null entry ends up in the read set. For
        // example, "publish_actions" and "manage_pages" match by prefix, "rsvp_event" matches the
        // set, and "email" counts as read.
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage") || WRITE_PERMISSIONS.contains(permission));
    }

    public static Set<String> filterWritePermissions(Collection<String> permissions) {
        Set<String> set = new HashSet<>();
        if(permissions != null && !permissions.isEmpty()) {

            for (String p : permissions) {
                if(isWritePermission(p)) {
                    set.add(p);
                }
            }

            return set;
        } else {
            return set;
        }
    }
}
