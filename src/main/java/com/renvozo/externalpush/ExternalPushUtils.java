/*
 * Keeps which push channel last completed a token upgrade and chooses the channel list for the
 * build's distribution channel. The id that saveCurrentChannel writes under "CURRENT_CHAMMEL" is
 * what getChannelId reads back, with GE_TUI's id as the default before any save.
 */
package com.renvozo.externalpush;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.global.config.AppConfig;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.util.prefs.SharedPrefs;

public class ExternalPushUtils {

    public static void saveCurrentChannel(PushChannel channel) {
        // Requires a non-null channel, since its id is read directly.
        SharedPrefs.putInt(BaseApplication.getApplication(), "CURRENT_CHAMMEL", channel.getPushChannelId());
    }

    public static PushChannel[] getChannelsForVendor() {
        // Matching uses the lowercased channel name, so "VIVO" and "vivo" pick the same list; any
        // name not listed gets the six-channel default. MT_PUSH comes last in every list.
        String buildVendor = AppConfig.getInstance().getChannelName().toLowerCase();
        switch (buildVendor) {
            case "vivo":
                return new PushChannel[]{PushChannel.VIVO, PushChannel.GE_TUI, PushChannel.MT_PUSH};
            case "google":
                return new PushChannel[]{PushChannel.FCM, PushChannel.XIAO_MI, PushChannel.MT_PUSH};
            case "xm":
                return new PushChannel[]{PushChannel.XIAO_MI, PushChannel.GE_TUI, PushChannel.MT_PUSH};
            case "zhy":
                return new PushChannel[]{PushChannel.HUA_WEI, PushChannel.GE_TUI, PushChannel.MT_PUSH};
            case "m9":
                return new PushChannel[]{PushChannel.MEI_ZU, PushChannel.GE_TUI, PushChannel.MT_PUSH};
            case "oppo":
                return new PushChannel[]{PushChannel.OPPO, PushChannel.GE_TUI, PushChannel.MT_PUSH};
            default:
                return new PushChannel[]{PushChannel.XIAO_MI, PushChannel.GE_TUI, PushChannel.HUA_WEI, PushChannel.OPPO, PushChannel.VIVO, PushChannel.MT_PUSH};
        }
    }

    @ExportedMethod
    public static int getChannelId() {
        return SharedPrefs.getInt(BaseApplication.getApplication(), "CURRENT_CHAMMEL", PushChannel.GE_TUI.getPushChannelId());
    }
}
