/*
 * An empty interface that declares no methods or constants.
 */
package com.renvozo.library.uxkit.widget;

public interface DragImageTag {
}
