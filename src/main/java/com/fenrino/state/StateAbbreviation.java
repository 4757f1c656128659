/*
 * Lookup is a linear scan in declaration order, and UNKNOWN serves as the fallback rather than a
 * match. Its null code makes parse skip it, so the input "Unknown" reaches UNKNOWN only through
 * the fallback.
 */
package com.fenrino.state;

/**
 * US states, DC and territories with their ANSI (USPS) two-letter codes. parse finds one by its
 * name or code, ignoring case; an unknown name gives UNKNOWN, whose abbreviation is null.
 */
public enum StateAbbreviation {
    ALABAMA("Alabama", "AL"), ALASKA("Alaska", "AK"), ARIZONA("Arizona", "AZ"), ARKANSAS("Arkansas", "AR"),
    CALIFORNIA("California", "CA"), COLORADO("Colorado", "CO"), CONNECTICUT("Connecticut", "CT"),
    DELAWARE("Delaware", "DE"), DISTRICT_OF_COLUMBIA("District of Columbia", "DC"), FLORIDA("Florida", "FL"),
    GEORGIA("Georgia", "GA"), HAWAII("Hawaii", "HI"), IDAHO("Idaho", "ID"), ILLINOIS("Illinois", "IL"),
    INDIANA("Indiana", "IN"), IOWA("Iowa", "IA"), KANSAS("Kansas", "KS"), KENTUCKY("Kentucky", "KY"),
    LOUISIANA("Louisiana", "LA"), MAINE("Maine", "ME"), MARYLAND("Maryland", "MD"),
    MASSACHUSETTS("Massachusetts", "MA"), MICHIGAN("Michigan", "MI"), MINNESOTA("Minnesota", "MN"),
    MISSISSIPPI("Mississippi", "MS"), MISSOURI("Missouri", "MO"), MONTANA("Montana", "MT"),
    NEBRASKA("Nebraska", "NE"), NEVADA("Nevada", "NV"), NEW_HAMPSHIRE("New Hampshire", "NH"),
    NEW_JERSEY("New Jersey", "NJ"), NEW_MEXICO("New Mexico", "NM"), NEW_YORK("New York", "NY"),
    NORTH_CAROLINA("North Carolina", "NC"), NORTH_DAKOTA("North Dakota", "ND"), OHIO("Ohio", "OH"),
    OKLAHOMA("Oklahoma", "OK"), OREGON("Oregon", "OR"), PENNSYLVANIA("Pennsylvania", "PA"),
    RHODE_ISLAND("Rhode Island", "RI"), SOUTH_CAROLINA("South Carolina", "SC"),
    SOUTH_DAKOTA("South Dakota", "SD"), TENNESSEE("Tennessee", "TN"), TEXAS("Texas", "TX"), UTAH("Utah", "UT"),
    VERMONT("Vermont", "VT"), VIRGINIA("Virginia", "VA"), WASHINGTON("Washington", "WA"),
    WEST_VIRGINIA("West Virginia", "WV"), WISCONSIN("Wisconsin", "WI"), WYOMING("Wyoming", "WY"),
    AMERICAN_SAMOA("American Samoa", "AS"), GUAM("Guam", "GU"),
    NORTHERN_MARIANA_ISLANDS("Northern Mariana Islands", "MP"), PUERTO_RICO("Puerto Rico", "PR"),
    /**
     * This entry matches by name only as "U.S. Virgin Islands"; "Virgin Islands" alone gives
     * UNKNOWN, while "VI" matches by code.
     */
    VIRGIN_ISLANDS("U.S. Virgin Islands", "VI"),
    /**
     * UNKNOWN has to keep its null code, because parse skips entries that have none.
     */
    UNKNOWN("Unknown", null);

    private final String mName;
    private final String mAbbreviation;

    StateAbbreviation(String name, String abbreviation) {
        mName = name;
        mAbbreviation = abbreviation;
    }

    public static StateAbbreviation parse(String stateName) {
        // A null input gives UNKNOWN without any scan.
        if (stateName != null) {
            // The input is trimmed, so " ny " matches NEW_YORK by code and "new york" matches it
            // by name.
            String name = stateName.trim();
            for (StateAbbreviation state : values()) {
                if (state.mAbbreviation != null && (state.mName.equalsIgnoreCase(name) || state.mAbbreviation.equalsIgnoreCase(name)))
                    return state;
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns null for UNKNOWN, so callers get null for any name that is not recognised.
     */
    public String getANSIAbbreviation() {
        return mAbbreviation;
    }
}
