/*
 * A compile-time constant, so classes that use it copy the value when they are compiled.
 */
package com.renvozo.meitupic.framework.config;

/**
 * Keys of outside services. The real keys are not part of this tree; services refuse the
 * placeholder.
 */
public class AppKeys {
    public static final String APP_KEY = "YOUR_APP_KEY";
}
