package uk.gov.renrenex.android.utilities;

import android.content.res.Resources;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.domain.Accounts;
import uk.gov.renrenex.android.domain.Company;
import uk.gov.renrenex.android.domain.CompanyStatus;
import uk.gov.renrenex.android.domain.Constants;
import uk.gov.renrenex.android.domain.MortgageChargeList;
import uk.gov.renrenex.android.domain.PreviousName;
import uk.gov.renrenex.android.domain.RegisteredAddress;
import uk.gov.renrenex.android.domain.Returns;

/**
 * Formats the company details for display.
 *
 */
public class CompanyDetailFormatter {

    /**
     * Body types containing this or COMPANY_STRING already read as a complete noun, so no company
     * suffix is added.
     */
    private static final String LLP_STRING = "LIMITED LIABILITY PARTNERSHIP";

    private static final String COMPANY_STRING = "COMPANY";

    private static final String AN_PREFIX = "An";

    private static final String A_PREFIX = "A";

    private static final String CHARGE_IS = "charge is";

    private static final String CHARGES_ARE = "charges are";

    private static final String VOWELS = "AEIOU";

    /** Resources for accessing localized strings. */
    private final Resources resources;

    /**
     * Constructor to create a formatter with the given {@code Resources}.
     *
     * @param resources {@code Resources} for accessing localized strings.
     */
    public CompanyDetailFormatter(final Resources resources) {
        this.resources = resources;
    }

    /**
     * Shorthand method for getting a String without arguments.
     *
     * @param id Resource ID of the string
     * @return String with the given resource ID.
     */
    private String getString(final int id) {
        return resources.getString(id);
    }

    /**
     * Shorthand method for getting a String with arguments.
     *
     * @param id Resource ID of the string
     * @param arguments Substitutes which take the place of wildcard patterns
     *        in the string.
     * @return String with the given resource ID.
     */
    private String getString(final int id, final Object... arguments) {
        return resources.getString(id, arguments);
    }

    /**
     * Format {@code company} for display.
     *
     * @param company Details of the company to be formatted
     * @return Formatted company details
     */
    public String format(final Company company) {
        // The call order below is the display order. Name and number are always shown, even when
        // every other detail is missing.
        final StringBuilder builder = new StringBuilder();
        appendName(builder, company);
        appendNumber(builder, company);
        // This one message replaces sections that would otherwise each print "unknown" or "none".
        if (detailsUnavailable(company)) {
            appendNoCompanyDetailsText(builder);
        } else {
            appendRegisteredAddress(builder, company);
            appendCorporateBodyType(builder, company);
            appendStatusField(builder, company);
            appendIncorporationDate(builder, company);
            appendPreviousNames(builder, company);
            appendLastAccounts(builder, company);
            appendNextAccounts(builder, company);
            appendLastReturns(builder, company);
            appendNextReturns(builder, company);
            appendMortgages(builder, company);
            appendSicCodes(builder, company);
        }
        return builder.toString();
    }

    /**
     * Appends the company name, or a substitute if unknown, followed by a
     * line break.
     *
     * @param builder
     * @param company
     */
    private void appendName(final StringBuilder builder,
            final Company company) {
        final String name = company.getName();
        StringBuilderUtilities.appendOrSubstituteValueWithLineBreak(builder, name,
                getString(R.string.unknown));
        // The second break leaves a blank line after the name.
        StringBuilderUtilities.appendLineBreak(builder);
    }

    /**
     * Appends the company number with its prefix, or a substitute if unknown,
     * followed by a line break.
     *
     * @param builder
     * @param company
     */
    private void appendNumber(final StringBuilder builder,
            final Company company) {
        final String number = company.getNumber();
        final String incorporationNumberPrefix = getString(R.string.incorporation_number)
                + " ";
        StringBuilderUtilities.appendOrSubstituteValueWithLineBreak(builder, number,
                getString(R.string.unknown), incorporationNumberPrefix);
        StringBuilderUtilities.appendLineBreak(builder);
    }

