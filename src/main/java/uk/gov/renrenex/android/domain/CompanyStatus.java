package uk.gov.renrenex.android.domain;

/**
 * Enum reflecting the Company Status. Has method to map external representation of the state to the internal representation.
 * 
 */
public enum CompanyStatus {

    ACTIVE("active"), CONVERTED_CLOSED("converted-closed"), DISSOLVED("dissolved");

    private String name;

    private CompanyStatus(final String aName) {
        name = aName;
    }

    /**
     * Matches the exact, case-sensitive lowercase names such as "converted-closed". An unknown
     * value or null throws IllegalArgumentException.
     */
    public static CompanyStatus parseValue(final String statusName) {
        for (CompanyStatus status : values()) {
            if (status.getName().equals(statusName)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown status: " + statusName);
    }

    public String getName() {
        return name;
    }
}
