package com.renvozo.media.tools;

public final class R {
}
