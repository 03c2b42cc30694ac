/*
 * Mutable bean for one practitioner in an insolvency case: name, role, address and the period they
 * acted. It is serialized along with the case that holds it.
 */
package uk.gov.renrenex.android.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A practitioner acting in an insolvency case.
 */
public class InsolvencyPractitioner implements Serializable {

    private static final long serialVersionUID = 1L;


    private String name;

    public String getName() {
        return name;
    }

    public void setName(final String newValue) {
        name = newValue;
    }

    private String role;

    public String getRole() {
        return role;
    }

    public void setRole(final String newValue) {
        role = newValue;
    }

    private Date appointedOnDate;

    public Date getAppointedOnDate() {
        return appointedOnDate;
    }

    public void setAppointedOnDate(final Date newValue) {
        appointedOnDate = newValue;
    }

    /**
     * Stays null when never set; nothing here checks that it falls after appointedOnDate.
     */
    private Date ceasedToActOnDate;

    public Date getCeasedToActOnDate() {
        return ceasedToActOnDate;
    }

    public void setCeasedToActOnDate(final Date newValue) {
        ceasedToActOnDate = newValue;
    }

    /**
     * Reuses the company address type, so the same optional fields describe the practitioner's
     * address.
     */
    private RegisteredAddress address;

    public RegisteredAddress getAddress() {
        return address;
    }

    public void setAddress(final RegisteredAddress newValue) {
        address = newValue;
    }
}
