/*
 * Mutable bean for a postal address, split into premises, two street lines, locality, region,
 * country and postcode. Every part is optional and stays null until set. It is Serializable, so it
 * can travel inside Company, InsolvencyPractitioner and DisplayCompanyMapCommand.
 */
package uk.gov.renrenex.android.domain;

import java.io.Serializable;

/**
 * Domain object representing a company's registered office or an officer's address.
 */
public class RegisteredAddress implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * Kept apart from the street lines; whoever formats the address decides how to join the parts
     * and how to skip null ones.
     */
    private String premises;

    public String getPremises() {
        return premises;
    }

    public void setPremises(final String newValue) {
        premises = newValue;
    }

    private String addressLine1;

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(final String newValue) {
        addressLine1 = newValue;
    }

    private String addressLine2;

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(final String newValue) {
        addressLine2 = newValue;
    }

    private String locality;

    public String getLocality() {
        return locality;
    }

    public void setLocality(final String newValue) {
        locality = newValue;
    }

    private String region;

    public String getRegion() {
        return region;
    }

    public void setRegion(final String newValue) {
        region = newValue;
    }

    private String country;

    public String getCountry() {
        return country;
    }

    public void setCountry(final String newValue) {
        country = newValue;
    }

    /**
     * Stored as given, with no format check and no normalising of spacing or case.
     */
    private String postcode;

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(final String newValue) {
        postcode = newValue;
    }
}
