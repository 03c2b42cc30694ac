/*
 * Describes one company appointment: the person's name parts, birth date, nationality, appointment
 * date and type, a corporate flag, an address and an optional resignation date. It can be handed
 * between Android components as a Parcelable or saved through Java serialization. getFullName and
 * toString join the name parts through StringBuilderUtilities, and toString also adds the
 * appointment type and a resignation marker. writeToParcel and the parcel constructor share one
 * field order that must not diverge.
 */
package uk.gov.renrenex.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

import uk.gov.renrenex.android.utilities.ParcelableUtilities;
import uk.gov.renrenex.android.utilities.StringBuilderUtilities;

/**
 * Encapsulates a company appointment
 * 
 */
public class Appointment implements Parcelable, Serializable {

    private static final long serialVersionUID = -1777516891769575778L;

    /**
     * Joins title, forename and surname.
     */
    private static final String SPACE = " ";

    /**
     * Placed before the RESIGNED marker in toString.
     */
    private static final String SEPARATOR = " - ";

    private static final String RESIGNED = "RESIGNED";

    private String title;
    private String forename;
    private String surname;
    private Date dateOfBirth;
    private String nationality;
    private Date appointed;
    private String appointmentType;
    private Boolean corporate;

    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    /** This object's address representation. */
    private RegisteredAddress address;

    /**
     * Null while the appointment is current; toString appends the resignation marker only when
     * this is set.
     */
    private Date resignationDate;

    public Appointment() {
        // Empty default
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. dateOfBirth and
     * resignationDate go through the ParcelableUtilities pair, whereas appointed is read as a raw
     * millisecond long. The corporate flag is rebuilt from text by Boolean.valueOf, so "true" in
     * any letter case gives true, and every other string, or null, gives false.
     */
    public Appointment(final Parcel in) {
        title = in.readString();
        forename = in.readString();
        surname = in.readString();
        dateOfBirth = ParcelableUtilities.getDateFromParcel(in);
        nationality = in.readString();
        appointed = new Date(in.readLong());
        appointmentType = in.readString();
        corporate = Boolean.valueOf(in.readString());
        address = (RegisteredAddress) in.readSerializable();
        resignationDate = ParcelableUtilities.getDateFromParcel(in);
    }

    /**
     * Builds the display name from title, forename and surname in that order, passing each to the
     * helper with a single-space separator. The appointment type and the resignation marker are
     * left out.
     */
    public String getFullName() {
        StringBuilder full = new StringBuilder();

        StringBuilderUtilities.appendValueWithSeparatorIfValid(full, title, SPACE);
        StringBuilderUtilities.appendValueWithSeparatorIfValid(full, forename, SPACE);
        StringBuilderUtilities.appendValueWithSeparatorIfValid(full, surname, SPACE);

        return full.toString();
    }

    @Override
    public String toString() {
        StringBuilder appointment = new StringBuilder();

        StringBuilderUtilities.appendValueWithSeparatorIfValid(appointment, title, SPACE);
        StringBuilderUtilities.appendValueWithSeparatorIfValid(appointment, forename, SPACE);
        StringBuilderUtilities.appendValueWithSeparatorIfValid(appointment, surname, SPACE);

        // Added through the line-break helper rather than the space separator used for the name
        // parts.
        StringBuilderUtilities.appendValueWithLineBreakIfValid(appointment, appointmentType);

        // Only a resigned appointment gets the RESIGNED marker, joined with " - ".
        if (resignationDate != null) {
            StringBuilderUtilities.appendValueWithSeparatorIfValid(appointment, RESIGNED, SEPARATOR);
        }

        return appointment.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(title);
        out.writeString(forename);
        out.writeString(surname);
        ParcelableUtilities.addDateToParcel(dateOfBirth, out);
        out.writeString(nationality);
        out.writeLong(appointed.getTime());
        out.writeString(appointmentType);
        // Written as the Boolean's text so that the constructor can rebuild it with
        // Boolean.valueOf.
        out.writeString(corporate.toString());
        // writeSerializable takes a Serializable, so RegisteredAddress must implement it for this
        // call to compile.
        out.writeSerializable(address);
        ParcelableUtilities.addDateToParcel(resignationDate, out);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String newValue) {
        title = newValue;
    }

    public String getForename() {
        return forename;
    }

    public void setForename(final String newValue) {
        forename = newValue;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(final String newValue) {
        surname = newValue;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(final Date newValue) {
        dateOfBirth = newValue;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(final String newValue) {
        nationality = newValue;
    }

    public Date getAppointed() {
        return appointed;
    }

    public void setAppointed(final Date newValue) {
        appointed = newValue;
    }

    public String getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(final String newValue) {
        appointmentType = newValue;
    }

    /**
     * Returns the boxed flag, so callers get null if it was never set.
     */
    public Boolean isCorporate() {
        return corporate;
    }

    public void setCorporate(final Boolean newValue) {
        corporate = newValue;
    }

    public RegisteredAddress getAddress() {
        return address;
    }

    public void setAddress(final RegisteredAddress newValue) {
        address = newValue;
    }

    public Date getResignationDate() {
        return resignationDate;
    }

    public void setResignationDate(final Date newValue) {
        resignationDate = newValue;
    }
}
