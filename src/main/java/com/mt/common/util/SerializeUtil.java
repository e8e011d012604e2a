/*
 * Keeps one Java-serialized object per path. writeObject creates missing parent folders and
 * replaces the whole file. readObject hands back whatever single object the file holds, so callers
 * cast it to the type they wrote.
 */
package com.mt.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stores one serializable object in a file.
 */
public class SerializeUtil {

    /**
     * @return the stored object, null when the file is missing or unreadable
     */
    public static Serializable readObject(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public static boolean writeObject(Serializable object, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // The mkdirs result is ignored; if the folder cannot be made, opening the stream below
            // throws and the method returns false.
            parent.mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        // False when the file is missing or cannot be deleted.
        return new File(path).delete();
    }
}
