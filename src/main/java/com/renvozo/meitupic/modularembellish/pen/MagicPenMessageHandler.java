/*
 * Runs the magic pen activity's messages on the handler: one message code ends the activity, and
 * the material message puts a tip in the activity's tip view when that view exists.
 */
package com.renvozo.meitupic.modularembellish.pen;

import android.os.Message;

import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.modularembellish.EmbellishResources;

final class MagicPenMessageHandler
  extends ActivityHandler<IMGMagicPenActivity>
{
  MagicPenMessageHandler(IMGMagicPenActivity activity)
  {
    super(activity);
  }
  
  @Override
  protected void onMessage(IMGMagicPenActivity activity, Message message)
  {
    // what == 1 closes the activity; the material message shows a "missing material" tip
    if (message.what == 1) {
      // Any other message code is ignored.
      activity.finish();
    } else if ((message.what == MaterialBaseFragment.MESSAGE_WHAT) && (IMGMagicPenActivity.getTipView(activity) != null)) {
      // A positive arg1 picks the online string; zero or a negative value picks the inline one.
      // For example, arg1 = 3 shows material_online_missed and arg1 = 0 shows
      // material_inline_missed.
      IMGMagicPenActivity.getTipView(activity).showText(message.arg1 > 0 ? EmbellishResources.Strings.material_online_missed : EmbellishResources.Strings.material_inline_missed);
    }
  }
}
