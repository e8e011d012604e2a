/*
 * Adapts a FragmentStickerPieceEditor to View.OnFocusChangeListener: create() wraps the editor,
 * and each focus change is passed on unchanged, with its view and flag, to the editor's static
 * handleFocusChange.
 */
package com.renvozo.meitupic.modularembellish.text;

import android.view.View;

final class EditorFocusListener implements View.OnFocusChangeListener {

  private final FragmentStickerPieceEditor editor;

  private EditorFocusListener(FragmentStickerPieceEditor editor) {
    this.editor = editor;
  }

  public static View.OnFocusChangeListener create(FragmentStickerPieceEditor editor) {
    return new EditorFocusListener(editor);
  }

  @Override public void onFocusChange(View v, boolean hasFocus) {
    FragmentStickerPieceEditor.handleFocusChange(editor, v, hasFocus);
  }
}
