/*
 * Letter-case modes stored as integer codes 0 to 3; enumOf scans all values for a matching code
 * and returns KEEP for any other code, such as 9 or -1.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

/**
 * 大小写
 */
public enum CaseString {
    KEEP(0),
    CAPS(1),
    LOWER(2),
    FIRST_CAP(3);

    final int caseInt;

    CaseString(int caseInt) {
        this.caseInt = caseInt;
    }

    public static CaseString enumOf(int caseInt) {
        for (CaseString aCaseString : CaseString.values()) {
            if (aCaseString.caseInt == caseInt) {
                return aCaseString;
            }
        }
        return CaseString.KEEP;
    }

}
