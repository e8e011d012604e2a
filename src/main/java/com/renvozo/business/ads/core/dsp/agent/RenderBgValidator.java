package com.renvozo.business.ads.core.dsp.agent;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.business.ads.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Render bg 的检测器
 *
 */
final class RenderBgValidator {
    private static final String[] RENDER_BG_TYPES = {"drawable", "mipmap"};
    private static final Collection<String> RENDER_BG_PATTERNS = new ArrayList<String>() {
        private static final long serialVersionUID = 3211671067570328078L;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (String s : this) {
                sb.append(s).append("or");
            }
            final int len = sb.length();
            // Only an empty list gives a length under 2, and it returns an empty string.
            if (len < 2) {
                return sb.toString();
            }
            return sb.substring(0, len - 2);
        }
    };

    static {
        final StringBuilder sb = new StringBuilder(RENDER_BG_TYPES.length * 12);
        for (String type : RENDER_BG_TYPES) {
            sb.delete(0, sb.length());
            RENDER_BG_PATTERNS.add(sb.append(type).append(':').append('/').append('/').toString());
        }
    }

    @NonNull
    private static String defaultRenderBgMessage() {
        return "defaultRenderBg should be match: " + RENDER_BG_PATTERNS.toString();
    }

    static boolean isValidRenderBg(String bg) {
        // ex: drawable://mt_default
        // ex: mipmap://mt_default
        return !TextUtils.isEmpty(bg) && StringUtils.containsChar(bg, ':') && bg.contains("//") && matchesRenderBgPattern(bg);
    }

    static String[] parseRenderBg(String defaultRenderBg) {
        if (!isValidRenderBg(defaultRenderBg)) {
            throw new RuntimeException(defaultRenderBgMessage());
        }
        String[] split = StringUtils.splitByChar(defaultRenderBg.replaceAll("//", ""), ':');
        if (split == null || split.length != 2) {
            throw new RuntimeException(defaultRenderBgMessage());
        }
        return split;
    }

    /**
     * Returns at the first prefix that matches. An empty pattern is skipped.
     */
    private static boolean matchesRenderBgPattern(@NonNull String bg) {
        Object[] patterns = RENDER_BG_PATTERNS.toArray();
        for (Object o : patterns) {
            String pattern = (String) o;
            if (!TextUtils.isEmpty(pattern) && StringUtils.startsWithPrefix(bg, pattern)) {
                return true;
            }
        }
        return false;
    }
}
