/*
 * Shows the details of one appointment, which is read from the fragment arguments and held in a
 * single field that every method works from. onCreateView inflates the layout, binds the views and
 * loads that appointment. Each onResume sends analytics and runs updateUI, which fills the fields
 * in turn. For a corporate appointment, the date of birth and nationality rows are hidden.
 * storeStateBundle writes the appointment back under the same key that the arguments use.
 */
package uk.gov.renrenex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.domain.Appointment;
import uk.gov.renrenex.android.domain.RegisteredAddress;
import uk.gov.renrenex.android.utilities.AddressFormatter;
import uk.gov.renrenex.android.utilities.FieldUtilities;
import uk.gov.renrenex.android.utilities.StringBuilderUtilities;

/**
 * shows details of a single appointment
 */

public class AppointmentDetailsFragment extends CHFragment {

    /**
     * Key for the serialized Appointment, both in the fragment arguments and in the bundle built
     * by storeStateBundle.
     */
    public static final String BUNDLE_KEY_APPOINTMENT = "appointment";
    public static final String TAG = "Appointment Details";
    public static final String TAG_URL = "company-details/appointments/appointment-details";
    /**
     * Separator placed between the title, forename and surname when the name is assembled.
     */
    public static final String SPACE = " ";

    /*
     * Variables
     */
    private Appointment appointment;

    /*
     * UI elements
     */
    private TextView appointedField;
    private TextView appointmentTypeField;
    private TextView resignedField;
    private TextView nameField;
    private TextView addressField;
    private TextView dateOfBirthField;
    private TextView dateOfBirthFieldLabel;
    private TextView nationalityField;
    private TextView nationalityFieldLabel;
    private LinearLayout resignedLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.appointment_details_fragment, container, false);
        bindLayoutComponents(rootView);
        // This must run before onResume calls updateUI, because every update method dereferences
        // the appointment field without a null check.
        extractParametersFromArguments();
        return rootView;
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected String getFragmentTagUrl() {
        return TAG_URL;
    }

    @Override
    public void onResume() {
        super.onResume();
        sendAnalytics(TAG, TAG_URL);
        // The fields are refilled on each resume, not just once, using views that were bound in
        // onCreateView.
        updateUI();
    }

    private void bindLayoutComponents(View rootView) {
        nameField = (TextView) rootView.findViewById(R.id.name);
        dateOfBirthFieldLabel = (TextView) rootView.findViewById(R.id.date_of_birth_label);
        dateOfBirthField = (TextView) rootView.findViewById(R.id.date_of_birth);
        nationalityField = (TextView) rootView.findViewById(R.id.nationality);
        nationalityFieldLabel = (TextView) rootView.findViewById(R.id.nationality_label);
        appointedField = (TextView) rootView.findViewById(R.id.appointed);
        resignedField = (TextView) rootView.findViewById(R.id.resigned);
        resignedLayout = (LinearLayout) rootView.findViewById(R.id.resigned_layout);
        appointmentTypeField = (TextView) rootView.findViewById(R.id.appointment_type);
        addressField = (TextView) rootView.findViewById(R.id.address);
    }

    private void extractParametersFromArguments() {
        // If the arguments hold nothing under the key, getSerializable returns null, and the
        // exception below stops view creation.
        Appointment appointment = (Appointment) getArguments().getSerializable(BUNDLE_KEY_APPOINTMENT);
        if (null == appointment) {
            throw new IllegalArgumentException("Appointment cannot be null");
        }
        this.appointment = appointment;
    }

    private void updateUI() {
        // Visibility runs first but only ever hides views, so when the flag is null or false the
        // rows keep whatever visibility the layout gives them.
        updateFieldVisibility();
        updateNameField();
        updateDateOfBirthField();
        updateNationalityField();
        updateAppointedField();
        updateResignedField();
        updateAppointmentTypeField();
        updateAddressField();
    }

    private void updateFieldVisibility() {
        // isCorporate returns a boxed Boolean that may be null, so it is checked before unboxing
        // to avoid a NullPointerException.
        Boolean isCorporate = appointment.isCorporate();
        if (null != isCorporate) {
            if (isCorporate) {
                dateOfBirthFieldLabel.setVisibility(View.GONE);
                dateOfBirthField.setVisibility(View.GONE);
                nationalityField.setVisibility(View.GONE);
                nationalityFieldLabel.setVisibility(View.GONE);
            }
        }
    }

    private void updateNameField() {
        // assemble the name in the format [title] [first name] [last name]
        StringBuilder builder = new StringBuilder();
        String title = appointment.getTitle();
        // The parts are passed through the same helper in the order title, forename, surname, each
        // with SPACE as the separator.
        StringBuilderUtilities.appendValueWithSeparatorIfValid(builder, title, SPACE);
        String forename = appointment.getForename();
        StringBuilderUtilities.appendValueWithSeparatorIfValid(builder, forename, SPACE);
        String surname = appointment.getSurname();
        StringBuilderUtilities.appendValueWithSeparatorIfValid(builder, surname, SPACE);
        String completeName = builder.toString();
        nameField.setText(completeName);
    }

    public void updateDateOfBirthField() {
        // This is the same null-safe test as in updateFieldVisibility: a null or false flag fills
        // the date, and a corporate appointment leaves the hidden field untouched.
        if ((null == appointment.isCorporate()) || !appointment.isCorporate()) {
            Date dateOfBirth = appointment.getDateOfBirth();
            // The date fields pass true as the last argument, while the string fields for
            // nationality, type and address use the overload without it.
            FieldUtilities.setOrSubstituteValue(dateOfBirthField, dateOfBirth, getString(R.string.unknown), true);
        }
    }

    public void updateNationalityField() {
        String nationality = appointment.getNationality();
        FieldUtilities.setOrSubstituteValue(nationalityField, nationality, getString(R.string.unknown));
    }

    public void updateAppointedField() {
        Date appointed = appointment.getAppointed();
        FieldUtilities.setOrSubstituteValue(appointedField, appointed, getString(R.string.unknown), true);
    }

    public void updateResignedField() {
        Date resigned = appointment.getResignationDate();
        // With no resignation date the whole row is hidden, so the unknown substitute below is
        // never shown for this field.
        if (null == resigned) {
            resignedLayout.setVisibility(View.GONE);
        } else {
            resignedLayout.setVisibility(View.VISIBLE);
            FieldUtilities.setOrSubstituteValue(resignedField, resigned, getString(R.string.unknown), true);
        }
    }

    public void updateAppointmentTypeField() {
        String appointmentType = appointment.getAppointmentType();
        FieldUtilities.setOrSubstituteValue(appointmentTypeField, appointmentType, getString(R.string.unknown));
    }

    public void updateAddressField() {
        RegisteredAddress address = appointment.getAddress();
        // The address is formatted to a single string first, and the unknown text is substituted
        // for that string.
        String formattedAddress = AddressFormatter.formatAsString(address);
        FieldUtilities.setOrSubstituteValue(addressField, formattedAddress, getString(R.string.unknown));
    }

    protected Bundle storeStateBundle() {
        // store all necessary state information
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_APPOINTMENT, appointment);
        return bundle;
    }

}