    /**
     * Appends the field name and line break, followed by field data.
     *
     * @param builder
     * @param company
     */
    private void appendRegisteredAddress(final StringBuilder builder,
            final Company company) {
        StringBuilderUtilities.appendValueWithPreceedingLineBreak(builder,
                getString(R.string.registered_address));

        final RegisteredAddress companyAddress = company.getRegisteredAddress();
        if (companyAddress == null) {
            StringBuilderUtilities.appendValueWithPreceedingLineBreak(builder,
                    getString(R.string.unknown));
        } else {
            final String address = AddressFormatter
                    .formatAsString(companyAddress);
            StringBuilderUtilities.appendValueWithPreceedingLineBreak(builder,
                    address);
        }
        StringBuilderUtilities.appendLineBreak(builder);
    }

    /**
     * Appends the field name and line break, followed by field data.
     *
     * @param builder
     * @param company
     */
    private void appendCorporateBodyType(final StringBuilder builder,
            final Company company) {
        String type = null;
        final String bodyType = company.getCorporateBodyType();
        if (bodyType != null) {
            boolean add = false;
            // The match ignores case. For example, "private limited company" contains "COMPANY"
            // once upper-cased, so the suffix is left off.
            if (bodyType.toUpperCase().contains(COMPANY_STRING)
                    || bodyType.toUpperCase().contains(LLP_STRING)) {
                add = true;
            }

            String prefix = "";
            // Only the first character is tested against the vowels, in either case, so
            // "overseas" gets "An". An empty non-null type would make substring throw.
            if (VOWELS.contains(bodyType.substring(0, 1).toUpperCase())) {
                prefix = AN_PREFIX;
            } else {
                prefix = A_PREFIX;
            }

            // The template receives the article, the type as given, and either an empty string or
            // the company suffix.
            type = getString(R.string.corporate_body_type_string, prefix,
                    bodyType, add ? "" : getString(R.string.company_suffix));
        }
        StringBuilderUtilities.appendOrSubstituteValueWithLineBreak(builder, type,
                getString(R.string.unknown));
        StringBuilderUtilities.appendLineBreak(builder);
    }

    /**
     * Appends the field name and line break, followed by field data. Only
     * include if not active.
     *
     * @param builder
     * @param company
     */
    private void appendStatusField(final StringBuilder builder,
            final Company company) {
        final String status = company.getStatus();
        // Active companies show no status line. A null status does not equal the active name, so
        // it is shown as unknown.
        if (!CompanyStatus.ACTIVE.getName().equals(status)) {
            StringBuilderUtilities.appendOrSubstituteValueWithLineBreak(builder, status,
                    getString(R.string.unknown));
            StringBuilderUtilities.appendLineBreak(builder);
        }
    }

    /**
     * Appends the field name and line break, followed by field data. Only
     * include if date is available.
     *
     * @param builder
     * @param company
     */
    private void appendIncorporationDate(final StringBuilder builder,
            final Company company) {
        final Date incorporationDate = company.getIncorporationDate();
        // A missing date writes nothing at all, so this section never shows an unknown
        // placeholder.
        if (incorporationDate != null) {
            final StringBuilder prefix = new StringBuilder();
            prefix.append(incorporationDate == null ? getString(R.string.incorporation_date)
                    : getString(R.string.incorporated_on));
            prefix.append(" ");
            StringBuilderUtilities.appendOrSubstituteValueWithLineBreak(builder,
                    incorporationDate, Constants.LONG_DATE_FORMAT,
                    getString(R.string.unknown), prefix.toString());
            StringBuilderUtilities.appendLineBreak(builder);
        }
    }

