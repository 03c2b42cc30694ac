package uk.gov.renrenex.android.validator;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import uk.gov.renrenex.android.activity.graph.Configuration;

/**
 * Validator for graph Configurations.
 */
public class ConfigurationValidator {

    /**
     * A HashSet has no defined iteration order. With several validators, either check below may
     * stop at any failing one.
     */
    private static final Set<Validator> validators = new HashSet<>();

    static {
        // Validators registered here are used by both configurationIsValid and
        // getInvalidConfigurationMessage.
        validators.add(new ResultSizeConfigurationValidator());
    }

    /**
     * Validate the passed configuration.
     *
     * @param configuration {@link Configuration}
     * @return true if valid, false if not.
     */
    public static boolean configurationIsValid(final Configuration configuration) {
        boolean isValid = true;
        // Stops at the first failure. An empty set makes every configuration valid.
        for (Validator validator : validators) {
            if (!validator.isValid(configuration)) {
                isValid = false;
                break;
            }
        }

        return isValid;
    }

    /**
     * Get an error message describing why the configuration is invalid.
     *
     * @param configuration {@link Configuration}.
     * @param context {@link Context}
     * @return Error message, or null if the configuration is valid.
     */
    public static String getInvalidConfigurationMessage(Configuration configuration, Context context) {
        String message = null;
        // Uses the same loop as configurationIsValid, so the message is null exactly when that
        // method returns true.
        for (Validator validator : validators) {
            if (!validator.isValid(configuration)) {
                message = validator.getValidationMessage(configuration, context);
                break;
            }
        }
        return message;
    }

    /**
     * Validates {@link Configuration}s.
     */
    public interface Validator {

        /**
         * Checks if the configuration is valid.  i.e. It can be used to make a valid query to the backend.
         *
         * @param configuration {@link Configuration}
         * @return true or false if the configuration is valid or not.
         */
        boolean isValid(Configuration configuration);

        /**
         * Get an error message describing why the configuration is invalid.  Will be null if the configuration is
         * valid.
         *
         * @param configuration {@link Configuration}
         * @param context {@link Context}
         * @return Error message describing why the configuration is invalid, will be null if valid.
         */
        String getValidationMessage(Configuration configuration, Context context);
    }

}
