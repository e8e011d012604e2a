/*
 * Holds one makeup state: a map from integer keys to integer lists, plus version id, label, start
 * and end times, mode, category and sub-category. copy() builds a new state whose map is a deep
 * copy, made by serializing and reading back the original. Later edits to one state's lists
 * therefore leave the other's unchanged.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class MakeupState{

    private HashMap<Integer, List<Integer>> materialMap;
    private long versionId;
    private String label = "";
    private long startTime;
    private long endTime;
    private int mode = 0;
    private int category = 0;
    private int subCategory = 0;

    /**
     * Round-trips the object through in-memory Java serialization, so every object reachable from
     * it must be Serializable. On any exception the stack trace is printed and null is returned. A
     * null input also yields null.
     */
    public static <T extends Serializable> T deepCopy(T object) {
        ObjectOutputStream out = null;
        ObjectInputStream objectInputStream = null;
        T objectDeepCopy = null;
        try {
            ByteArrayOutputStream out1 = new ByteArrayOutputStream();
            out = new ObjectOutputStream(out1);
            out.writeObject(object);
            out.close();
            objectInputStream = new ObjectInputStream(new ByteArrayInputStream(out1.toByteArray()));
            objectDeepCopy = (T) objectInputStream.readObject();
            objectInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();


        }
        return objectDeepCopy;
    }


    public String getLabel() {
        return label;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setVersionId(long versionId) {
        this.versionId = versionId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMaterialMap(HashMap<Integer, List<Integer>> materialMap) {
        this.materialMap = materialMap;
    }

    public long getVersionId() {
        return versionId;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setSubCategory(int subCategory) {
        this.subCategory = subCategory;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public HashMap<Integer, List<Integer>> getMaterialMap() {
        return materialMap;
    }

    public int getMode() {
        return mode;
    }

    public int getCategory() {
        return category;
    }

    public int getSubCategory() {
        return subCategory;
    }

    /**
     * Copies only the map, sub-category, category and mode. versionId, label, startTime and
     * endTime keep their defaults of 0, an empty string, 0 and 0. A null map, or one that fails to
     * serialize, leaves the copy's map null.
     */
    public MakeupState copy() {
        MakeupState copied = new MakeupState();
        copied.setMaterialMap(deepCopy(materialMap));
        copied.setSubCategory(subCategory);
        copied.setCategory(category);
        copied.setMode(mode);



        return copied;
    }

}