    /**
     * Appends the field name and line break, followed by field data in short
     * list form.
     *
     * @param builder
     * @param company
     */
    private void appendPreviousNames(final StringBuilder builder,
            final Company company) {
        final List<PreviousName> names = company.getPreviousNames();
        // A null list counts as empty, as in detailsUnavailable.
        if (names != null && !names.isEmpty()) {
            StringBuilderUtilities.appendValueWithPreceedingLineBreak(builder,
                    getString(R.string.previous_names));
            StringBuilderUtilities.appendLineBreak(builder);
            final Iterator<PreviousName> iterator = names.iterator();
            // Each entry is the short date, " - ", then the name. Breaks go only between entries,
            // and the break after the loop ends the last one.
            while (iterator.hasNext()) {
                final PreviousName name = iterator.next();
                final String nameString = name.getName();
                final Date conDate = name.getEffectiveFrom();
                builder.append(Constants.DATE_FORMAT.format(conDate));
                builder.append(" - ");
                builder.append(nameString);

                if (iterator.hasNext()) {
                    StringBuilderUtilities.appendLineBreak(builder);
                }
            }

            StringBuilderUtilities.appendLineBreak(builder);
        }
    }

    /**
     * Appends the field name and line break, followed by field data in short
     * list form.
     *
     * @param builder
     * @param company
     */
    private void appendLastAccounts(final StringBuilder builder,
            final Company company) {
        final Accounts accounts = company.getAccounts();
        StringBuilderUtilities.appendValueWithPreceedingLineBreak(builder,
                getString(R.string.accounts));
        StringBuilderUtilities.appendLineBreak(builder);

        // This method always writes its header, so missing accounts still appear under a heading.
        if (accounts == null) {
            builder.append(getString(R.string.unknown));
        } else {
            final String category = accounts.getCategory();
            final Date lastMadeUpDate = accounts.getLastMadeUpDate();
            if (lastMadeUpDate != null) {
                builder.append(getString(R.string.last_accounts, category,
                        Constants.LONG_DATE_FORMAT.format(lastMadeUpDate)));
            } else {
                builder.append(getString(R.string.unknown_accounts));
            }
        }
        StringBuilderUtilities.appendLineBreak(builder);
    }

    /**
     * Appends the next accounts due date, if known, followed by a line break.
     *
     * @param builder
     * @param company
     */
    private void appendNextAccounts(final StringBuilder builder,
            final Company company) {
        // This writes no header of its own and relies on running straight after
        // appendLastAccounts. With accounts present but no next due date, only the line break is
        // written.
        final Accounts accounts = company.getAccounts();
        if (accounts == null) {
            builder.append(getString(R.string.unknown));
        } else {
            final Date nextDueDate = accounts.getNextDueDate();
            if (nextDueDate != null) {
                builder.append(getString(R.string.next_accounts,
                        Constants.LONG_DATE_FORMAT.format(nextDueDate)));
            }
        }
        StringBuilderUtilities.appendLineBreak(builder);
    }

    /**
     * Appends the field name and line break, followed by field data in short
     * list form.
     *
     * @param builder
     * @param company
     */
    private void appendLastReturns(final StringBuilder builder,
            final Company company) {
        final Returns returns = company.getReturns();
        StringBuilderUtilities.appendValueWithPreceedingLineBreak(builder,
                getString(R.string.returns));
        StringBuilderUtilities.appendLineBreak(builder);
        if (returns == null) {
            builder.append(getString(R.string.unknown));
        } else {
            final Date lastReturnDate = returns.getLastMadeUpDate();
            if (lastReturnDate != null) {
                builder.append(getString(R.string.last_returns,
                        Constants.LONG_DATE_FORMAT.format(lastReturnDate)));
            } else {
                builder.append(getString(R.string.unknown_returns));
            }
        }
        StringBuilderUtilities.appendLineBreak(builder);
    }

    /**
     * Appends the next return due date, if known, followed by a line break.
     *
     * @param builder
     * @param company
     */
    private void appendNextReturns(final StringBuilder builder,
            final Company company) {
        // This writes no header of its own and relies on running straight after appendLastReturns.
        // With returns present but no next due date, only the line break is written.
        final Returns returns = company.getReturns();
        if (returns == null) {
            builder.append(getString(R.string.unknown));
        } else {
            final Date nextDueDate = returns.getNextDueDate();
            if (nextDueDate != null) {
                builder.append(getString(R.string.next_return,
                        Constants.LONG_DATE_FORMAT.format(nextDueDate)));
            }
        }
        StringBuilderUtilities.appendLineBreak(builder);
    }

