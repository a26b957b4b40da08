package com.zallador.mobile.datasync.msc;

/**
 * Holds the only conflict rules accepted by validatenGetConflictRule, which matches them by
 * display name.
 */
public enum StandardConflictResolutions
        implements ConflictResolution {
    CLIENTWINS("Client wins"), SERVERWINS("Server wins");

    // Declaring a member variable to hold the enum value.
    private final String name;

    // Constructor to initialize the name
    private StandardConflictResolutions(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * This method to get the enum for the value specified.
     *
     * @param value - Enum value.
     * @return {@link StandardConflictResolutions}
     */
    public static StandardConflictResolutions getEnumForValue(
            Object value) {
        StandardConflictResolutions[] values = values();
        String enumValue = null;

        for (StandardConflictResolutions eachValue : values) {
            enumValue = eachValue.toString();
            if (enumValue.equals(value)) {
                return eachValue;
            }
        }

        return null;
    }
}
