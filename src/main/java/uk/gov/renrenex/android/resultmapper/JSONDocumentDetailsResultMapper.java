/*
 * Builds DocumentDetails from a JSON document description by mapping each key of its resources
 * object, a format name, to that format's content_length as an int. A missing resources object or
 * other JSON error becomes a MappingException.
 */
package uk.gov.renrenex.android.resultmapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.gov.renrenex.android.domain.DocumentDetails;
import uk.gov.renrenex.android.exception.MappingException;

public class JSONDocumentDetailsResultMapper
	extends AbstractJSONResultMapper implements DocumentDetailsResultMapper {
	
	@Override
	public DocumentDetails getDocumentDetails( String i_details ) throws MappingException {
		
		Map<String, Integer> theFormatMap = new HashMap<String, Integer>();
		
		try {
			JSONObject theRoot = new JSONObject(i_details);
			JSONObject theResources = theRoot.getJSONObject("resources");
			
			for( Iterator<String> theIt = theResources.keys(); theIt.hasNext(); ) {
				String theType = theIt.next();
				JSONObject theTypeObj = (JSONObject)theResources.get(theType);
				String theSize = getString(theTypeObj, "content_length");
				// A format without content_length is still recorded, with size 0; a size string of
				// "2048" is stored as 2048.
				Integer theSizeVal = 0;
				if( theSize != null )
					theSizeVal = Integer.parseInt(theSize);
				theFormatMap.put(theType, theSizeVal);
			}
		} catch( JSONException je ) {
			throw new MappingException(je.getMessage(), je);
		}
		
		DocumentDetails theDetails = new DocumentDetails();
		theDetails.setFormatAndSize(theFormatMap);
		
		return theDetails;
	}
	
}