    /**
     * Appends the field name and line break, followed by field data in
     * description form. The section is omitted if no mortgage data is
     * present, and zero or missing counts are left out.
     *
     * @param builder
     * @param company
     */
    private void appendMortgages(final StringBuilder builder,
            final Company company) {
        final MortgageChargeList mortgageChargeList = company
                .getMortgageChargeList();
        // Without a charge list the whole section, heading included, is left out.
        if (mortgageChargeList != null) {
            StringBuilderUtilities.appendValueWithPreceedingLineBreak(builder,
                    getString(R.string.mortgages));
            buildMortgageField(builder, mortgageChargeList.getCharges(),
                    R.string.registered);
            buildMortgageField(builder, mortgageChargeList.getOutstanding(),
                    R.string.outstanding);
            buildMortgageField(builder, mortgageChargeList.getPartSatisfied(),
                    R.string.part_satisfied);
            buildMortgageField(builder, mortgageChargeList.getSatisfied(),
                    R.string.satisfied);
            StringBuilderUtilities.appendLineBreak(builder);
        }
    }

    /**
     * Build a string describing a field describing mortgages.
     *
     * @param builder
     * @param charge Number of registered mortgage charges
     * @param chargeStringId
     */
    private void buildMortgageField(final StringBuilder builder,
            final Integer charge, final int chargeStringId) {
        // Null, zero and negative counts produce no line.
        if (charge != null && charge.intValue() > 0) {
            // For example, a count of 3 passes "3 charges are" into the template, and 1 passes "1
            // charge is".
            final String chargesString = getString(chargeStringId, charge + " "
                    + getChargesPrefix(charge));
            StringBuilderUtilities.appendValueWithLineBreakIfValid(builder,
                    chargesString);
        }
    }

    /**
     * Select appropriate grammar for mortgages based on number.
     *
     * @param charge Number of registered mortgage charges
     * @return "charge is", if there is only one charge, "charges are"
     *         otherwise.
     */
    private String getChargesPrefix(final Integer charge) {
        // Comparing the Integer with 1 unboxes it, so callers must filter out null first, as
        // buildMortgageField does.
        return charge == 1 ? CHARGE_IS : CHARGES_ARE;
    }

    /**
     * Appends the field name and line break, followed by field data in short
     * list form.
     *
     * @param builder
     * @param company
     */
    private void appendSicCodes(final StringBuilder builder,
            final Company company) {
        final List<String> codes = company.getSicCodes();
        StringBuilderUtilities.appendValueWithPreceedingLineBreak(builder,
                getString(R.string.sic_codes));
        StringBuilderUtilities.appendLineBreak(builder);
        // A null or empty list shows the "none" text under the heading.
        if (codes == null || codes.isEmpty()) {
            builder.append(getString(R.string.none));
        } else {
            final Iterator<String> iterator = codes.iterator();
            while (iterator.hasNext()) {
                final String sicLine = iterator.next();
                builder.append(sicLine);
                if (iterator.hasNext()) {
                    StringBuilderUtilities.appendLineBreak(builder);
                }
            }
        }
        StringBuilderUtilities.appendLineBreak(builder);
    }

    private void appendNoCompanyDetailsText(final StringBuilder builder) {
        // The extra break leaves a blank line between the number and the message.
        StringBuilderUtilities.appendLineBreak(builder);
        StringBuilderUtilities.appendValueWithPreceedingLineBreak(builder,
                getString(R.string.no_company_details));
    }

    private boolean detailsUnavailable(final Company company) {
        // Every optional field must be absent for the placeholder message to be used. Null and
        // empty lists count alike here. Country of origin takes part in this test even though no
        // section of format prints it.
        return company.getRegisteredAddress() == null
                &&
                company.getCorporateBodyType() == null
                &&
                company.getStatus() == null
                &&
                company.getCountryOfOrigin() == null
                && company.getIncorporationDate() == null
                && (company.getPreviousNames() == null || company
                        .getPreviousNames().isEmpty())
                && company.getAccounts() == null && company.getReturns() == null
                && company.getMortgageChargeList() == null
                && (company.getSicCodes() == null || company.getSicCodes()
                        .isEmpty());
    }
}
