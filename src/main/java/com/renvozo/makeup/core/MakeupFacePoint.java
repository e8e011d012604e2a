/*
 * Converts between a flat list of face landmark points and a map keyed by name for 32 eye, eyebrow
 * and mouth landmarks. The public adjustAll names and the private adjustInt indices are parallel
 * arrays: entry k of one pairs with entry k of the other. Both conversion methods walk the two
 * arrays in lockstep. The other name arrays are per-feature subsets, and the MUFACE fields are
 * integer codes; all of these static values are assigned when the class loads.
 */
package com.renvozo.makeup.core;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;

public class MakeupFacePoint
{
  /**
   * Holds 32 names: left eye, left eyebrow, right eye and right eyebrow, then 16 mouth points. Its
   * order must match adjustInt entry for entry, because reordering either array would pair names
   * with the wrong points.
   */
  public static String[] adjustAll = { "left_eye_bottom", "left_eye_left_corner", "left_eye_right_corner", "left_eye_top", "left_eyebrow_left_corner", "left_eyebrow_lower_middle", "left_eyebrow_right_corner", "left_eyebrow_upper_middle", "right_eye_bottom", "right_eye_left_corner", "right_eye_right_corner", "right_eye_top", "right_eyebrow_left_corner", "right_eyebrow_lower_middle", "right_eyebrow_right_corner", "right_eyebrow_upper_middle", "mouth_left_corner", "mouth_lower_lip_bottom", "mouth_right_corner", "mouth_upper_lip_left_contour1", "mouth_upper_lip_top", "mouth_upper_lip_right_contour1", "mouth_upper_lip_left_contour2", "mouth_upper_lip_right_contour2", "mouth_lower_lip_left_contour1", "mouth_lower_lip_top", "mouth_lower_lip_right_contour1", "mouth_upper_lip_left_contour3", "mouth_upper_lip_bottom", "mouth_upper_lip_right_contour3", "mouth_lower_lip_left_contour3", "mouth_lower_lip_right_contour3" };
  /**
   * These pupil names, assigned in the static block, do not appear in adjustAll, so the two
   * conversion methods never read or write these points.
   */
  public static String[] adjustEyePupil;
  // Landmark list indices, parallel to adjustAll
  private static int[] adjustInt = { 57, 51, 55, 53, 33, 40, 38, 35, 67, 61, 65, 63, 50, 48, 46, 44, 86, 95, 92, 88, 89, 90, 87, 91, 105, 104, 103, 99, 100, 101, 96, 94 };
  public static String[] adjustLeftEye;
  /**
   * Same eight names, in the same order, as the first eight entries of adjustAll.
   */
  public static String[] adjustLeftEyeAndEyebrow = { "left_eye_bottom", "left_eye_left_corner", "left_eye_right_corner", "left_eye_top", "left_eyebrow_left_corner", "left_eyebrow_lower_middle", "left_eyebrow_right_corner", "left_eyebrow_upper_middle" };
  public static String[] adjustLeftEyebrow;
  public static String[] adjustMouth;
  public static String[] adjustRightEye;
  /**
   * Same eight names, in the same order, as entries 8 to 15 of adjustAll.
   */
  public static String[] adjustRightEyeAndEyebrow = { "right_eye_bottom", "right_eye_left_corner", "right_eye_right_corner", "right_eye_top", "right_eyebrow_left_corner", "right_eyebrow_lower_middle", "right_eyebrow_right_corner", "right_eyebrow_upper_middle" };
  public static String[] adjustRightEyebrow;
  /**
   * Each code gets a distinct value from 0 to 31 in the static block below, so each value
   * identifies one entry.
   */
  public static int MUFACE_BLUSHER;
  public static int MUFACE_COMMON;
  public static int MUFACE_DECORATE;
  public static int MUFACE_DOUBLELEFTEYELID;
  public static int MUFACE_DOUBLERIGHTEYELID;
  public static int MUFACE_EYEBROW;
  public static int MUFACE_EYEHOLE;
  public static int MUFACE_EYEPUPIL;
  public static int MUFACE_EYEPUPIL_SYMMETRY;
  public static int MUFACE_EYE_AROUND;
  public static int MUFACE_FOREHEAD;
  public static int MUFACE_HIGHTLIGHT;
  public static int MUFACE_HIGHTLIGHTFMAKS;
  public static int MUFACE_LEFT_EYE;
  public static int MUFACE_LEFT_EYEBROW;
  public static int MUFACE_LOGO;
  public static int MUFACE_LOGO_ML;
  public static int MUFACE_MOUTH_DECORATE;
  public static int MUFACE_MOUTH_MATTE;
  public static int MUFACE_MOUTH_SOFT;
  public static int MUFACE_MOUTH_THICK;
  public static int MUFACE_MOUTH_TINT;
  public static int MUFACE_MUSTACHE;
  public static int MUFACE_NOISE;
  public static int MUFACE_RIGHT_EYE;
  public static int MUFACE_RIGHT_EYEBROW;
  public static int MUFACE_ROLLEYE_LEFT_LEFT;
  public static int MUFACE_ROLLEYE_LEFT_MIDDLE;
  public static int MUFACE_ROLLEYE_LEFT_RIGHT;
  public static int MUFACE_SHADOWMASK;
  public static int MUFACE_WIPE_LEFT_EYEBROW;
  public static int MUFACE_WIPE_RIGHT_EYEBROW;

