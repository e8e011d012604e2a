/*
 * Runnable that calls refreshBadge on the fragment it holds, letting onCategoryUpdated hand the
 * badge update to execute.
 */
package com.renvozo.meitupic.modularembellish.frame;

final class RefreshBadgeTask implements Runnable {

    private final FrameSelectorFragment fragment;

    private RefreshBadgeTask(FrameSelectorFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(FrameSelectorFragment fragment) {
        return new RefreshBadgeTask(fragment);
    }

    @Override
    public void run() {
        fragment.refreshBadge();
    }
}
