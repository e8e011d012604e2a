/*
 * Holds one member package as plain data; it has only getters, and no code here sets the fields.
 */
package com.renvozo.meitupic.framework.account.workflow.bean;

/**
 * A member package the charge home request offers: its rank (type), the store products of its
 * current, normal and original price, and whether it is the recommended one (1).
 */
public class MemberPackageData {
    /**
     * A field left unset reads as 0 or null through its getter.
     */
    private int type;
    private String current;
    private String normal;
    private String origin;
    private int recommend;

    public int getType() {
        return type;
    }

    public String getCurrent() {
        return current;
    }

    public String getNormal() {
        return normal;
    }

    public String getOrigin() {
        return origin;
    }

    public int getRecommend() {
        return recommend;
    }
}
