/*
 * Holds the state of the camera's text font picker: its views, the font list and adapter, the
 * current font path and name, and the search text. Package-level static accessors give its helper
 * classes access to these private fields, so the list, the text field and the keyboard listener
 * all share one copy.
 */
package com.renvozo.app.meitucamera;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.meitupic.materialcenter.core.fonts.FontInfo;

import java.util.List;

/**
 * The camera's text font picker. The video music panel only tells it apart from the music
 * selector when choosing the show animation; its members are those its list (FontAdapter,
 * FontHandler), text field (FontNameWatcher, FocusRunnable, FocusTouchListener) and keyboard
 * listener (KeyboardLayoutListener) use. Nothing in the first commit shows its views or creates it.
 */
public class FontPickerFragment extends Fragment {
    private View contentView;
    private EditText editText;
    private TextView previewTextView;
    private TextView counterView;
    private RecyclerView recyclerView;
    private FontAdapter adapter;
    private List<FontInfo> fontList;
    private String currentFontPath;
    private String currentFontName;
    private String searchText;

    /**
     * Static accessors let helper classes in this package read and write the private fields
     * without any instance methods.
     */
    static View getContentView(FontPickerFragment fragment) {
        return fragment.contentView;
    }

    static EditText getEditText(FontPickerFragment fragment) {
        return fragment.editText;
    }

    /** Opens the soft keyboard on the given field. */
    static void showKeyboard(FontPickerFragment fragment, EditText field) {
        InputMethodManager manager = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }

    static TextView getPreviewTextView(FontPickerFragment fragment) {
        return fragment.previewTextView;
    }

    static TextView getCounterView(FontPickerFragment fragment) {
        return fragment.counterView;
    }

    static RecyclerView getRecyclerView(FontPickerFragment fragment) {
        return fragment.recyclerView;
    }

    static FontAdapter getAdapter(FontPickerFragment fragment) {
        return fragment.adapter;
    }

    /**
     * Returns the fragment's own list, so changes made by a caller are seen by the adapter's
     * helpers too.
     */
    static List<FontInfo> getFontList(FontPickerFragment fragment) {
        return fragment.fontList;
    }

    static String getCurrentFontPath(FontPickerFragment fragment) {
        return fragment.currentFontPath;
    }

    static void setCurrentFontPath(FontPickerFragment fragment, String path) {
        fragment.currentFontPath = path;
    }

    /**
     * currentFontName has a setter but no getter among these accessors; it is kept alongside
     * currentFontPath.
     */
    static void setCurrentFontName(FontPickerFragment fragment, String name) {
        fragment.currentFontName = name;
    }

    static String getSearchText(FontPickerFragment fragment) {
        return fragment.searchText;
    }

    /**
     * searchText is the text the watcher last stored; it is null until a setter is first called.
     */
    static void setSearchText(FontPickerFragment fragment, String text) {
        fragment.searchText = text;
    }
}
