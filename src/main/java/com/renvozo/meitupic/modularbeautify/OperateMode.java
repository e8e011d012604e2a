/*
 * Two operation modes: automatic and manual retouching.
 */
package com.renvozo.meitupic.modularbeautify;

/**
 * 定义当前的操作模式(自动修图和手动修图)
 */
public enum OperateMode {
    AUTO,
    MANUAL
}
