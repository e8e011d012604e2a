/*
 * Hands out one shared StrategyImpl and one shared SpeedMonitor, each created on first request
 * with double-checked locking on the class.
 */
package com.renvozo.chaos.dispatcher.strategy;

public class DispatchStrategyHolder {

    private static DispatchStrategy strategy;
    private static SamplingStrategy sampling;


    public static DispatchStrategy getStrategy() {
        if (strategy == null) {
            synchronized (DispatchStrategyHolder.class) {
                // Rechecking inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (strategy == null) {
                    strategy = new StrategyImpl();
                }
            }
        }
        return strategy;
    }

    public static SamplingStrategy getSampling() {
        if (sampling == null) {
            synchronized (DispatchStrategyHolder.class) {
                if (sampling == null) {
                    sampling = new SpeedMonitor();
                }
            }
        }
        return sampling;
    }
}
