package uk.gov.renrenex.android.listener;

import android.content.Context;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import uk.gov.renrenex.android.fragment.dialog.DatePickerFragment;
import uk.gov.renrenex.android.validator.DateValidator;

/**
 * Abstract date set listener providing ability to add multiple validators.
 * 
 * 
 */
public abstract class AbstractDateSetListener implements
        DatePickerFragment.OnDateSetListener {
    
    /**
     * The serial version UID created to prevent deserialization problems if the
     * class definition changes.
     */
    private static final long serialVersionUID = 5559754280943129548L;
    
    /**
     * Set of validators attached to the date set listener.
     */
    protected Set<DateValidator> validators = new HashSet<DateValidator>();
    
    /**
     * Adds a validator rule to the list held by the listener.
     * 
     * @param validator
     *            The validator to add.
     */
    public void addValidator(final DateValidator validator) {
        
        // Adding a validator equal to one already held has no effect.
        validators.add(validator);
        
    }
    
    /**
     * Checks the supplied date is valid by checking the date against the rules
     * defined within the validator classes. Stops at first failure and returns
     * false.
     * 
     * @param date
     *            The date to check.
     * @return True if the date is valid against the validators, otherwise
     *         false.
     */
    protected boolean isValid(final Date date) {
        
        // The validators are held in a HashSet, so the order is unspecified: when several fail,
        // which one stops the loop is not fixed. An empty set accepts every date.
        for (DateValidator validator : validators) {
            
            if (!validator.isValid(date)) {
                return false;
            }
            
        }
        
        return true;
        
    }
    
    /**
     * Gets the validation message defined within the first validator that is
     * invalid.
     * 
     * @param date
     *            The date to validate.
     * @return The validation message for the first invalid validator.
     */
    protected String getValidationMessage(final Date date, final Context context) {
        
        // This repeats the isValid walk to find a failing validator. It returns null when all
        // validators pass.
        for (DateValidator validator : validators) {
            
            if (!validator.isValid(date)) {
                return validator.getValidationMessage(date, context);
            }
            
        }
        
        return null;
        
    }
    
}
