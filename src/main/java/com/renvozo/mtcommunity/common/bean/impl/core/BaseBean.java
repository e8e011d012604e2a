package com.renvozo.mtcommunity.common.bean.impl.core;

import java.io.Serializable;

/**
 * Common base of the community beans.
 */
public class BaseBean implements Serializable {
}
