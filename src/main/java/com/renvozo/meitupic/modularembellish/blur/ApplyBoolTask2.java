/*
 * Wraps a BlurAdjustHandler and a boolean in a Runnable; running it passes that boolean to the
 * handler's finishDownload.
 */
package com.renvozo.meitupic.modularembellish.blur;

final class ApplyBoolTask2 implements Runnable
{
    private final BlurAdjustHandler owner;
    private final boolean value;

    private ApplyBoolTask2(BlurAdjustHandler owner, boolean value)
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
    public static Runnable create(BlurAdjustHandler owner, boolean value)
    {
        return new ApplyBoolTask2(owner, value);
    }
}
