/*
 * Turns one JSON company profile string into a Company object, or into a slimmer Company holding
 * only the number and the accounts and annual return filing dates. Each public entry point first
 * parses the text into the root field through initialiseJSONObjects, and every getter then reads
 * its section of that shared root, so the getters only see data from the most recent parse. Coded
 * values such as company type, status, jurisdiction, account type and SIC codes become readable
 * text through ChsApiEnumerationUtility, and dates are parsed with the yyyy-MM-dd pattern. An
 * absent address, accounts or confirmation statement section yields null, while absent previous
 * names or SIC codes yield an empty list.
 */
package uk.gov.renrenex.android.resultmapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.gov.renrenex.android.domain.Accounts;
import uk.gov.renrenex.android.domain.Company;
import uk.gov.renrenex.android.domain.ConfirmationStatement;
import uk.gov.renrenex.android.domain.MortgageChargeList;
import uk.gov.renrenex.android.domain.PreviousName;
import uk.gov.renrenex.android.domain.RegisteredAddress;
import uk.gov.renrenex.android.domain.Returns;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * A mapper for Company Information entailing mapping JSON output to a Company POJO.
 */
public class JSONCompanyDetailsResultMapper
    extends AbstractJSONResultMapper implements CompanyDetailsResultMapper {

    /**
     * One formatter, static and so shared by every instance, parses each yyyy-MM-dd date in this
     * class except previous-name dates, which use their own local formatter.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private final static String REGISTERED_ADDRESS_KEY = "registered_office_address";
    private final static String PREMISES_KEY = "premises";
    private final static String ADDRESS_LINE_1_KEY = "address_line_1";
    private final static String ADDRESS_LINE_2_KEY = "address_line_2";
    private final static String LOCALITY_KEY = "locality";
    private final static String POSTCODE_KEY = "postal_code";
    private final static String REGION_KEY = "region";
    private final static String COUNTRY_KEY = "country";
    private final static String COMPANY_NAME_KEY = "company_name";
    private final static String COMPANY_NUMBER_KEY = "company_number";

    private final static String STATUS_KEY = "company_status";
    private final static String COUNTRY_OF_ORIGIN_KEY = "jurisdiction";
    /**
     * The same type key is read at the top level for the company type and inside last_accounts for
     * the account type.
     */
    private final static String CATEGORY_KEY = "type";
    private final static String DISSOLUTION_DATE_KEY = "date_of_cessation";
    private final static String INCORPORATION_DATE_KEY = "date_of_creation";

    /**
     * Day and month keys of the accounting reference date, read by both getARDDate and
     * getAccounts.
     */
    private final static String REF_DAY = "day";
    private final static String REF_MONTH = "month";

    /**
     * Prefix of the readable accounting reference date text built by getARDDate.
     */
    private final static String ARD_Date = "Company ARD ";

    /**
     * These three date keys are shared by the annual_return and confirmation_statement sections,
     * and next_due is also read from accounts.
     */
    private final static String NEXT_DUE_DATE = "next_due";
    private final static String LAST_MADE_UP_DATE = "last_made_up_to";
    private final static String NEXT_MADE_UP_TO = "next_made_up_to";

    private final static String NUMBER_OF_MORTGAGE_CHARGES = "NumMortCharges";
    private final static String NUMBER_OF_MORTGAGES_OUTSTANDING = "NumMortOutstanding";
    private final static String NUMBER_OF_PART_SATISFIED_MORTGAGES = "NumMortPartSatisfied";
    private final static String NUMBER_OF_SATISFIED_MORTGAGES = "NumMortSatisfied";

    private final static String INSOLVENCY_INDICATOR = "has_insolvency_history";
    private final static String CHARGES_INDICATOR = "has_charges";
    private final static String CAN_FILE = "can_file";
    private final static String PREVIOUS_NAMES = "previous_company_names";

    private final static String MORTGAGES_KEY = "Mortgages";
    private final static String RETURNS_KEY = "annual_return";
    private final static String LAST_ACCOUNTS = "last_accounts";
    private final static String ACCOUNTS_KEY = "accounts";
    private final static String ACCOUNTING_REFERENCE_DATE = "accounting_reference_date";
    private final static String MADE_UP_TO = "made_up_to";
    private final static String ACCOUNT_CATEGORY = "type";
    private final static String SIC_CODES = "sic_codes";
    private final static String CONFIRMATION_STATEMENT_KEY = "confirmation_statement";

    /**
     * Parsed profile, replaced on each getCompany or getCompanyWithFilingDatesOnly call and read
     * by every getter; it stays null until one of them has run.
     */
    private JSONObject root = null;

    @Override
    public Company getCompany(String json) throws MappingException {
        // Must come first: every getter below reads root, and invalid JSON stops here as a
        // MappingException before any Company is built.
        initialiseJSONObjects(json);
        Company company = new Company();
        company.setName(getName());
        company.setNumber(getNumber());
        company.setRegisteredAddress(getRegisteredAddress());
        company.setCorporateBodyType(getCompanyType());
        company.setStatus(getStatus());
        company.setCountryOfOrigin(getCountryOfOrigin());
        // Incorporation and dissolution dates both come from top-level keys through the shared
        // yyyy-MM-dd formatter.
        company.setIncorporationDate(getDate(root, INCORPORATION_DATE_KEY, DATE_FORMAT));
        company.setArdDate(getARDDate());
        // LP authorisation is not read from the JSON; it is always set to the empty string.
        company.setLPAuthorisation("");
        company.setDissolutionDate(getDate(root, DISSOLUTION_DATE_KEY, DATE_FORMAT));
        company.setPreviousNames(getAnyPreviousNames());
        company.setAccounts(getAccounts());
        company.setReturns(getReturns());
        company.setSicCodes(getSicCodes());
        company.setInsolvencyIndicator(getBoolean(root, INSOLVENCY_INDICATOR));
        company.setChargesIndicator(getBoolean(root, CHARGES_INDICATOR));
        company.setConfirmationStatement(getConfirmationStatement());

        return company;
    }

    /**
     * Get any previous company names
     *
     * @return List<PreviousName> a List of previous names, which will be empty if there are none
     */
    private List<PreviousName> getAnyPreviousNames() {
        JSONArray previousNamesArray = getArray(root, PREVIOUS_NAMES);
        List<PreviousName> previousNamesList = new ArrayList<>();

        // An absent array leaves the list empty; each element that is present must carry name,
        // effective_from and ceased_on.
        if (previousNamesArray != null) {
            for (int i = 0; i < previousNamesArray.length(); i++) {
                JSONObject previousNamesIndex = getArrayObject(previousNamesArray, i);

                try {
                    // A new formatter per element, with the same pattern as DATE_FORMAT, so
                    // parsing here does not touch the shared static one.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    String name = previousNamesIndex.getString("name");
                    String effectiveDate = previousNamesIndex.getString("effective_from");
                    String ceasedOn = previousNamesIndex.getString("ceased_on");

                    Date effective = formatter.parse(effectiveDate);
                    Date ceased = formatter.parse(ceasedOn);

                    previousNamesList.add(new PreviousName(name, effective, ceased));
                } catch (Exception e){
                    // Any missing key or unparsable date throws away every name already collected,
                    // not just the bad one, and ends the loop; the returned
                    // Collections.emptyList() is immutable. For example, three entries whose
                    // second lacks ceased_on give an empty result.
                    previousNamesList = Collections.emptyList();
                    break;
                }
            }
        }
        return previousNamesList;
    }

    @Override
    public Company getCompanyWithFilingDatesOnly(String json) throws MappingException {
        // Same parse step as getCompany, but only the number, accounts and annual return are set
        // here; no other Company field is touched by this method.
        initialiseJSONObjects(json);
        Company company = new Company();
        company.setNumber(getNumber());
        company.setAccounts(getAccounts());
        company.setReturns(getReturns());
        return company;
    }
    
    /**
     * Replaces root with the parsed text and wraps a JSONException, keeping its message and cause,
     * in a MappingException.
     */
    protected void initialiseJSONObjects(String json) throws MappingException {
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            String message = e.getMessage();
            throw new MappingException(message, e);
        }
    }

    /**
     * The plain getters return the string found under their key in root.
     */
    public String getName() {
        return getString(root, COMPANY_NAME_KEY);
    }

    public String getNumber() {
        return getString(root, COMPANY_NUMBER_KEY);
    }

    /**
     * Returns null when registered_office_address is absent; otherwise each of the seven address
     * parts is read separately from that object and passed to its own setter.
     */
    public RegisteredAddress getRegisteredAddress() {
        JSONObject registeredAddress = getObject(root, REGISTERED_ADDRESS_KEY);
        RegisteredAddress address = null;
        if (registeredAddress != null) {
            address = new RegisteredAddress();
            String premises = getString(registeredAddress, PREMISES_KEY);
            String addressLine1 = getString(registeredAddress, ADDRESS_LINE_1_KEY);
            String addressLine2 = getString(registeredAddress, ADDRESS_LINE_2_KEY);
            String locality = getString(registeredAddress, LOCALITY_KEY);
            String postcode = getString(registeredAddress, POSTCODE_KEY);
            String region = getString(registeredAddress, REGION_KEY);
            String country = getString(registeredAddress, COUNTRY_KEY);
            address.setPremises(premises);
            address.setAddressLine1(addressLine1);
            address.setAddressLine2(addressLine2);
            address.setLocality(locality);
            address.setRegion(region);
            address.setCountry(country);
            address.setPostcode(postcode);
        }
        return address;
    }

    public String getCompanyType() {
        // The raw type code is turned into readable text through the COMPANY_TYPE table; getStatus
        // and getCountryOfOrigin follow the same pattern with their own tables.
        String key = getString(root, CATEGORY_KEY);
		
		return ChsApiEnumerationUtility.getDescription(ChsApiEnumerationUtility.ChsEnumKey.COMPANY_TYPE, key);
    }

    public String getStatus() {
        String key = getString(root, STATUS_KEY);
        return ChsApiEnumerationUtility.getDescription(ChsApiEnumerationUtility.ChsEnumKey.COMPANY_STATUS, key);
    }

    public String getCountryOfOrigin() {
        String key = getString(root, COUNTRY_OF_ORIGIN_KEY);
        return ChsApiEnumerationUtility.getDescription(ChsApiEnumerationUtility.ChsEnumKey.JURISDICTION, key);
    }

    /**
     * Builds 'Company ARD day/month' from accounts.accounting_reference_date, so day 5 and month 4
     * give 'Company ARD 5/4'. It returns the empty string when the accounts section, its reference
     * date or the day is absent.
     */
    public String getARDDate() {
        JSONObject object = getObject(root, ACCOUNTS_KEY);
        String theARD = "";
        if (object != null) {
            JSONObject ard = getObject(object, ACCOUNTING_REFERENCE_DATE);
            if (ard != null) {
                String refDay = getString(ard, REF_DAY);
                String refMonth = getString(ard, REF_MONTH);
                if (refDay != null)
                    theARD = ARD_Date.concat(refDay).concat("/").concat(refMonth);
            }
        }

        return theARD;
    }

    /**
     * Accounts JSON contains the next due date, the last accounts and the accounting reference
     * date. The last accounts supply the account's type and the date it was made up to.
     */
    public Accounts getAccounts() {
        JSONObject object = getObject(root, ACCOUNTS_KEY);
        // Accounts stays null when there is no accounts section; last_accounts and
        // accounting_reference_date are each optional, and when one is absent the Accounts fields
        // it supplies are not set.
        Accounts accounts = null;
        if (object != null) {
            accounts = new Accounts();
            Date nextDueDate = getDate(object, NEXT_DUE_DATE, DATE_FORMAT);
            accounts.setNextDueDate(nextDueDate);

            JSONObject lastAccounts = getObject(object, LAST_ACCOUNTS);
            if (lastAccounts != null) {
                // The account type text comes from the type key of last_accounts through the
                // ACCOUNT_TYPE table.
                String category = getAccountType(lastAccounts);
                Date lastMadeUpDate = getDate(lastAccounts, MADE_UP_TO, DATE_FORMAT);
                accounts.setCategory(category);
                accounts.setLastMadeUpDate(lastMadeUpDate);
            }

            JSONObject ard = getObject(object, ACCOUNTING_REFERENCE_DATE);
            if (ard != null) {
                String refDay = getString(ard, REF_DAY);
                String refMonth = getString(ard, REF_MONTH);

                accounts.setRefDay(refDay);
                accounts.setRefMonth(refMonth);
            }
        }

        return accounts;
    }

    /**
     * Get the confirmation statement details.
     *
     * @return the confirmation statement, or null if there is none
     */
    private ConfirmationStatement getConfirmationStatement(){
        JSONObject object = getObject(root, CONFIRMATION_STATEMENT_KEY);
        ConfirmationStatement statement = null;
        if (object != null) {
            statement = new ConfirmationStatement();
            // The three dates come from next_made_up_to, last_made_up_to and next_due, the same
            // keys getReturns reads in its own section.
            Date madeUpTo = getDate(object, NEXT_MADE_UP_TO, DATE_FORMAT);
            Date lastMadeUpTo = getDate(object, LAST_MADE_UP_DATE, DATE_FORMAT);
            Date nextDue = getDate(object, NEXT_DUE_DATE, DATE_FORMAT);

            statement.setNextMadeUpTo(madeUpTo);
            statement.setLastMadeUpTo(lastMadeUpTo);
            statement.setNextDue(nextDue);
        }
        return statement;
    }

    private String getAccountType(JSONObject json) {
        String key = getString(json, CATEGORY_KEY);
        return ChsApiEnumerationUtility.getDescription(ChsApiEnumerationUtility.ChsEnumKey.ACCOUNT_TYPE, key);
    }

    /**
     * Returns the annual return dates from the JSON object
     *
     * @return the Returns holding the next due, last made up and next made up dates
     */
    public Returns getReturns() {
        JSONObject object = getObject(root, RETURNS_KEY);
        // Unlike the other section getters, this always returns a Returns object; with no
        // annual_return section its dates are simply left unset.
        Returns returns = new Returns();
        if (object != null) {
            Date nextDueDate = getDate(object, NEXT_DUE_DATE, DATE_FORMAT);
            Date lastMadeUpDate = getDate(object, LAST_MADE_UP_DATE, DATE_FORMAT);
            Date nextMadeUpDate = getDate(object, NEXT_MADE_UP_TO, DATE_FORMAT);

            returns.setNextDueDate(nextDueDate);
            returns.setLastMadeUpDate(lastMadeUpDate);
            returns.setNextMadeUpDate(nextMadeUpDate);
        }
        return returns;
    }

    public MortgageChargeList getMortgages() {
        // Returns null without a Mortgages section; otherwise the four counts are read as Integer
        // values from their keys.
        JSONObject object = getObject(root, MORTGAGES_KEY);
        MortgageChargeList mortgageChargeList = null;
        if (object != null) {
            mortgageChargeList = new MortgageChargeList();
            Integer charges = getInteger(object, NUMBER_OF_MORTGAGE_CHARGES);
            Integer outstanding = getInteger(object, NUMBER_OF_MORTGAGES_OUTSTANDING);
            Integer partSatisfied = getInteger(object, NUMBER_OF_PART_SATISFIED_MORTGAGES);
            Integer satisfied = getInteger(object, NUMBER_OF_SATISFIED_MORTGAGES);

            mortgageChargeList.setCharges(charges);
            mortgageChargeList.setOutstanding(outstanding);
            mortgageChargeList.setPartSatisfied(partSatisfied);
            mortgageChargeList.setSatisfied(satisfied);
        }
        return mortgageChargeList;
    }


    /**
     * Gets the sic codes array if one exists and loops through the codes calls
     * ChsApiEnumerationUtility.getDescription() and should a description exist, a new string added
     * to the list
     *
     * @return list of sic codes in the format "code - sic description"
     */
    public List<String> getSicCodes() {

        List<String> list = new ArrayList<>();
        JSONArray sicCodes = getArray(root, SIC_CODES);

        if (sicCodes != null) {
            for (int i = 0; i < sicCodes.length(); i++) {
                String key = getString(sicCodes, i);
                String value = ChsApiEnumerationUtility.getDescription(ChsApiEnumerationUtility.ChsEnumKey.SIC_DESCRIPTION, key);

                // Codes with no description are dropped, so the list can be shorter than the
                // array; key 12345 with description D becomes '12345 - D'.
                if (value != null) {
                    value = key + " - " + value;
                    list.add(value);
                }
            }
        }

        return list;
    }
}
