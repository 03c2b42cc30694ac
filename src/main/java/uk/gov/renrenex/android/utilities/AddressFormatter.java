package uk.gov.renrenex.android.utilities;

import uk.gov.renrenex.android.domain.RegisteredAddress;

/**
 * Formats an address for different uses.
 */
public class AddressFormatter {

    /**
     * Returns the address formatted for display, with a line break after each
     * valid field and omitting empty fields.
     *
     * @param address {@code RegisteredAddress} to be formatted
     * @return Address in String form, which can be used in uses such as
     *         TextViews.
     */
    public static String formatAsString(final RegisteredAddress address) {
        // Fields are appended in a fixed order from premises down to postcode, each followed by a
        // line break and left out when empty. An address with only a postcode yields just that
        // postcode.
        final StringBuilder result = new StringBuilder();
        final String premises = address.getPremises();
        StringBuilderUtilities.appendValueWithLineBreakIfValid(result,
                premises);
        final String addressLine1 = address.getAddressLine1();
        StringBuilderUtilities.appendValueWithLineBreakIfValid(result,
                addressLine1);
        final String addressLine2 = address.getAddressLine2();
        StringBuilderUtilities.appendValueWithLineBreakIfValid(result,
                addressLine2);
        final String locality = address.getLocality();
        StringBuilderUtilities.appendValueWithLineBreakIfValid(result,
                locality);
        final String region = address.getRegion();
        StringBuilderUtilities.appendValueWithLineBreakIfValid(result,
                region);
        final String country = address.getCountry();
        StringBuilderUtilities.appendValueWithLineBreakIfValid(result,
                country);
        final String postcode = address.getPostcode();
        StringBuilderUtilities.appendValueWithLineBreakIfValid(result,
                postcode);
        return result.toString();
    }

    /**
     * Returns the address formatted for use on the Web, with spaces replaced
     * by pluses.
     *
     * @param address {@code RegisteredAddress} to be formatted
     * @return Address in String form.
     */
    public static String formatAsWebString(final RegisteredAddress address) {
        // Same field order as formatAsString, but each value has spaces turned into pluses. For
        // example, postcode "SW1A 1AA" contributes "SW1A+1AA".
        final StringBuilder result = new StringBuilder();
        final String premises = address.getPremises();
        StringBuilderUtilities.appendReplacingSpacesWithPluses(result,
                premises);
        final String addressLine1 = address.getAddressLine1();
        StringBuilderUtilities.appendReplacingSpacesWithPluses(result,
                addressLine1);
        final String addressLine2 = address.getAddressLine2();
        StringBuilderUtilities.appendReplacingSpacesWithPluses(result,
                addressLine2);
        final String locality = address.getLocality();
        StringBuilderUtilities.appendReplacingSpacesWithPluses(result,
                locality);
        final String region = address.getRegion();
        StringBuilderUtilities.appendReplacingSpacesWithPluses(result,
                region);
        final String country = address.getCountry();
        StringBuilderUtilities.appendReplacingSpacesWithPluses(result,
                country);
        final String postcode = address.getPostcode();
        StringBuilderUtilities.appendReplacingSpacesWithPluses(result,
                postcode);
        return result.toString();
    }

    /**
     * Returns the address formatted in the older format, which omits the
     * premises.
     *
     * @param address {@code RegisteredAddress} to be formatted
     * @return Address in String form, which can be used in uses such as
     *         TextViews.
     */
    public static String formatAsOldFormatString(
            final RegisteredAddress address) {
        // Identical to formatAsString except that premises is left out, so both must change
        // together when fields are added or reordered.
        final StringBuilder result = new StringBuilder();
        final String addressLine1 = address.getAddressLine1();
        StringBuilderUtilities.appendValueWithLineBreakIfValid(result,
                addressLine1);
        final String addressLine2 = address.getAddressLine2();
        StringBuilderUtilities.appendValueWithLineBreakIfValid(result,
                addressLine2);
        final String locality = address.getLocality();
        StringBuilderUtilities.appendValueWithLineBreakIfValid(result,
                locality);
        final String region = address.getRegion();
        StringBuilderUtilities.appendValueWithLineBreakIfValid(result,
                region);
        final String country = address.getCountry();
        StringBuilderUtilities.appendValueWithLineBreakIfValid(result,
                country);
        final String postcode = address.getPostcode();
        StringBuilderUtilities.appendValueWithLineBreakIfValid(result,
                postcode);
        return result.toString();
    }

    /**
     * Returns the address formatted for display by returning only the
     * postcode.
     *
     * @param address {@code RegisteredAddress} to be formatted
     * @return Postcode as a string.
     */
    public static String formatAsPostcodeString(
            final RegisteredAddress address) {
        // The line-break helper is reused so the postcode carries the same trailing break as the
        // other display formats.
        final StringBuilder result = new StringBuilder();
        final String postcode = address.getPostcode();
        StringBuilderUtilities.appendValueWithLineBreakIfValid(result,
                postcode);
        return result.toString();
    }

    /**
     * Returns the address formatted for display, removing duplicate country if
     * it already appears in the address. Uses spaces as separators and omits
     * empty fields.
     *
     * @param address {@code RegisteredAddress} to be formatted
     * @return Address in String form, which can be used in uses such as
     *         TextViews.
     */
    public static String formatAsForeignRemovingDuplicateCountry(
            final RegisteredAddress address) {
        // Premises is not included, and single spaces separate the fields instead of line breaks.
        final StringBuilder result = new StringBuilder();
        final String space = " ";
        StringBuilderUtilities.appendValueWithSeparatorIfValid(result,
                address.getAddressLine1(), space);
        StringBuilderUtilities.appendValueWithSeparatorIfValid(result,
                address.getAddressLine2(), space);
        StringBuilderUtilities.appendValueWithSeparatorIfValid(result,
                address.getLocality(), space);
        StringBuilderUtilities.appendValueWithSeparatorIfValid(result,
                address.getRegion(), space);
        StringBuilderUtilities.appendValueWithSeparatorIfValid(result,
                address.getPostcode(), space);

        // Country goes last and only when its trimmed text does not already occur in the address
        // so far. For example, locality "Paris France" with country "France" gives no second
        // "France". The test is a case-sensitive substring match, so "france" in the address does
        // not suppress "France". A null country is never appended.
        final String country = address.getCountry();
        if (country != null
                && !result.toString().trim().contains(country.trim())) {
            StringBuilderUtilities.appendValueWithSeparatorIfValid(result,
                    country, space);
        }
        return result.toString();
    }
}
