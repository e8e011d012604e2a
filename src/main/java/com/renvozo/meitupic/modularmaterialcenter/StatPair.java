/*
 * Value pair of a special-topic id and a package id, used as the key of exposure sets so a package
 * seen many times is reported once per topic.
 */
package com.renvozo.meitupic.modularmaterialcenter;

public class StatPair {
    private String topicId;
    private String packageId;

    public StatPair(final String topicId, final String packageId) {
        this.topicId = topicId;
        this.packageId = packageId;
    }

    public String getTopicId() {
        return this.topicId;
    }

    public String getPackageId() {
        return this.packageId;
    }

    /**
     * True when the other pair has non-null ids equal to these; otherwise it falls back to
     * identity comparison.
     */
    @Override
    public boolean equals(final Object o) {
        if (o != null && o instanceof StatPair) {
            final StatPair statPair = (StatPair)o;
            if (statPair.topicId != null && statPair.topicId.equals(this.topicId) && statPair.packageId != null && statPair.packageId.equals(this.packageId)) {
                return true;
            }
        }
        return super.equals(o);
    }

    // Both ids are numeric strings.
    @Override
    public int hashCode() {
        // Equal pairs parse to equal sums; for example ("12","5") gives 17, and so does the
        // unequal ("5","12"). A null or non-integer id makes parseInt throw.
        return Integer.parseInt(this.topicId) + Integer.parseInt(this.packageId);
    }
}