  static
  {
    // Same 16 names, in the same order, as the last 16 entries of adjustAll.
    adjustMouth = new String[] { "mouth_left_corner", "mouth_lower_lip_bottom", "mouth_right_corner", "mouth_upper_lip_left_contour1", "mouth_upper_lip_top", "mouth_upper_lip_right_contour1", "mouth_upper_lip_left_contour2", "mouth_upper_lip_right_contour2", "mouth_lower_lip_left_contour1", "mouth_lower_lip_top", "mouth_lower_lip_right_contour1", "mouth_upper_lip_left_contour3", "mouth_upper_lip_bottom", "mouth_upper_lip_right_contour3", "mouth_lower_lip_left_contour3", "mouth_lower_lip_right_contour3" };
    adjustLeftEye = new String[] { "left_eye_bottom", "left_eye_left_corner", "left_eye_right_corner", "left_eye_top" };
    adjustLeftEyebrow = new String[] { "left_eyebrow_left_corner", "left_eyebrow_lower_middle", "left_eyebrow_right_corner", "left_eyebrow_upper_middle" };
    adjustRightEye = new String[] { "right_eye_bottom", "right_eye_left_corner", "right_eye_right_corner", "right_eye_top" };
    adjustRightEyebrow = new String[] { "right_eyebrow_left_corner", "right_eyebrow_lower_middle", "right_eyebrow_right_corner", "right_eyebrow_upper_middle" };
    adjustEyePupil = new String[] { "center_eye_left", "contour_eye_left", "center_eye_right", "contour_eye_right" };
    MUFACE_COMMON = 0;
    MUFACE_EYEBROW = 1;
    MUFACE_EYEPUPIL = 2;
    MUFACE_NOISE = 3;
    MUFACE_BLUSHER = 4;
    MUFACE_MOUTH_TINT = 5;
    MUFACE_HIGHTLIGHT = 6;
    MUFACE_LEFT_EYE = 7;
    MUFACE_RIGHT_EYE = 8;
    MUFACE_LEFT_EYEBROW = 9;
    MUFACE_RIGHT_EYEBROW = 10;
    MUFACE_EYEHOLE = 11;
    MUFACE_MOUTH_THICK = 12;
    MUFACE_WIPE_LEFT_EYEBROW = 13;
    MUFACE_WIPE_RIGHT_EYEBROW = 14;
    MUFACE_MUSTACHE = 15;
    MUFACE_FOREHEAD = 16;
    MUFACE_EYE_AROUND = 17;
    MUFACE_ROLLEYE_LEFT_LEFT = 18;
    MUFACE_ROLLEYE_LEFT_MIDDLE = 19;
    MUFACE_ROLLEYE_LEFT_RIGHT = 20;
    MUFACE_MOUTH_SOFT = 21;
    MUFACE_MOUTH_MATTE = 22;
    MUFACE_LOGO = 23;
    MUFACE_LOGO_ML = 24;
    MUFACE_EYEPUPIL_SYMMETRY = 25;
    MUFACE_HIGHTLIGHTFMAKS = 26;
    MUFACE_SHADOWMASK = 27;
    MUFACE_DECORATE = 28;
    MUFACE_DOUBLELEFTEYELID = 29;
    MUFACE_DOUBLERIGHTEYELID = 30;
    MUFACE_MOUTH_DECORATE = 31;
  }

  /**
   * Maps each name in adjustAll to the point at the matching adjustInt index in the list. For
   * example, list.get(57) becomes left_eye_bottom and list.get(105) becomes
   * mouth_lower_lip_left_contour1. The values are the list's own PointF objects, so changing a
   * point through the map also changes it in the list.
   */
  public static HashMap<String, PointF> ArrayList2HashMap(ArrayList<PointF> list)
  {
    // A null or empty list yields null rather than an empty map. A non-empty list needs at least
    // 106 points, because the largest index read is 105 and ArrayList.get throws
    // IndexOutOfBoundsException past the end.
    if ((list == null) || (list.size() <= 0))
    {
      return null;
    }
    HashMap map = new HashMap();
    int j = 0;
    int i = 0;
    while (i < adjustInt.length)
    {
      PointF point = list.get(adjustInt[i]);
      map.put(adjustAll[j], point);
      j += 1;
      i += 1;
    }
    return map;
  }

  /**
   * Reverses ArrayList2HashMap by writing each named point from the map back into the list at its
   * adjustInt index, then returns true after all 32 slots are set. List positions not named in
   * adjustInt keep their values. A name missing from the map writes null into its slot, because
   * HashMap.get returns null for an absent key.
   */
  public static boolean HashMap2ArrayList(HashMap<String, PointF> map, ArrayList<PointF> list)
  {
    // Returns false without changing the list when either argument is null or empty. The list is
    // never grown, so set only succeeds if the list already has at least 106 entries.
    if ((list == null) || (list.size() <= 0) || (map == null) || (map.size() <= 0))
      return false;
    int j = 0;
    int i = 0;
    while (i < adjustAll.length)
    {
      PointF point = map.get(adjustAll[i]);
      list.set(adjustInt[j], point);
      j += 1;
      i += 1;
    }
    return true;
  }
}
