/*
 * Starts the puzzle screen by calling ActivityPuzzle.startPuzzleActivity(Context, Intent) through
 * reflection. It returns that method's boolean result, or false on any Exception, including a
 * missing class or method.
 */
package com.renvozo.meitupic.bridge;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

public class PuzzleLauncher {
    public static boolean startPuzzleActivity(Context context, Intent intent) {
        try {
            Method method = Class.forName("com.renvozo.puzzle.ActivityPuzzle").getMethod("startPuzzleActivity", new Class[]{Context.class, Intent.class});
            method.setAccessible(true);
            return ((Boolean) method.invoke(null, new Object[]{context, intent})).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }
}
