/*
 * Tracks the font text as it is edited. After each change it stores the text in the fragment and
 * shows how far the text is over a limit of 30 measured units. Only afterTextChanged does any
 * work.
 */
package com.renvozo.app.meitucamera;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.renvozo.library.uxkit.util.codingUtil.TextWidthUtil;

class FontNameWatcher implements TextWatcher {
    final FontPickerFragment fragment;

    FontNameWatcher(FontPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Without a counter view there is nothing to update, so the text is not even stored.
        if (s != null && FontPickerFragment.getCounterView(this.fragment) != null) {
            FontPickerFragment.setSearchText(this.fragment, s.toString());
            //字数计数
            int count = 30 - TextWidthUtil.measureTextCeil(FontPickerFragment.getSearchText(this.fragment), true);
            // At or under the limit the counter is hidden; over it, the negative excess such as
            // "-3" is shown.
            if (count >= 0) {
                FontPickerFragment.getCounterView(this.fragment).setVisibility(View.INVISIBLE);
            } else {
                FontPickerFragment.getCounterView(this.fragment).setText(String.valueOf(count));
                FontPickerFragment.getCounterView(this.fragment).setVisibility(View.VISIBLE);
            }
        }
    }
}
