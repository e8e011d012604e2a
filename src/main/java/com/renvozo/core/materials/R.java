package com.renvozo.core.materials;

public final class R
{
}
