package com.renvozo.feedback.bean;

import java.io.Serializable;

/**
 * Common base of the feedback beans.
 */
public class BaseBean implements Serializable {
}
