/*
 * Holds a FragmentStickerPieceEditor and, when run, calls the editor's static access$2800 routine
 * with it, so that call can be handed over as a Runnable.
 */
package com.renvozo.meitupic.modularembellish.text;

final class StickerEditorTask implements Runnable {

    private final FragmentStickerPieceEditor editor;

    private StickerEditorTask(FragmentStickerPieceEditor editor) {
        this.editor = editor;
    }

    public static Runnable create(FragmentStickerPieceEditor editor) {
        return new StickerEditorTask(editor);
    }

    @Override
    public void run() {
        FragmentStickerPieceEditor.access$2800(editor);
    }
}
