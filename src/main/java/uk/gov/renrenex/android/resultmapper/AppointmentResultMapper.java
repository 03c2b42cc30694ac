package uk.gov.renrenex.android.resultmapper;

import java.util.List;

import uk.gov.renrenex.android.domain.Appointment;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * Result mapper interface defining a result set mapper for producing domain
 * objects for an appointment search.
 * 
 * 
 */
public interface AppointmentResultMapper {
    
    /**
     * Converts JSON into a list of appointment domain objects
     * 
     * @param json
     * @return List of appointment objects
     */
    List<Appointment> getAppointments(final String json) throws MappingException;
    
}
