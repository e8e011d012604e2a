package com.renvozo.core.fftw3;

public final class R {
}
