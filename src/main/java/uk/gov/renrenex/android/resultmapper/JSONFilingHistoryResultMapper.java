/*
 * Maps a JSON filing history response into a FilingHistory of entries plus the distinct filing
 * types found, which the result carries as filter entries. initialiseJSONObjects caches the root,
 * error object and items array in fields that getFilingHistory then reads, and an error object
 * makes the result null. Each item gives a date, a type, a description made readable through
 * ChsApiEnumerationUtility with placeholders filled and leading markdown bold turned into HTML, an
 * optional child document, and a document identifier taken from its document_metadata link.
 */
package uk.gov.renrenex.android.resultmapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.gov.renrenex.android.domain.Constants;
import uk.gov.renrenex.android.domain.FilingHistory;
import uk.gov.renrenex.android.domain.FilingHistoryEntry;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * A mapper for Filing History entailing mapping JSON output to a FilingHistory POJO.
 */
public class JSONFilingHistoryResultMapper extends AbstractJSONResultMapper
    implements FilingHistoryResultMapper {

    private static final String ITEMS_KEY = "items";
    private static final String ERROR_KEY = "error";
    private static final String DATE_KEY = "date";
    private static final String TYPE_KEY = "type";
    private static final String DESCRIPTION_KEY = "description";
    private static final String CHILD_DOCUMENT = "child_document";
    private static final String LINKS_KEY = "links";
    private static final String DOCUMENT_METADATA_KEY = "document_metadata";
    private JSONObject root = null;
    private JSONObject error = null;
    private JSONArray items = null;
	
    // The date format used for child document dates.
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
    
    // Regex for the bolding of some descriptions.
    private static String BOLD_REGEX = "^\\*\\*([^*]+?)\\*\\*";
    /**
     * Wraps the text captured between the leading double asterisks in a b tag; see
     * replaceAsterixWithBold.
     */
    private static String BOLD_HTML = "<b>$1</b>";

    @Override
    public FilingHistory getFilingHistory(String json) throws MappingException {
        initialiseJSONObjects(json);
        FilingHistory filingHistory = null;
        // With an error object nothing is mapped and null is returned, unlike the search mapper,
        // which returns an empty list.
        if (error == null) {
            filingHistory = new FilingHistory();
            // filterEntries starts empty and is filled by getFilingHistoryEntries as a side effect
            // before being stored on the result.
            List<String> filterEntries = new ArrayList<String>();
            filingHistory.setEntries(getFilingHistoryEntries(filterEntries));
            filingHistory.setFilterEntries(filterEntries);
        }
        return filingHistory;
    }

    protected void initialiseJSONObjects(String json) throws MappingException {
        try {
            root = new JSONObject(json);
            error = getError();
            items = getItems();
        } catch (JSONException e) {
            String message = e.getMessage();
            throw new MappingException(message, e);
        }
    }

    private JSONObject getError() {
        return getObject(root, ERROR_KEY);
    }

    private JSONArray getItems() {
        return getArrayFromObject(root, ITEMS_KEY);
    }

    private List<FilingHistoryEntry> getFilingHistoryEntries(List<String> filterEntries) {
        List<FilingHistoryEntry> entries = new ArrayList<FilingHistoryEntry>();

        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject object = getArrayObject(items, i);
                FilingHistoryEntry entry = new FilingHistoryEntry();
                // Top-level dates use Constants.DATE_FORMAT_CHS, while child documents use the
                // dd/MM/yyyy DATE_FORMAT.
                Date date = getDate(object, DATE_KEY, Constants.DATE_FORMAT_CHS);
                String type = getString(object, TYPE_KEY);
                String description = getDescription(object);
                description = replaceAsterixWithBold(description);
                JSONObject linksObject = getObject(object, LINKS_KEY);
                String documentMetadataURI = null;
                if (linksObject != null) {
                    documentMetadataURI = getString(linksObject, DOCUMENT_METADATA_KEY);
                }
                entry.setDate(date);
                entry.setType(type);
                entry.setDescription(description);
                // Keeps each type once, in first-seen order; types A, B, A give filter entries A,
                // B.
                if (!filterEntries.contains(type)) {
                    filterEntries.add(type);
                }

                JSONObject childDocument = getObject(object, CHILD_DOCUMENT);
                if (childDocument != null) {
                    FilingHistoryEntry child = getChildDocument(childDocument);
                    entry.setChildDocument(child);
                }
                entry.setDocumentMetadataURI(documentMetadataURI);
                entry.setDocumentUID(getDocumentUID(documentMetadataURI));
                entries.add(entry);
            }
        }

        return entries;
    }

    private String getDescription(JSONObject history) {
        String description = getString(history, DESCRIPTION_KEY);

        // The raw description value is a key into the FILING_HISTORY_DESCRIPTION table, and the
        // text found there may contain {name} placeholders.
        description = ChsApiEnumerationUtility.getDescription(ChsApiEnumerationUtility.ChsEnumKey.FILING_HISTORY_DESCRIPTION, description);

        JSONObject descriptionValues = getObject(history, "description_values");
        // A description inside description_values replaces the looked-up text entirely.
        if( descriptionValues != null && getString(descriptionValues,"description") != null ) {
        	description = getString(descriptionValues,"description");
        } else if (description != null) {
        	// Try and match any parameters in the description with like-named parameters
        	//   in the description_values parent.
        	Pattern p = Pattern.compile("\\{([^}]+)\\}"); 
        	Matcher m = p.matcher(description);
        	// Each {name} placeholder whose name is a key in description_values is replaced by
        	// that value, and unknown placeholders stay as they are; 'Change of {field}' with
        	// field set to address becomes 'Change of address'.
        	while( m.find() ) {
        		String pKey = m.group();
        		String pName = pKey.substring(1, pKey.length() - 1);
        		String pVal = getString(descriptionValues, pName);
        		if( pVal != null ) {
        			// String.replace swaps every copy of the placeholder at once, so a repeated
        			// placeholder is filled on its first match.
        			description = description.replace(pKey,pVal);
        		}
        	}
        }
        
        return description;
    }
    
    /**
     * Replace the markdown format with that of html
     * @param i_text the text to convert, may be null
     * @return replaced string
     */
    private String replaceAsterixWithBold(String i_text) {
    	String theAnswer = i_text;
    	// Only a bold run at the very start is converted; '**Director** appointed' becomes
    	// '<b>Director</b> appointed', while bold text later in the string is left alone.
    	if( theAnswer != null )
    		theAnswer = theAnswer.replaceFirst(BOLD_REGEX,BOLD_HTML);
    	
    	return theAnswer;
    }

    private FilingHistoryEntry getChildDocument(JSONObject object) {
        FilingHistoryEntry entry = new FilingHistoryEntry();
        // Child documents keep their raw description, without the table lookup or bold conversion
        // applied to top-level entries.
        Date date = getDate(object, DATE_KEY, DATE_FORMAT);
        String type = getString(object, TYPE_KEY);
        String description = getString(object, DESCRIPTION_KEY);
        entry.setDate(date);
        entry.setType(type);
        entry.setDescription(description);
        return entry;
    }

    /**
     * Takes the text after the last slash of the metadata link, so '/document/abc' gives 'abc'; a
     * null link or one with no slash gets a fresh random UUID, so that entry's id differs on every
     * mapping.
     */
    private String getDocumentUID(String documentMetadataURI){
        String UUIDStr;
        if (documentMetadataURI != null) {
            int slashPos = documentMetadataURI.lastIndexOf("/");
            if (slashPos != -1) {
                UUIDStr = documentMetadataURI.substring(slashPos + 1);
            } else {
                UUIDStr = createRandomUUID();
            }
        } else {
            UUIDStr = createRandomUUID();
        }
        return UUIDStr;
    }

    private String createRandomUUID(){
        UUID theUUID = UUID.randomUUID();
        return theUUID.toString();
    }
    
    
}
