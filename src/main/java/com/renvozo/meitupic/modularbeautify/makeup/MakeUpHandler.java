/*
 * Reacts to messages posted to the makeup screen, reading and changing that activity's state
 * through its static accessors. What 0 maps the checked part button to an engine part type. What
 * 18 finishes the activity and exits the app, 1 ends processing and shows the result bitmap, and 2
 * refreshes the view.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import android.os.Message;

import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.meitupic.modularbeautify.R;
import com.mt.mtxx.app.AppManager;

class MakeUpHandler extends ActivityHandler<MakeUpActivity> {
    public MakeUpHandler(MakeUpActivity activity) {
        super(activity);
    }

    @Override
    protected void onMessage(MakeUpActivity activity, Message message) {
        // Only the mouth, eyebrow and eyes buttons change the part type, to 2, 4 and 5; any other
        // checked id, or a null engine, leaves it as it was.
        if(message.what == 0) {
            if(MakeUpActivity.getCheckedPartId(activity) == R.id.rbtn_beauty_mouth) {
                if(MakeUpActivity.getMakeupEngine(activity) != null) {
                    MakeUpActivity.getMakeupEngine(activity).setPartType(2);
                }
            } else if(MakeUpActivity.getCheckedPartId(activity) == R.id.rbtn_beauty_eyebrow) {
                if(MakeUpActivity.getMakeupEngine(activity) != null) {
                    MakeUpActivity.getMakeupEngine(activity).setPartType(4);
                }
            } else if(MakeUpActivity.getCheckedPartId(activity) == R.id.rbtn_beauty_eyes) {
                if(MakeUpActivity.getMakeupEngine(activity) != null) {
                    MakeUpActivity.getMakeupEngine(activity).setPartType(5);
                }
            }
        } else {
            // Handled before the other codes and returns at once, so nothing else runs after the
            // app exits.
            if(message.what == 18) {
                activity.finish();
                AppManager.exit();
                return;
            }

            if(message.what == 1) {
                MakeUpActivity.setProcessing(activity, false);
                MakeUpActivity.getMultiFaceView(activity).setBitmap(MakeUpActivity.getResultBitmap(activity), false);
            } else if(message.what == 2) {
                activity.refreshView();
            }
        }

    }
}
