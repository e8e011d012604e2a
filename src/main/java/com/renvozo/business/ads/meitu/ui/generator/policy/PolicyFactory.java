/*
 * Singleton factory that returns a new layout policy on each call; scene codes 1, 2, 4, 5, 6 and 7
 * map to their own policy, and every other code, 3 included, gets EmptyPolicy.
 */
package com.renvozo.business.ads.meitu.ui.generator.policy;

public final class PolicyFactory {

    private PolicyFactory() {
    }

    public static PolicyFactory getInstance() {
        return InstanceHolder.instance;
    }

    public LayoutPolicy createPolicy(int scene) {
        switch (scene) {
            case 1:
                return new ForceScalePolicy();
            case 2:
                return new CenterPolicy();
            case 4:
                return new CenterCropPolicy();
            case 5:
                return new MatchWidthPolicy();
            case 6:
                return new SingleMatchParentPolicy();
            case 7:
                return new RatioMatchParentPolicy();
            default:
                return new EmptyPolicy();
        }
    }

    /**
     * The holder class defers creating the instance until getInstance is first called.
     */
    private static class InstanceHolder {
        private static PolicyFactory instance = new PolicyFactory();
    }
}
