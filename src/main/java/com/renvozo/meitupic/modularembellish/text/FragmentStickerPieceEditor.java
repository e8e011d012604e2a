/*
 * Runs a text-editing panel for stickers, with an optional live preview strip above an input row
 * and a bottom area that switches between the soft keyboard, a font list and a style panel. It
 * works in two modes, chosen by the needShowPreview argument. In preview mode, edits go to the
 * pieces of a TextEntity supplied by the host and are drawn through StickerTextUtils. Otherwise,
 * edits go to a flat TextSimpleEntity that is handed back to the host after each change. Tab
 * switching, keyboard height detection and delayed tasks all share editPosition, keyboardShown and
 * one Handler, and must stay in step with each other.
 */
package com.renvozo.meitupic.modularembellish.text;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.ui.fragment.OpenTypeFragment;
import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager2;
import com.renvozo.meitupic.materialcenter.core.fonts.FontInfo;
import com.renvozo.meitupic.materialcenter.core.fonts.TypefaceLoader;
import com.renvozo.meitupic.materialcenter.core.sticker.StickerTextUtils;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.meitupic.modularembellish.widget.ViewEditWordsPreview;

/**
 * 文字编辑Fragment,分为：上面的实时预览，和底部编辑用户输入的文字。
 */
public class FragmentStickerPieceEditor extends OpenTypeFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, FontMenuFragment.OnFontSelectedListener, TextStyleFragment.StyleChangeListener, ViewEditWordsPreview.OnEditWordsPreviewListener {

    /**
     * Set in onAttach when the host implements the interface. It supplies the TextEntity whose
     * pieces are edited in preview mode.
     */
    private OnStickerPieceEditorListener stickerEditorListener;
    /**
     * Set in onAttach only when the host is not an OnStickerPieceEditorListener. After each change
     * in simple mode, it gets the updated TextSimpleEntity back.
     */
    private OnSimpleEntityListener simpleEntityListener;

    /**
     * getTextEntity is read in initViews and again each time the editor is shown. getActiveEntity
     * is used to record the last edited piece index. onEditorHidden fires when the fragment
     * becomes hidden.
     */
    public interface OnStickerPieceEditorListener {
        TextEntity getTextEntity();

        TextEntity getActiveEntity();

        void onEditorHidden();
    }

    /**
     * Stays null when the host only provides a simple entity, and the piece-based branches key off
     * that null.
     */
    private TextEntity textEntity = null;

    /**
     * Host contract for simple mode, with no preview. The host hands out the entity on start and
     * receives it back after every edit.
     */
    public interface OnSimpleEntityListener {
        TextSimpleEntity getSimpleEntity();

        void setSimpleEntity(TextSimpleEntity entity);
    }

    /**
     * Flat style state for one block of text, used when there are no editable pieces. It is
     * Parcelable so a host can keep it in a Bundle or Intent.
     */
    public static class TextSimpleEntity implements Parcelable {

        public String text;
        @ColorInt
        public int textColor;
        public int textAlpha;
        public boolean isBold;
        public boolean showShadow;
        public boolean showPinyin;
        public String fontName;

        /**
         * Android looks up this static CREATOR field to rebuild instances from a Parcel.
         */
        public static final Creator<TextSimpleEntity> CREATOR = new Creator<TextSimpleEntity>() {
            @Override
            public TextSimpleEntity createFromParcel(Parcel source) {
                return new TextSimpleEntity(source);
            }

            @Override
            public TextSimpleEntity[] newArray(int size) {
                return new TextSimpleEntity[size];
            }
        };

        public TextSimpleEntity() {

        }

        /**
         * Fields are read in the same order writeToParcel writes them: text, color, alpha, the
         * three flags, then the font name. Any new field must be added at the same position in
         * both methods.
         */
        protected TextSimpleEntity(Parcel in) {
            text = in.readString();
            textColor = in.readInt();
            textAlpha = in.readInt();
            isBold = in.readByte() != 0;
            showShadow = in.readByte() != 0;
            showPinyin = in.readByte() != 0;
            fontName = in.readString();
        }

        @Override
        public int describeContents() {
            // Zero means the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeInt(textColor);
            dest.writeInt(textAlpha);
            dest.writeInt((byte) (isBold ? 1 : 0));
            dest.writeInt((byte) (showShadow ? 1 : 0));
            dest.writeInt((byte) (showPinyin ? 1 : 0));
            dest.writeString(fontName);
        }
    }

