package com.zallador.mobile.datasync.msc;

/**
 * Conflict rules held apart from StandardConflictResolutions, which validatenGetConflictRule does
 * not accept.
 */
public enum SimpleConflictResolutions implements ConflictResolution {
    CLIENTWINSSIMPLE("Client wins Simple"), SERVERWINSSIMPLE("Server wins Simple");

    // Declaring a member variable to hold the enum value.
    private final String name;

    // Constructor to initialize the name
    private SimpleConflictResolutions(String name) {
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
     * @return {@link SimpleConflictResolutions}
     */
    public static SimpleConflictResolutions getEnumForValue(Object value) {
        SimpleConflictResolutions[] values = SimpleConflictResolutions.values();
        String enumValue = null;

        for (SimpleConflictResolutions eachValue : values) {
            enumValue = eachValue.toString();
            if (enumValue.equals(value)) {
                return eachValue;
            }
        }

        return null;
    }
}
