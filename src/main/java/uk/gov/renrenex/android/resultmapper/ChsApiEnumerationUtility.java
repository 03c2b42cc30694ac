package uk.gov.renrenex.android.resultmapper;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Creates and stores the enumerations for converting from the CHS API values to
 * the user presented values. The enumerations are stored in Properties.
 * 
 */
public class ChsApiEnumerationUtility {
    
    /**
     * Map enumerations against the enum key.
     */
    private static Map enumerations = new HashMap();
    
    /**
     * Used to name the property file and identify the enumeration.
     */
    public enum ChsEnumKey {
        /**
         * Each constant names an asset file that initialise loads. A constant whose file cannot be
         * opened is logged, and getDescription then returns values for that key unchanged.
         */
        COMPANY_TYPE("chs_company_type.properties"), SIC_DESCRIPTION(
                "chs_sic_descriptions.properties"), FILING_HISTORY_DESCRIPTION(
                "chs_filing_history_descriptions.properties"), OFFICER_ROLE(
                "chs_officer_role.properties"), COMPANY_STATUS(
                "chs_company_status.properties"), ACCOUNT_TYPE(
                "chs_account_type.properties"), JURISDICTION(
                "jurisdiction.properties"), INSOLVENCY_CASE(
                "chs_insolvency_case_type.properties"), INSOLVENCY_CASE_DATE(
                "chs_insolvency_case_date_type.properties"), MORTGAGE_ALTERATIONS(
                "chs_mortgage_alterations.properties"), MORTGAGE_ASSETS_CEASED_RELEASED(
                "chs_mortgage_assets_ceased_released.properties"), MORTGAGE_CLASSIFICATION(
                "chs_mortgage_classification.properties"), MORTGAGE_FILING_TYPE(
                "chs_mortgage_filing_type.properties"),
        
        MORTGAGE_PARTICULAR_DESCRIPTION(
                "chs_mortgage_particular_description.properties"),
        
        MORTGAGE_PARTICULAR_FLAGS("chs_mortgage_particular_flags.properties"),

        MORTGAGE_SECURED_DETAILS("chs_mortgage_secured_details.properties"),
        
        MORTGAGE_STATUS("chs_mortgage_status.properties");
        
        // The name of the property file holding the data.
        private String filename;
        
        /**
         * Private constructor.
         * 
         * @param filename
         *            The filename of the enum value.
         */
        private ChsEnumKey(String filename) {
            this.filename = filename;
        }
        
        /**
         * Returns the filename of the property.
         * 
         * @return The filename associated with the enum.
         */
        public String getFileName() {
            return filename;
        }
        
    }
    
    /**
     * Initialize enumerations.
     * 
     * @param context
     *            The context used to open the property files from the assets.
     */
    public static void initialise(Context context) {
        InputStream is = null;
        // Every key is loaded on each call. A repeat call replaces the stored Properties for each
        // file that opens.
        for (ChsEnumKey chsEnum : ChsEnumKey.values()) {
            
            try {
                is = context.getResources().getAssets()
                        .open(chsEnum.getFileName());
                
                if (is != null) {
                    
                    Properties properties = new Properties();
                    properties.load(is);
                    // Properties.load(InputStream) reads the file as ISO 8859-1, so other
                    // characters must be written as unicode escapes.
                    enumerations.put(chsEnum, properties);
                }
                
            } catch (IOException e) {
                // A missing file only skips its own key; the remaining files still load.
                Log.e("RenreNex", "property files missing");
            } finally {
                // The stream is closed after every file, including on failure, before the variable
                // is reused for the next key.
                try {
                    if (is != null) {
                        is.close();
                    }
                    
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Returns the description associated with the supplied enum key and value.
     * e.g. getDescription(ChsEnumKey.COMPANY_TYPE, "ltd") returns the
     * description held for "ltd" in chs_company_type.properties.
     * 
     * @param key
     * @param value
     * @return
     */
    public static String getDescription(final ChsEnumKey key,
            final String value) {
        String desc = null;
        
        if (value == null) {
            // No value passed into the utility so return null
            desc = null;
        } else {
            
            // look for value in properties object
            Properties props = (Properties) enumerations.get(key);
            
            if (props != null) {
                // When the file is loaded but has no entry for this value, the result is null
                // rather than the original value.
                desc = (String) props.get(value);

            } else {
                // no properties found return original value
                desc = value;
            }
                
        }
        return desc;
    }
}
