package com.renvozo.meitupic.community;

/**
 * An action behind one of the app's own scheme links, as WebActionRouter runs it.
 */
public interface MeituSchemeAction {
    /**
     * @return whether the action ran
     */
    boolean execute();

    /**
     * Whether repeated runs within a second are dropped.
     */
    boolean isNeedProcessInterval();

    /**
     * Whether the web page that opened the link closes after the action ran.
     */
    boolean shouldFinishActivity();
}
