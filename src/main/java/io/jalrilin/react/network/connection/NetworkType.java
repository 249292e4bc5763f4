package io.jalrilin.react.network.connection;

import java.util.HashSet;
import java.util.Set;

/**
 * Type of connection to be used.
 */
public enum NetworkType {
    // default client
    DEFAULT,
    // internal choice
    AUTO,
    // force wifi
    WIFI,
    // force cellular
    CELLULAR;

    private static final Set<String> VALID_VALUES;

    static {
        final HashSet<String> values = new HashSet<>();
        for (final NetworkType value: NetworkType.values()) {
            values.add(value.name());
        }
        VALID_VALUES = values;
    }

    /**
     * Accepts only WIFI, CELLULAR and AUTO, so DEFAULT fails this check. A null value throws
     * NullPointerException.
     */
    public static boolean isValid(final String value) {
        return value.equals(WIFI.name())
                || value.equals(CELLULAR.name())
                || value.equals(AUTO.name());
    }
}