    /**
     * Fetched from simpleEntityListener. When it is null in simple mode, every edit callback
     * returns early.
     */
    private TextSimpleEntity simpleEntity = null;

    /**
     * Optional host callback, notified only in preview mode with the piece index and the new
     * color.
     */
    public interface OnPieceColorListener {
        void onColorChanged(int pos, int color);
    }

    private OnPieceColorListener colorChangeListener;
    /**
     * Index into textEntity.userOptEditableTextPieces, or always 0 in simple mode. It is read from
     * the arguments in onCreate, can be changed through setEditPosition or a preview tap, and is
     * reset to 0 when it falls out of range.
     */
    int editPosition = 0;
    private RadioButton keyboardSelector;
    private RadioButton fontSelector;

    private ViewEditWordsPreview editWordsPreview;
    private EditText editText;
    private ImageButton clearButton;
    private FontMenuFragment fontEditor;
    private TextStyleFragment styleEditor;
    private View styleEditArea;
    /**
     * Both are maintained by the global layout listener in initViews. keyboardShown marks the
     * shown/hidden edge, and keyboardHeight is the last measured gap, reused as the height of
     * styleEditArea.
     */
    private boolean keyboardShown = false;
    private int keyboardHeight = 0;
    //true:表示可以显示本界面的预览
    private boolean needShowPreview;

    /**
     * 通过EditView的输入法进行输入时需要忽略changeListener(主要用来区分是用手输入还是需要代码更改EditView,例如:设置编辑框)
     */
    private boolean ignoreTextChange = false;

    // For Debug
    private static String GWTESTTAG = "gwtest";

    /**
     * The fragment framework needs an empty constructor to recreate the fragment. Its state
     * travels in the arguments set by newInstance.
     */
    public FragmentStickerPieceEditor() {
    }

    /**
     * Puts the position and the preview flag into the arguments so they survive recreation, and
     * onCreate reads them back under the same keys.
     */
    public static FragmentStickerPieceEditor newInstance(int position, boolean needPreview) {
        FragmentStickerPieceEditor editor = new FragmentStickerPieceEditor();

        Bundle bundle = new Bundle();
        bundle.putInt("key_extra_edit_position", position);
        bundle.putBoolean("key_extra_need_show_preview", needPreview);
        editor.setArguments(bundle);
        return editor;
    }


    /**
     * pieceCount is the piece list size in preview mode, and 1 in simple mode when simpleEntity
     * exists, else 0. For example, with 3 pieces and editPosition 5, the index is reset to 0 and
     * editing continues. With 0 pieces, the method stops after the reset.
     */
    private void updateEditText() {
        Debug.d(GWTESTTAG, "updateEditText" );
        int pieceCount = (needShowPreview && (textEntity != null && textEntity.userOptEditableTextPieces != null)
                || !needShowPreview && simpleEntity != null) ? (needShowPreview ? textEntity.userOptEditableTextPieces.size() : 1) : 0;

        if(editPosition < 0 || editPosition >= pieceCount) {
            editPosition = 0; //异常情况时，防御性修复此字段
        }
        if(pieceCount <= 0) { //文本编辑格子数目为0了，不再编辑
            return;
        }

        // When the field lacks focus, requesting it fires the focus listener, which calls
        // showPieceText. Either way the current piece is shown exactly once.
        if (editText.hasFocus()) {
            showPieceText(editPosition);
        } else {
            editText.requestFocus();
        }

        // SOFT_INPUT_STATE_VISIBLE is the mode the keyboard tab sets in onCheckedChanged, so the
        // toggle below runs only while that tab was last active.
        int softInputMode = getActivity().getWindow().getAttributes().softInputMode;
        boolean hasSoftInput = softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        if (hasSoftInput) {//软键盘弹出且定位到当前
            toggleSoftInput2(false);
        }
    }

