package uk.gov.renrenex.android.resultmapper;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.gov.renrenex.android.domain.SuppressedDate;

/**
 * Abstract class that defines various utility methods for interrogating JSON
 * objects. Accepts either a JSONObject, or the name of a field within a JSON
 * object. No exceptions are thrown if the fields doesn't exist - rather, null
 * is returned.
 * 
 * 
 */
public abstract class AbstractJSONResultMapper {
    
    /**
     * JSON null read as a string comes back as the text "null". The comparison is
     * case-insensitive, so a real value "NULL" is also turned into null.
     */
    final String nullString = "null";
    
    /**
     * Extracts a JSONObject from root given key.
     * 
     * @param root
     * @param key
     * @return JSONObject
     */
    protected JSONObject getObject(final JSONObject root, final String key) {
        JSONObject returnObject = null;
        
        try {
            // A missing key or a value of the wrong type gives null rather than an exception, as
            // in all the getters below.
            returnObject = root.getJSONObject(key);
        } catch (JSONException e) {
        }
        return returnObject;
    }
    
    /**
     * Extracts a JSONArray from root given key.
     * 
     * @param root
     * @param key
     * @return JSONArray
     */
    protected JSONArray getArray(final JSONObject root, final String key) {
        JSONArray returnArray = null;
        
        try {
            returnArray = root.getJSONArray(key);
        } catch (JSONException e) {
        }
        
        return returnArray;
    }
    
    /**
     * Extracts a JSONObject from an array given an index.
     * 
     * @param root
     * @param index
     * @return JSONObject
     */
    protected JSONObject getArrayObject(final JSONArray root, final int index) {
        JSONObject returnObject = null;
        
        try {
            returnObject = root.getJSONObject(index);
        } catch (JSONException e) {
        }
        return returnObject;
    }
    
    /**
     * Extracts a JSONArray from root given a key.
     * 
     * @param root
     * @param key
     * @return JSONArray
     */
    protected JSONArray getArrayFromObject(final JSONObject root,
            final String key) {
        JSONArray returnArray = null;
        
        try {
            returnArray = root.getJSONArray(key);
        } catch (JSONException e) {
        }
        
        return returnArray;
    }
    
    /**
     * Extracts a Boolean from the root object given key.
     * 
     * @param root
     * @param key
     * @return Boolean
     */
    protected Boolean getBoolean(final JSONObject root, final String key) {
        Boolean returnBoolean = null;
        
        try {
            returnBoolean = root.getBoolean(key);
        } catch (JSONException e) {
        }
        
        return returnBoolean;
    }
    
    /**
     * Extracts a String from root given key.
     * 
     * @param root
     * @param key
     * @return String
     */
    protected String getString(final JSONObject root, final String key) {
        String value = null;
        
        try {
            value = root.getString(key);
            if ((value != null) && (value.equalsIgnoreCase(nullString))) {
                value = null;
            }
        } catch (JSONException e) {
        }
        
        return value;
    }
    
    /**
     * Extracts a String from an array given an index.
     * 
     * @param root
     * @param index
     * @return String
     */
    protected String getString(final JSONArray root, final int index) {
        String value = null;
        
        try {
            value = root.getString(index);
            // Applies the same "null" text rule to array elements; an index out of range gives
            // null.
            if (value.equalsIgnoreCase(nullString)) {
                value = null;
            }
        } catch (JSONException e) {
        }
        
        return value;
    }
    
    /**
     * Extracts a date from root given a key and a date format.
     * 
     * @param root
     * @param key
     * @param format
     * @return Date
     */
    protected Date getDate(final JSONObject root, final String key,
            final DateFormat format) {
        Date returnDate = null;
        String dateString = getString(root, key);
        
        if (dateString != null) {
            try {
                // A parse failure gives null, the same as a missing field. DateFormat.parse
                // accepts text with trailing characters after a valid date.
                returnDate = format.parse(dateString);
            } catch (ParseException e) {
            }
        }
        
        return returnDate;
    }
    
    /**
     * Extracts a date given a root JSON object and key.
     * 
     * @param root
     * @param key
     * @return Date
     */
    protected Date getExtendedDate(final JSONObject root, final String key) {
        Date extendedDate = null;
        
        final JSONObject extendedDateObject = getObject(root, key);
        
        if (extendedDateObject != null) {
            final String day = getString(extendedDateObject, "day");
            final Integer month = getInteger(extendedDateObject, "month");
            final Integer year = getInteger(extendedDateObject, "year");
            
            // With no day but a month, a SuppressedDate for the first of that month is built. The
            // JSON month is 1-based while GregorianCalendar is 0-based, so month 3 becomes index
            // 2, which is March. Without a month and a year, or with a day that is not a number,
            // the date stays null.
            if (TextUtils.isEmpty(day) && (month != null) && (year != null)) {
                extendedDate = new SuppressedDate(new GregorianCalendar(
                        year.intValue(), month.intValue() - 1, 1)
                        .getTimeInMillis());
            } else if ((month != null) && (year != null) && TextUtils.isDigitsOnly(day)) {
                // For example, day "5" with month 12 gives 5 December.
                extendedDate = (new GregorianCalendar(year.intValue(), month
                        .intValue() - 1, new Integer(day).intValue()))
                        .getTime();
            }
            
        }
        return extendedDate;
    }
    
    /**
     * Extracts an Integer from root given key.
     * 
     * @param root
     * @param key
     * @return Integer
     */
    protected Integer getInteger(final JSONObject root, final String key) {
        Integer num = null;
        
        try {
            num = root.getInt(key);
        } catch (JSONException e) {
        }
        
        return num;
    }
    
    /**
     * Extracts an Long from root given key.
     * 
     * @param root
     * @param key
     * @return Long
     */
    protected Long getLong(final JSONObject root, final String key) {
        Long num = null;
        
        try {
            num = root.getLong(key);
        } catch (JSONException e) {
        }
        
        return num;
    }
}
