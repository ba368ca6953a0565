package se.belreren.daniel.eibsolar.model;

/**
 * What a screen shows. The value goes through bundles and intents and comes back through
 * fromInteger.
 */
public enum SolarType {
    MYPRODUCTION(0),
    MYCONSUMPTION(1),
    COMMUNITYPRODUCTION(2);

    private final int mValue;

    SolarType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Gives null for a value that no type has.
     */
    public static SolarType fromInteger(int value) {
        for (SolarType type : values()) {
            if (type.mValue == value)
                return type;
        }
        return null;
    }
}
