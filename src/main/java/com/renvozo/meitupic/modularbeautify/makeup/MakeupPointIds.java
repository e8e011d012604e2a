/*
 * Groups facial landmark tags into fixed string-id sets that the makeup point editor uses to pick
 * which points to show, to match partner points in left/right pairs, and to sort a touched point
 * into a face region for analytics.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MakeupPointIds {
    /**
     * Ids shown by the editor by default: the eyebrow, eye and mouth groups below, followed by the
     * three anchor ids.
     */
    public static String[] allPointIds = {"51", "52", "53", "54", "55", "57", "33", "35", "38", "40",
            "61", "62", "63", "64", "65", "67", "50", "44", "46", "48", "86", "87", "88", "89",
            "90", "91", "92", "93", "94", "95", "96", "97", "99", "100", "101", "103", "104", "105",
            "8", "16", "24"};
    /**
     * Same order as allPointIds, with the four paired ids appended at the end.
     */
    public static String[] allPointIdsWithPairs = {"51", "52", "53", "54", "55", "57", "33", "35", "38", "40",
            "61", "62", "63", "64", "65", "67", "50", "44", "46", "48", "86", "87", "88", "89",
            "90", "91", "92", "93", "94", "95", "96", "97", "99", "100", "101", "103", "104", "105",
            "8", "16", "24", "59", "69", "115", "117" };
    public static String[] eyebrowIds = {"51", "52", "53", "54", "55", "57", "33", "35", "38", "40"};
    public static String[] eyeIds = {"61", "62", "63", "64", "65", "67", "50", "44", "46", "48"};
    public static String[] faceContourIds = {"33", "34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45", "46", "47", "48", "49", "50"};
    public static String[] mouthIds = {"86", "87", "88", "89", "90", "91", "92", "93", "94", "95", "96", "97", "99", "100", "101", "103", "104", "105"};
    public static String[] pairedIds = {"59", "115", "69", "117"};
    public static List<String> pairedIdList = new ArrayList<>(Arrays.asList("59", "115", "69", "117"));
    /**
     * Index i of leftPairIds and index i of rightPairIds form one pair; drawPoints relies on this
     * position matching.
     */
    public static List<String> leftPairIds = new ArrayList<>(Arrays.asList("59", "69"));
    public static List<String> rightPairIds = new ArrayList<>(Arrays.asList("115", "117"));
    public static String[] anchorIds = {"8", "16", "24"};
}
