/*
 * Base for tools that draw over a multi-face view and react to its touches. Subclasses implement
 * touch and draw handling and reach their container through getContainer.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.renvozo.view.MultiFaceBaseView;

public abstract class MultiFaceTool<T extends MultiFaceBaseView> {
    private T container;

    public MultiFaceTool(T container) {
        // A null container fails at construction, with a message naming the concrete subclass.
        if(container == null) {
            throw new NullPointerException("It\'s illegal to pass a null Container instance to " + this.getClass().getSimpleName() + ".");
        } else {
            this.container = container;
        }
    }

    public abstract void onTouchEvent(MotionEvent event);

    public abstract void onDraw(Canvas canvas);

    protected T getContainer() {
        return this.container;
    }
}
