/*
 * Wraps an ArStickerSelectorFragment in a Runnable that, when run, hands it to
 * ArStickerSelectorFragment.runHostCallback, so that call can be deferred.
 */
package com.renvozo.app.meitucamera;

final class HostCallbackTask implements Runnable {
    private final ArStickerSelectorFragment host;

    private HostCallbackTask(ArStickerSelectorFragment host) {
        this.host = host;
    }

    public static Runnable create(ArStickerSelectorFragment host) {
        return new HostCallbackTask(host);
    }

    @Override
    public void run() {
        ArStickerSelectorFragment.runHostCallback(this.host);
    }
}
