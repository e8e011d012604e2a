/*
 * Tracks stroke steps as a deque of fbo indices. Every public method is synchronized on the
 * instance, so threads that query and change the history see one consistent deque. addSteps
 * appends the index that getNextFboIndex returns and evicts the oldest index when the ring is
 * full. undo pops the newest index, so getCurrentFboIndex falls back to the step before it.
 */
package com.renvozo.library.opengl.stack;

import com.renvozo.library.opengl.tune.AbsBaseScrawlGroup;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Undo history of brush strokes kept in a ring of fbos. Each step holds the mask after one stroke
 * in its own fbo; the ring starts at index firstFbo and holds cacheSize fbos, one more when the
 * group has no eye area. When the ring is full, a new step takes the fbo of the oldest one, which
 * can then no longer be undone to.
 */
public class FboStack {

    private final int firstFbo;
    private final int size;
    private final Deque<Integer> steps = new ArrayDeque<>();
    /**
     * Set once the oldest step has been evicted, and never cleared. From then on the last
     * remaining step can no longer be undone, because the state before it is gone.
     */
    private boolean trimmed;

    public FboStack(int cacheSize, int firstFbo, boolean hasEyes) {
        this.firstFbo = firstFbo;
        this.size = hasEyes ? cacheSize : cacheSize + 1;
    }

    /** The fbo of the last step, or -1 when there is none. */
    public synchronized int getCurrentFboIndex() {
        return steps.isEmpty() ? -1 : steps.peekLast();
    }

    /** The fbo the next step will be drawn into. */
    public synchronized int getNextFboIndex() {
        if (steps.isEmpty()) {
            return firstFbo;
        }
        // The index wraps within the ring. For example, with firstFbo 3 and size 4, the step after
        // fbo 6 is 3 + (6 - 3 + 1) % 4 = 3, the start of the ring again.
        return firstFbo + (steps.peekLast() - firstFbo + 1) % size;
    }

    /** Records a stroke in the next fbo; the mode is that of the stroke. */
    public synchronized void addSteps(AbsBaseScrawlGroup.ScrawlMode mode) {
        int next = getNextFboIndex();
        // The oldest index is evicted before the new one is added, so the deque never holds more
        // than size indices.
        if (steps.size() >= size) {
            steps.pollFirst();
            trimmed = true;
        }
        steps.addLast(next);
    }

    /** The number of steps held. */
    public synchronized int getCurrentStep() {
        return steps.size();
    }

    public synchronized boolean hasProcess() {
        return !steps.isEmpty();
    }

    /** True while a step can be taken back to the state before it. */
    public synchronized boolean canUndo() {
        return steps.size() > 1 || (steps.size() == 1 && !trimmed);
    }

    public synchronized boolean undo() {
        if (!canUndo()) {
            return false;
        }
        steps.pollLast();
        return true;
    }
}
