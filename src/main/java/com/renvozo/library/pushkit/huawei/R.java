package com.renvozo.library.pushkit.huawei;

public final class R {

    public static final class string {
        public static final int hwpush_ability_value = 2131429067;
    }
}
