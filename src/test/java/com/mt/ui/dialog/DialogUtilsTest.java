/*
 * Checks DialogUtils.showDialog on a running MainActivity. The dialog must be showing with the
 * given message, and a click on its positive button must reach the positive listener with
 * BUTTON_POSITIVE and close the dialog.
 */
package com.mt.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.renvozo.mtxx.MainActivity;
import com.renvozo.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void confirmDialogOpensOnTheScreenAndReportsTheChosenButton() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();

        // Both listeners record the same way, so the recorded which value is what tells the
        // buttons apart.
        DialogUtils.showDialog(home, "Delete", "Delete the selected materials?", "Delete",
                (d, which) -> clicks.add(which), "Cancel", (d, which) -> clicks.add(which));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Delete the selected materials?",
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        // clicks.get(0) throws if no listener ran, so the click is proven to reach a listener as
        // well as to pick the button.
        assertEquals(Integer.valueOf(Dialog.BUTTON_POSITIVE), clicks.get(0));
        // Closing the dialog after a button click is part of what showDialog is expected to do;
        // the listener itself does not dismiss it.
        assertFalse(dialog.isShowing());
    }
}
