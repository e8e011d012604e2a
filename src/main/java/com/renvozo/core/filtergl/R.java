package com.renvozo.core.filtergl;

public final class R {
}
