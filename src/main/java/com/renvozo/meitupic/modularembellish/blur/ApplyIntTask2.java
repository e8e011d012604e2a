/*
 * Wraps a BlurAdjustHandler and an int in a Runnable; running it passes that int to the handler's
 * updateProgress.
 */
package com.renvozo.meitupic.modularembellish.blur;

final class ApplyIntTask2 implements Runnable
{
    private final BlurAdjustHandler owner;
    private final int value;

    private ApplyIntTask2(BlurAdjustHandler owner, int value)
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
    public static Runnable create(BlurAdjustHandler owner, int value)
    {
        return new ApplyIntTask2(owner, value);
    }
}