    /**
     * The entities are fetched first because updateEditText, called further down, needs them to
     * count pieces.
     */
    private void initViews(View container, Bundle savedInstanceState) {
        if (stickerEditorListener != null) {
            textEntity = stickerEditorListener.getTextEntity();
        }

        if (simpleEntityListener != null) {
            simpleEntity = simpleEntityListener.getSimpleEntity();
        }

        editWordsPreview = (ViewEditWordsPreview) container.findViewById(R.id.edit_words_preview);
        // Without a preview, the strip is removed and the input row is fixed at 54dp, converted to
        // pixels for the current density.
        if (!needShowPreview) {
            editWordsPreview.setVisibility(View.GONE);
            container.findViewById(R.id.ll_edit_text).getLayoutParams().height = DensityUtils.dip2px(getContext(), 54.0F);
            container.findViewById(R.id.ll_edit_text).requestLayout();
        }
        editWordsPreview.setOnEditWordsPreviewListener(this);

        clearButton = (ImageButton) container.findViewById(R.id.btn_edit_clear);
        clearButton.setOnClickListener(this);

        //输入框，自动获取焦点，并自动弹出键盘。
        editText = (EditText) container.findViewById(R.id.text_edit);
        editText.setOnClickListener(this);
        // ignoreTextChange skips exactly one onTextChanged call and then clears itself. When
        // showPieceText fills in default text, that text is therefore not written into the piece;
        // the next real keystroke is.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!ignoreTextChange) {
                    updatePieceText(editPosition, s.toString());
                } else {
                    ignoreTextChange = false;
                }
                // The clear button is shown only while the field has text, including text set from
                // code.
                clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //获取焦点时刷新当前格子的文字
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showPieceText(editPosition);
            }
        });

        // At this point fontEditor and styleEditor are still null, so showPieceText only fills the
        // text field and the preview selection.
        updateEditText();

        RadioGroup styleGroup = (RadioGroup) container.findViewById(R.id.style_group);
        styleGroup.setOnCheckedChangeListener(this);

        fontSelector = (RadioButton) container.findViewById(R.id.font_selector);
        keyboardSelector = (RadioButton) container.findViewById(R.id.keyboard_selector);
        // On a fresh start the keyboard tab is checked. After recreation the group's checked state
        // is left untouched.
        if (savedInstanceState == null) {
            keyboardSelector.setChecked(true);
        }

        View btnFinishEdit = container.findViewById(R.id.finish_edit);
        btnFinishEdit.setOnClickListener(this);
        styleEditArea = container.findViewById(R.id.style_edit_area);
        //用来监听软键盘，动态修改 styleEditArea的大小
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final View contentView = getView();
                if (contentView == null) {
                    return;
                }

                //r will be populated with the coordinates of your view that area still visible.
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = 0;
                DisplayMetrics display = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
                // When the display metrics report no height, the root view height is used as the
                // screen height instead.
                if (display.heightPixels > 0) {
                    screenHeight = display.heightPixels;
                } else {
                    screenHeight = getView().getRootView().getHeight();
                }

                // For example, a screen height of 1920 with a visible bottom of 1100 gives
                // heightDiff 820. The keyboard is then treated as shown, and styleEditArea becomes
                // 820 pixels tall.
                int heightDiff = screenHeight - r.bottom;
                if (heightDiff > 0) { // ///keyboard probably just became visible
                    if (!keyboardShown) {
                        keyboardShown = true;

                        //取消延时切换到字体列表
                        handler.removeCallbacks(fontSelectorRunnable);

                        //如果是键盘引起的高度变化，此时切换到keyboard
                        if (keyboardSelector != null && !keyboardSelector.isChecked()) {
                            keyboardSelector.setChecked(true);
                        }
                    }
                    if (keyboardHeight != heightDiff) {//height changes 高度变化
                        keyboardHeight = heightDiff;

                        // A one-shot listener that removes itself on first call. Once
                        // styleEditArea has actually moved to its new bounds, it reveals ll_bottom
                        // if ll_bottom was still invisible.
                        styleEditArea.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                v.removeOnLayoutChangeListener(this);
                                Debug.d(GWTESTTAG, "onLayoutChange:" + left + "," + top + "," + right + "," + bottom + "," + oldLeft + "," + oldTop + "," + oldRight + "," + oldBottom);
                                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) { //本次更新
                                    View llBottom = getView().findViewById(R.id.ll_bottom);
                                    if (llBottom.getVisibility() == View.INVISIBLE) {
                                        llBottom.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                        // Setting new layout params triggers the relayout that the listener above
                        // waits for.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
                        styleEditArea.setLayoutParams(params);
                    }
                } else {
                    // On the shown-to-hidden edge, the font tab is selected after 100 ms, but only
                    // if the keyboard tab is still checked then. Any earlier pending post is
                    // removed first, so only one switch is queued.
                    if (keyboardShown) {
                        keyboardShown = false;
                        handler.removeCallbacks(fontSelectorRunnable);
                        //软键盘已隐藏，延时切换到字体列表
                        handler.postDelayed(fontSelectorRunnable, 100);
                    }
                }
                Debug.d("Keyboard Size", "Size: " + heightDiff + "isVisible:" + isDetached() + ":" + isInLayout());
            }
        });

        //布局完成后弹出软键盘
        container.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, 0);
                inputMethodManager.showSoftInputFromInputMethod(editText.getWindowToken(), 0);
            }
        });
    }

    /**
     * 调用系统函数后：需要在下一周期initViews后执行，避免界面未显示，焦点未获取的状态。
     * @param show true：显示；false：隐藏
     */
    private void toggleSoftInput2(boolean show){
        if (!show) {
            InputMethodManager systemService = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            systemService.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            if (keyboardSelector != null) {
                keyboardSelector.setChecked(true);  //切换回键盘
            }
        } else {
            InputMethodManager systemService = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            systemService.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Unlike toggleSoftInput2, this hides the keyboard outright for the window that editText
     * belongs to.
     */
    private void hideSoftInput(){
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Pushes the current piece, or the simple entity, into the text field, the font list, the
     * style panel and the preview, in that order. It returns early when the needed data for the
     * active mode is missing or the index is out of range.
     */
    final void showPieceText(int editPosition) {
        //异常情况
        boolean notNeedOperation = (needShowPreview && (textEntity == null || textEntity.userOptEditableTextPieces == null || editPosition < 0
                || editPosition >= textEntity.userOptEditableTextPieces.size()))
                || (!needShowPreview && simpleEntity == null);
        if (notNeedOperation) {
            return;
        }

        // Stores the index on the active entity so the host can reopen editing at the same piece.
        if (stickerEditorListener != null) {
            final StickerEntity stickerEntity = stickerEditorListener.getActiveEntity();
            if (stickerEntity != null) {
                stickerEntity.lastEditingTextPieceIndex = this.editPosition;
            }
        }

        // piece is null in simple mode because textEntity is null there. pieceText then falls back
        // to an empty string.
        StickerEntity.InnerPiece piece = textEntity == null ? null : textEntity.userOptEditableTextPieces.get(this.editPosition);
        String pieceText = piece == null ? "" : piece.getDefaultShowText();

        //Step 1: 刷新EditText
        if (piece != null) {
            // Real user text is shown with the cursor at its end. Default text is fully selected
            // so the first keystroke replaces it, and the ignore flag keeps that setText from
            // copying the default into piece.text.
            if (!TextUtils.isEmpty(piece.text)) {
                editText.setText(piece.text);
                editText.setSelection(piece.text.length());
            } else if (!TextUtils.isEmpty(pieceText)) { //piece.text为空时显示默认文字并全部选中
                this.ignoreTextChange = true;
                editText.setText(pieceText);
                editText.setSelection(0, pieceText.length());
            }
        } else if (simpleEntity != null) {
            if (!TextUtils.isEmpty(simpleEntity.text)) {
                editText.setText(simpleEntity.text);
                editText.setSelection(simpleEntity.text.length());
            } else {
                // Clearing the field for an empty simple entity also sets the ignore flag, so the
                // host is not notified of an edit that did not happen.
                this.ignoreTextChange = true;
                editText.setText("");
                editText.setSelection(0);
            }
        }


        //Step 2: 刷新FontFragment
        if (fontEditor != null) {
            String fontName = "SystemFont";
            if (piece != null) {
                fontName = piece.fontName;
            } else if (simpleEntity != null) {
                fontName = simpleEntity.fontName;
            }
            if (FontDownloadManager2.isFontReady(FontDownloadManager.getInstance().getFontList(), fontName)) {
                fontEditor.selectFontByName(fontName);
            } else {  //选择系统字体
                fontEditor.selectFontByName("SystemFont");
            }
        }

        //Step 3: 刷新StyleFragment
        if (styleEditor != null) {
            if (piece != null) {
                styleEditor.bindPiece(textEntity, piece);
            } else if (simpleEntity != null) {
                styleEditor.bindSimpleEntity(simpleEntity);
            }
        }

        //Step 4: 设置选中
        editWordsPreview.selectPiece(editPosition);

        // Hands the simple entity back to the host after every refresh.
        if (simpleEntityListener != null) {
            simpleEntityListener.setSimpleEntity(simpleEntity);
        }

    }

    /**
     * Only stores the index. Nothing is redrawn until updateEditText, showPieceText or a focus
     * change runs.
     */
    public void setEditPosition(int position) {
        this.editPosition = position;
    }

    /**
     * With no pieces, only the simple entity's font name changes. With pieces, the current piece
     * gets both name and path. An empty path loads the system typeface by font name; otherwise the
     * typeface is loaded from the font file. The preview is then redrawn.
     */
    @Override
    public void onFontSelected(int pos, FontInfo material) {
        if (textEntity == null || textEntity.userOptEditableTextPieces == null || textEntity.userOptEditableTextPieces.size() <= 0) {
            if (this.simpleEntity != null) {
                simpleEntity.fontName = material.getFontName();
                if (simpleEntityListener != null) {
                    simpleEntityListener.setSimpleEntity(simpleEntity);
                }
            }
            return;
        }
        StickerEntity.InnerPiece piece = textEntity.userOptEditableTextPieces.get(this.editPosition);
        if (piece != null) {
            piece.fontName = material.getFontName();
            piece.fontPath = material.getFontPath();

            StickerTextUtils.getInstance().
                    setTextTypeface(textEntity, this.editPosition, material.getFontPath().equals("") ?
                            TypefaceLoader.getSystemTypeface(material.getFontName()) :
                            TypefaceLoader.loadByPath(material.getFontPath()));
        }
        editWordsPreview.refresh();
    }

    /**
     * Called from the TextWatcher for each real keystroke. Simple mode stores the whole string and
     * notifies the host. Preview mode redraws only when setPieceText returns true.
     */
    public void updatePieceText(int editPosition, String s) {
        boolean notNeedOperation = (needShowPreview && (textEntity == null || textEntity.userOptEditableTextPieces == null || editPosition >= textEntity.userOptEditableTextPieces.size()))
                || (!needShowPreview && simpleEntity == null);
        if (notNeedOperation) {
            return;
        }

        boolean requestLayout = false;

        if (textEntity == null) {
            if (simpleEntity != null) {
                simpleEntity.text = s;
                if (simpleEntityListener != null) {
                    simpleEntityListener.setSimpleEntity(simpleEntity);
                }
            }
            return;
        }
        StickerEntity.InnerPiece piece = textEntity.userOptEditableTextPieces.get(editPosition);
        if (piece != null) {
            piece.text = s;
            if (StickerTextUtils.getInstance().setPieceText(textEntity, editPosition, s)) {
                requestLayout = true;
            }
        }
        if (requestLayout) {
            editWordsPreview.refresh();
        }
    }

    /**
     * In preview mode the color goes to the current piece and its renderer, the preview is redrawn
     * and the optional color listener gets the index. In simple mode the entity changes only when
     * a simple listener exists to receive it.
     */
    @Override
    public void onColorChanged(TextStyleFragment from, int color) {
        if (needShowPreview && (textEntity != null && textEntity.userOptEditableTextPieces != null)
                && textEntity.userOptEditableTextPieces.size() > 0) {
            StickerEntity.InnerPiece piece = textEntity.userOptEditableTextPieces.get(this.editPosition);
            if (piece != null) {
                StickerTextUtils.getInstance().setTextColor(textEntity, this.editPosition, color);
                piece.textColor = color;
            }
            editWordsPreview.refresh();
            if (colorChangeListener != null) {
                colorChangeListener.onColorChanged(editPosition, color);
            }
        } else if(!needShowPreview && simpleEntity != null){
            if(simpleEntityListener != null) {
                simpleEntity.textColor = color;
                simpleEntityListener.setSimpleEntity(simpleEntity);
            }
        }
    }

    /**
     * Follows the same two-mode pattern as onColorChanged, but sets the bold flag and has no extra
     * listener.
     */
    @Override
    public void onBoldChanged(TextStyleFragment from, boolean bold) {
        if (needShowPreview && (textEntity != null && textEntity.userOptEditableTextPieces != null)
                && textEntity.userOptEditableTextPieces.size() > 0) {
            StickerEntity.InnerPiece piece = textEntity.userOptEditableTextPieces.get(this.editPosition);
            if (piece != null) {
                piece.isBold = bold;
                StickerTextUtils.getInstance().setTextBold(textEntity, this.editPosition, bold);
            }
            editWordsPreview.refresh();
        } else if(!needShowPreview && simpleEntity != null){
            if(simpleEntityListener != null) {
                simpleEntity.isBold = bold;
                simpleEntityListener.setSimpleEntity(simpleEntity);
            }
        }
    }

    /**
     * An invalid position, or a tap on the piece already being edited, only toggles the keyboard.
     * Otherwise the new index is stored and shown through the same focus path as updateEditText,
     * and then the keyboard is toggled.
     */
    @Override
    public void onPieceSelected(int position) {
        if (!needShowPreview && simpleEntity == null) {
            toggleSoftInput2(false);
            return;
        }
        if(needShowPreview && (textEntity == null || textEntity.userOptEditableTextPieces == null
                || position < 0 || position >= textEntity.userOptEditableTextPieces.size() ||
                position == this.editPosition)) {
            //隐藏软键盘
            toggleSoftInput2(false);
            return;
        }

        this.editPosition = position;

        if (editText.hasFocus()) {
            showPieceText(this.editPosition);
        } else {
            editText.requestFocus();
        }
        toggleSoftInput2(false);
    }

    /**
     * Unlike the other style callbacks, this branches on whether pieces exist. The simple path
     * additionally requires simple mode and a simple listener.
     */
    @Override
    public void onAlphaChanged(TextStyleFragment from, int alpha) {
        if (textEntity == null || textEntity.userOptEditableTextPieces == null || textEntity.userOptEditableTextPieces.size() <= 0) {
            if (!needShowPreview && simpleEntity != null && simpleEntityListener != null) {
                simpleEntity.textAlpha = alpha;
                simpleEntityListener.setSimpleEntity(simpleEntity);
            }
            return;
        }
        StickerEntity.InnerPiece piece = textEntity.userOptEditableTextPieces.get(this.editPosition);
        if (piece != null) {
            piece.textAlpha = alpha;
            StickerTextUtils.getInstance().setTextAlpha(textEntity, this.editPosition, alpha);
        }
        editWordsPreview.refresh();
    }

    /**
     * Uses the same two-mode pattern as onBoldChanged, for the shadow flag.
     */
    @Override
    public void onShadowChanged(TextStyleFragment from, boolean showShadow) {
        if (needShowPreview && (textEntity != null && textEntity.userOptEditableTextPieces != null)
                && textEntity.userOptEditableTextPieces.size() > 0) {
            StickerEntity.InnerPiece piece = textEntity.userOptEditableTextPieces.get(this.editPosition);
            if (piece != null) {
                piece.showShadow = showShadow;
                StickerTextUtils.getInstance().setTextShadow(textEntity, this.editPosition, showShadow);
            }
            editWordsPreview.refresh();
        } else if(!needShowPreview && simpleEntity != null){
            if(simpleEntityListener != null) {
                simpleEntity.showShadow = showShadow;
                simpleEntityListener.setSimpleEntity(simpleEntity);
            }
        }
    }

    /**
     * Pinyin applies to the whole TextEntity rather than one piece, so it sets the entity flag and
     * lays the entire text out again before redrawing.
     */
    @Override
    public void onPinyinChanged(TextStyleFragment from, boolean showPinyin) {
        if (needShowPreview && textEntity != null) {
            textEntity.isUserOptShowPinyin = showPinyin;
            StickerTextUtils.getInstance().updateTextLayout(textEntity, showPinyin, true, getContext());
            editWordsPreview.refresh();
        } else if(!needShowPreview && simpleEntity != null){
            if(simpleEntityListener != null) {
                simpleEntity.showPinyin = showPinyin;
                simpleEntityListener.setSimpleEntity(simpleEntity);
            }
        }
    }

    /**
     * The host must implement one of the two entity interfaces, or attaching throws. If it
     * implements both, only the sticker listener is kept. The color listener is optional.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnStickerPieceEditorListener) {
            stickerEditorListener = (OnStickerPieceEditorListener) context;
        } else if (context instanceof OnSimpleEntityListener) {
            simpleEntityListener = (OnSimpleEntityListener) context;
        } else {
            throw new RuntimeException("Text Activity must implement OnStickerPieceEditorListener");
        }
        if (context instanceof OnPieceColorListener) {
            colorChangeListener = (OnPieceColorListener) context;
        }

    }

    /**
     * Switches the bottom area between keyboard, font list and style panel. The fragments share
     * style_edit_area, and only one is shown at a time.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if( (needShowPreview && (textEntity == null || textEntity.userOptEditableTextPieces == null)) ||
                (!needShowPreview && simpleEntity == null) ) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing() || this.isHidden()) {
            return;
        }
        // RadioGroup can report a change for a button that ends up unchecked, and those events are
        // dropped.
        RadioButton btn = (RadioButton) group.findViewById(checkedId);
        if (btn != null && !btn.isChecked()) { //非选中的控件变更事件，直接拦截
            return;
        }

        // Repairs an out-of-range index before the current piece is looked up. In simple mode
        // piece stays null because textEntity is null.
        if(needShowPreview && (editPosition < 0 || editPosition >= textEntity.userOptEditableTextPieces.size())) {
            editPosition = 0; //修复异常情况
        }

        //当前的TextPiece 字体
        TextEntity.AreaTextEntity piece = textEntity == null || editPosition >= textEntity.userOptEditableTextPieces.size() ? null
                : textEntity.userOptEditableTextPieces.get(editPosition);

        // isPressed is true only for a real user tap. A setChecked call from code therefore
        // changes the window mode without toggling the keyboard.
        if (checkedId == R.id.keyboard_selector) {// 键盘，显示键盘
            if (btn != null && btn.isPressed()) {
                toggleSoftInput2(false);
            }

            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else if (checkedId == R.id.font_selector) {//绑定字体列表
            // A tap on the font tab hides the keyboard. The window mode is also set to hidden so
            // the keyboard does not come back on its own.
            if (btn != null && btn.isPressed()) {
                hideSoftInput();
            }
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // The child fragments are found by tag first, so instances restored by the framework
            // are reused instead of being added twice.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            fontEditor = (FontMenuFragment) getChildFragmentManager().findFragmentByTag("fontEditor");
            if (fontEditor == null) {
                fontEditor = new FontMenuFragment();
                transaction.add(R.id.style_edit_area, fontEditor, "fontEditor");
            } else if (fontEditor.isHidden()) {
                transaction.show(fontEditor);
            }
            // Preference order is the piece's font, then the simple entity's font, then the system
            // font. Each is used only if FontDownloadManager2 reports it as ready.
            if(piece != null && FontDownloadManager2.isFontReady(FontDownloadManager.getInstance().getFontList(), piece.fontName)) {
                fontEditor.selectFontByName(piece.fontName);
            } else if (simpleEntity != null && FontDownloadManager2.isFontReady(FontDownloadManager.getInstance().getFontList(), simpleEntity.fontName)) {
                fontEditor.selectFontByName(simpleEntity.fontName);
            } else {
                fontEditor.selectFontByName("SystemFont");
            }

            styleEditor = (TextStyleFragment) getChildFragmentManager().findFragmentByTag("styleEditor");
            if (styleEditor != null) {
                transaction.hide(styleEditor);
            }
            // commitAllowingStateLoss lets the switch go through even when the host's state was
            // already saved, at the cost of this change not being restored.
            transaction.commitAllowingStateLoss();
            // Allows font downloads once the font list has been opened.
            FontDownloadManager.getInstance().setDownloadEnabled(true);
        } else if (checkedId == R.id.style_selector) {//绑定样式标签

            // The style tab mirrors the font tab: it hides the keyboard on a real tap and sets the
            // window mode to hidden.
            if (btn != null && btn.isPressed()) {
                hideSoftInput();
            }
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The panel is rebound on every switch, whether it is new or reused, so it always
            // reflects the current piece or simple entity.
            styleEditor = (TextStyleFragment) getChildFragmentManager().findFragmentByTag("styleEditor");
            if (styleEditor == null) {
                styleEditor = new TextStyleFragment();
                if(piece != null) {
                    styleEditor.bindPiece(textEntity, piece);
                } else if(simpleEntity != null) {
                    styleEditor.bindSimpleEntity(simpleEntity);
                }
                transaction.add(R.id.style_edit_area, styleEditor, "styleEditor");
            } else {
                if(piece != null) {
                    styleEditor.bindPiece(textEntity, piece);
                } else if(simpleEntity != null) {
                    styleEditor.bindSimpleEntity(simpleEntity);
                }
                if (styleEditor.isHidden()) {
                    transaction.show(styleEditor);
                }
            }

            fontEditor = (FontMenuFragment) getChildFragmentManager().findFragmentByTag("fontEditor");
            if (fontEditor != null) {
                transaction.hide(fontEditor);
            }
            transaction.commitAllowingStateLoss();
        }
    }


    /**
     * Handles the finish button, the clear button and taps in the text field.
     */
    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        if (vid == R.id.finish_edit) {
            View contentView = getView();
            if (contentView != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
            }
            //延时隐藏本界面
            final Runnable hideTask = () -> {
                try {
                    getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).hide(this).commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
            // The keyboard is hidden at once, and the fragment is hidden 150 ms later. Hiding
            // fires onHiddenChanged(true), which notifies the host. Any exception from the
            // transaction is caught and printed.
            handler.postDelayed(hideTask, 150);
        } else if (vid == R.id.btn_edit_clear) {
            // Clearing goes through the TextWatcher like typing, so the current piece or simple
            // entity receives the empty text.
            if (editText != null) {
                editText.setText("");
            }
        } else if (vid == R.id.text_edit) {
            // Tapping the field while a panel is showing switches back to the keyboard tab.
            if (keyboardSelector != null && !keyboardSelector.isChecked()) {
                keyboardSelector.setChecked(true);  //切换回键盘
            }
        }
    }

    /**
     * Created on the thread that builds the fragment, so delayed tasks run on that thread. It
     * serves both the tab switch and the delayed hide.
     */
    private final Handler handler = new Handler();

    /**
     * Posted 100 ms after the keyboard hides. It acts only if the keyboard tab is still checked,
     * so a manual tab choice made in between is kept.
     */
    private final Runnable fontSelectorRunnable = new Runnable() {
        @Override
        public void run() {
            if (keyboardSelector != null && keyboardSelector.isChecked() && fontSelector != null) {
                fontSelector.setChecked(true);
            }
        }
    };

    /**
     * Re-hides the fragment if it was hidden when its state was saved. It then reads the index,
     * which defaults to 0 without arguments, and the preview mode flag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean("key_extra_is_hidden", false)) {
            getFragmentManager().beginTransaction().hide(this).commit();
        }
        editPosition = getArguments() != null ? getArguments().getInt("key_extra_edit_position") : 0;

        needShowPreview = false;
        if (getArguments() != null) {
            needShowPreview = getArguments().getBoolean("key_extra_need_show_preview");
        }
    }


    /**
     * Inflates the layout and wires it through initViews. savedInstanceState is passed on so the
     * keyboard tab is only forced on a fresh start.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.meitu_text__activity_edit_sticker_editor, container, false);
        initViews(contentView, savedInstanceState);
        return contentView;
    }

    /**
     * Each time the editor is shown, the entities are fetched again because the host may have
     * changed them while it was hidden. The text, preview and keyboard tab are then reset. On
     * hiding, the keyboard mode is cleared and the host gets the final state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {//显示进来后
            if(stickerEditorListener != null) {
                textEntity = stickerEditorListener.getTextEntity();
            }
            if(simpleEntityListener != null) {
                simpleEntity = simpleEntityListener.getSimpleEntity();
            }

            keyboardSelector.setChecked(true);
            if(editWordsPreview != null) {
                editWordsPreview.refresh();
            }

            updateEditText();
        } else { //隐藏后通知外部
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if (stickerEditorListener != null) {
                stickerEditorListener.onEditorHidden();
            }
            if(simpleEntityListener != null) {
                simpleEntityListener.setSimpleEntity(simpleEntity);
            }
        }
    }

    /**
     * 保存当前是否隐藏的状态，重建时恢复
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one onCreate reads to re-hide the fragment.
        outState.putBoolean("key_extra_is_hidden", isHidden());
    }
}
