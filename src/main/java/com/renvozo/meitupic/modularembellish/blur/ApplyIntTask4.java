/*
 * Wraps a BlurAdjustHandler4 and an int in a Runnable; running it passes that int to the handler's
 * updateProgress.
 */
package com.renvozo.meitupic.modularembellish.blur;

final class ApplyIntTask4 implements Runnable
{
    private final BlurAdjustHandler4 owner;
    private final int value;

    private ApplyIntTask4(BlurAdjustHandler4 owner, int value)
    {
        this.owner = owner;
        this.value = value;
    }
    
    @Override
    public void run()
    {
        owner.updateProgress(value);
    }

    /**
     * Sole way to build one, since the constructor is private.
     */
    public static Runnable create(BlurAdjustHandler4 owner, int value)
    {
        return new ApplyIntTask4(owner, value);
    }
}
