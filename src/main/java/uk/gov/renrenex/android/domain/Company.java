/*
 * Mutable bean for one company's profile, filled through its setters and read back through its
 * getters. No field is checked or given a default, so any of them may be null until it is set. The
 * class is Serializable, and serializing it writes every nested object too, so PreviousName,
 * RegisteredAddress, Accounts, Returns, ConfirmationStatement and MortgageChargeList must all be
 * serializable.
 */
package uk.gov.renrenex.android.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Domain object representing a company's profile.
 */
public class Company implements Serializable {

    /**
     * Keeping this value fixed lets serialized copies load after compatible field changes; it
     * should change only when a change breaks that compatibility.
     */
    private static final long serialVersionUID = 1L;


    private String name;

    public String getName() {
        return name;
    }

    public void setName(final String newValue) {
        name = newValue;
    }

    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(final String newValue) {
        number = newValue;
    }

    private RegisteredAddress registeredAddress;

    public RegisteredAddress getRegisteredAddress() {
        return registeredAddress;
    }

    public void setRegisteredAddress(final RegisteredAddress newValue) {
        registeredAddress = newValue;
    }

    private String corporateBodyType;

    public String getCorporateBodyType() {
        return corporateBodyType;
    }

    public void setCorporateBodyType(final String newValue) {
        corporateBodyType = newValue;
    }

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(final String newValue) {
        status = newValue;
    }

    private String countryOfOrigin;

    public String getCountryOfOrigin() {
        return countryOfOrigin;
    }

    public void setCountryOfOrigin(final String newValue) {
        countryOfOrigin = newValue;
    }

    private Date incorporationDate;

    public Date getIncorporationDate() {
        return incorporationDate;
    }

    public void setIncorporationDate(final Date newValue) {
        incorporationDate = newValue;
    }

    /**
     * Stays null when never set; nothing here ties it to status.
     */
    private Date dissolutionDate;

    public Date getDissolutionDate() {
        return dissolutionDate;
    }

    public void setDissolutionDate(final Date newValue) {
        dissolutionDate = newValue;
    }

    /**
     * Unlike the incorporation and dissolution dates, this value is kept as text exactly as given,
     * so no date parsing or formatting happens here.
     */
    private String ardDate;

    public String getArdDate() {
        return ardDate;
    }

    public void setArdDate(final String newValue) {
        ardDate = newValue;
    }

    private String lpAuthorisation;

    public String getLPAuthorisation() {
        return lpAuthorisation;
    }

    public void setLPAuthorisation(final String newValue) {
        lpAuthorisation = newValue;
    }

    /**
     * The setter stores, and the getter returns, the list itself rather than a copy, so changes
     * made through either reference show up in the company; sicCodes works the same way.
     */
    private List<PreviousName> previousNames;

    public List<PreviousName> getPreviousNames() {
        return previousNames;
    }

    public void setPreviousNames(final List<PreviousName> newValue) {
        previousNames = newValue;
    }

    private Accounts accounts;

    public Accounts getAccounts() {
        return accounts;
    }

    public void setAccounts(final Accounts newValue) {
        accounts = newValue;
    }

    private Returns returns;

    public Returns getReturns() {
        return returns;
    }

    public void setReturns(final Returns newValue) {
        returns = newValue;
    }

    private ConfirmationStatement confirmationStatement;

    public ConfirmationStatement getConfirmationStatement() {
        return confirmationStatement;
    }

    public void setConfirmationStatement(final ConfirmationStatement newValue) {
        confirmationStatement = newValue;
    }

    private List<String> sicCodes;

    public List<String> getSicCodes() {
        return sicCodes;
    }

    public void setSicCodes(final List<String> newValue) {
        sicCodes = newValue;
    }

    /**
     * Boxed, so it has three states: true, false, and null when never set. Unboxing it into a
     * plain boolean throws on null, so test it against Boolean.TRUE instead.
     */
    private Boolean insolvencyIndicator;

    public Boolean getInsolvencyIndicator() {
        return insolvencyIndicator;
    }

    public void setInsolvencyIndicator(final Boolean newValue) {
        insolvencyIndicator = newValue;
    }

    /**
     * Follows the same three-state rule as insolvencyIndicator, so compare it with Boolean.TRUE
     * rather than unboxing it.
     */
    private Boolean chargesIndicator;

    public Boolean getChargesIndicator() {
        return chargesIndicator;
    }

    public void setChargesIndicator(final Boolean newValue) {
        chargesIndicator = newValue;
    }

    /**
     * Held alongside chargesIndicator, but nothing here derives it from that flag or checks it
     * against it.
     */
    private MortgageChargeList mortgageChargeList;

    public MortgageChargeList getMortgageChargeList() {
        return mortgageChargeList;
    }

    public void setMortgageChargeList(final MortgageChargeList newValue) {
        mortgageChargeList = newValue;
    }
}
