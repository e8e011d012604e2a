/*
 * Handles messages for FontPickerFragment through the FragmentHandler base, which hands onMessage
 * the fragment along with each message.
 */
package com.renvozo.app.meitucamera;

import android.os.Message;

import com.renvozo.library.uxkit.util.handler.FragmentHandler;

class FontHandler extends FragmentHandler<FontPickerFragment> {
    FontHandler(FontPickerFragment fragment) {
        super(fragment);
    }

    @Override
    protected void onMessage(FontPickerFragment fragment, Message msg) {
        switch (msg.what) {
            // Pushes the fragment's current font list into the adapter and then redraws every
            // item, so download states changed elsewhere show up.
            case 1: // refresh the font list
                FontPickerFragment.getAdapter(fragment).setItems(FontPickerFragment.getFontList(fragment));
                FontPickerFragment.getAdapter(fragment).notifyDataSetChanged();
                break;
            // Any other what code is ignored.
            default:
                break;
        }
    }
}
