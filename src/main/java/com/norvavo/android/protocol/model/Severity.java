/*
 * Four severity levels, each with a numeric level equal to its declaration position and a
 * lower-case label.
 */
package com.norvavo.android.protocol.model;

public enum Severity {
    LOW(0, "low"),
    MEDIUM(1, "medium"),
    HIGH(2, "high"),
    CRITICAL(3, "critical");

    private int level;
    private String label;

    Severity(int level, String label) {
        this.level = level;
        this.label = label;
    }

    /**
     * Indexes values() by level, which works because levels equal ordinals; 2 gives HIGH, while
     * out-of-range input such as -1 or 4 falls back to LOW.
     */
    public static Severity fromLevel(int level) {
        if (level < 0) {
            return LOW;
        }

        if (level >= Severity.values().length) {
            return LOW;
        }

        return Severity.values()[level];
    }

    public static Severity getDefault() {
        return LOW;
    }

    public int getLevel() {
        return level;
    }

    public String getLabel() {
        return label;
    }
}
