/*
 * Wraps a BlurAdjustHandler4 and a boolean in a Runnable; running it passes that boolean to the
 * handler's finishDownload.
 */
package com.renvozo.meitupic.modularembellish.blur;

final class ApplyBoolTask4 implements Runnable
{
    private final BlurAdjustHandler4 owner;
    private final boolean value;

    private ApplyBoolTask4(BlurAdjustHandler4 owner, boolean value)
    {
        this.owner = owner;
        this.value = value;
    }
    
    @Override
    public void run()
    {
        owner.finishDownload(value);
    }

    /**
     * Sole way to build one, since the constructor is private.
     */
    public static Runnable create(BlurAdjustHandler4 owner, boolean value)
    {
        return new ApplyBoolTask4(owner, value);
    }
}
