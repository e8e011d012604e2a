/*
 * Wraps an ArStickerSelectorFragment in a Runnable that, when run, hands it to
 * ArStickerSelectorFragment.runHostScroll, deferring that call.
 */
package com.renvozo.app.meitucamera;

final class HostScrollTask implements Runnable {
    private final ArStickerSelectorFragment host;

    private HostScrollTask(ArStickerSelectorFragment host) {
        this.host = host;
    }

    public static Runnable create(ArStickerSelectorFragment host) {
        return new HostScrollTask(host);
    }

    @Override
    public void run() {
        ArStickerSelectorFragment.runHostScroll(this.host);
    }
}
