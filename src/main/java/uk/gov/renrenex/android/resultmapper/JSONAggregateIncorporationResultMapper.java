/*
 * Turns a JSON response of incorporation counts into a list of AggregateData ranges, with the
 * parsing strategy fixed at construction by the requested aggregate. getIncorporationData hands
 * each call to that mode. The mode parses the text into the shared root and primaryTopic fields,
 * plus the summary array when an aggregate is set, before reading any values. The modes are inner
 * classes writing the outer instance's fields, so each call replaces the state of the previous
 * one. Entries with a null start, end or count are silently omitted.
 */
package uk.gov.renrenex.android.resultmapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.gov.renrenex.android.activity.graph.Configuration;
import uk.gov.renrenex.android.domain.AggregateData;
import uk.gov.renrenex.android.domain.Constants;
import uk.gov.renrenex.android.exception.MappingException;
import uk.gov.renrenex.android.utilities.DateUtilities;

/**
 * An implementation of the AggregateIncorporationResultMapper that makes
 * use of the JSON format. 
 */
public class JSONAggregateIncorporationResultMapper extends AbstractJSONResultMapper implements AggregateIncorporationResultMapper {
	
	/*	These classes implement the strategy pattern to return incorporation data under different
	 * 	aggregations. When an aggregate is specified the data is read from the Summary array of
	 * 	the primaryTopic object. When no aggregate is specified the data is read from the
	 * 	primaryTopic object itself.
	 */
	private interface Mode {
		/**
		 * Each implementation does its own parsing of the text and returns a new list, empty when
		 * nothing usable is found.
		 */
		public List<AggregateData> getIncorporationData(String jsonData) throws MappingException;
	}
	
	private abstract class AbstractMode implements Mode {
		/**
		 * Populates the outer root and primaryTopic fields. A JSONException from parsing is
		 * rethrown as MappingException with the same message and the original as cause.
		 */
		protected void initialiseJSONObjects(String jsonData) throws MappingException {
			try {
				root = new JSONObject(jsonData);
				primaryTopic = getPrimaryTopic();
			} catch (JSONException jsonException) {
				String errorMessage = jsonException.getMessage();
				throw new MappingException(errorMessage, jsonException);
			}
		}
	}
		
	/**
	 * Chosen when the aggregate is null. It reads one total straight from primaryTopic, giving a
	 * list of zero or one entries.
	 */
	private class NonUnitMode extends AbstractMode {
		
		@Override
		public List<AggregateData> getIncorporationData(String jsonData) throws MappingException {
			initialiseJSONObjects(jsonData);
		
			List<AggregateData> incorporationData = new ArrayList<>();
	
			// Both dates use the numerical format; the start goes through getStartOfDay and the
			// end through getEndOfDay.
			Date rangeStart = DateUtilities.getStartOfDay(getDate(primaryTopic, START_DATE_KEY, Constants.DATE_FORMAT_NUMERICAL));
			Date rangeEnd = DateUtilities.getEndOfDay(getDate(primaryTopic, END_DATE_KEY, Constants.DATE_FORMAT_NUMERICAL));
			Long number = getLong(primaryTopic, INCORPORATIONS_KEY);
			
			// A missing value anywhere yields an empty list rather than an entry with gaps.
			if ((rangeStart != null) && (rangeEnd != null) && (number != null)) {
				AggregateData aggregateData = new AggregateData(rangeStart, rangeEnd, number);
				incorporationData.add(aggregateData);
			}
			
			return incorporationData;
		}

	}
	
	/**
	 * Chosen for DAY. Each Summary element has just one Date, which forms both the start and the
	 * end of its range.
	 */
	private class DayMode extends AbstractMode {
		
		@Override
		public List<AggregateData> getIncorporationData(String jsonData) throws MappingException {
			initialiseJSONObjects(jsonData);
			
			List<AggregateData> predictedData = new ArrayList<>();

			// The output keeps Summary order, and elements with any null value are dropped. For
			// example, four elements where one lacks a Date give three entries.
			for (int i = 0; i < summary.length(); i++) {
				JSONObject summaryElement = getArrayObject(summary, i);
				// Reading DATE_KEY twice is intended: the two ends differ only in getStartOfDay
				// versus getEndOfDay.
				Date rangeStart = DateUtilities.getStartOfDay(getDate(summaryElement, DATE_KEY, Constants.DATE_FORMAT_NUMERICAL));
				Date rangeEnd = DateUtilities.getEndOfDay(getDate(summaryElement, DATE_KEY, Constants.DATE_FORMAT_NUMERICAL));
				Long number = getLong(summaryElement, INCORPORATIONS_KEY);
			
				if ((rangeStart != null) && (rangeEnd != null) && (number != null)) {
					AggregateData aggregateData = new AggregateData(rangeStart, rangeEnd, number);
					predictedData.add(aggregateData);
				}
			}
			
			return predictedData;
		}
		
		/**
		 * Adds the Summary array on top of the base parsing. The order matters, because getSummary
		 * reads the primaryTopic that super has just assigned.
		 */
		@Override
		protected void initialiseJSONObjects(String jsonData) throws MappingException {
			super.initialiseJSONObjects(jsonData);
			summary = getSummary();
		}

	}
	
	/**
	 * Chosen for WEEK and MONTH alike, since each Summary element states its own StartDate and
	 * EndDate.
	 */
	private class WeekMonthMode extends AbstractMode {
		
		@Override
		public List<AggregateData> getIncorporationData(String jsonData) throws MappingException {
			initialiseJSONObjects(jsonData);
			
			List<AggregateData> predictedData = new ArrayList<>();

			for (int i = 0; i < summary.length(); i++) {
				JSONObject summaryElement = getArrayObject(summary, i);
				Date rangeStart = DateUtilities.getStartOfDay(getDate(summaryElement, START_DATE_KEY, Constants.DATE_FORMAT_NUMERICAL));
				Date rangeEnd = DateUtilities.getEndOfDay(getDate(summaryElement, END_DATE_KEY, Constants.DATE_FORMAT_NUMERICAL));
				Long number = getLong(summaryElement, INCORPORATIONS_KEY);
				
				if ((rangeStart != null) && (rangeEnd != null) && (number != null)) {
					AggregateData aggregateData = new AggregateData(rangeStart, rangeEnd, number);
					predictedData.add(aggregateData);
				}
			}
			
			return predictedData;
		}
		
		@Override
		protected void initialiseJSONObjects(String jsonData) throws MappingException {
			super.initialiseJSONObjects(jsonData);
			summary = getSummary();
		}

	}

	
	/**
	 * StartDate, EndDate and Incorporations are looked up on primaryTopic in the unaggregated mode
	 * and on Summary elements otherwise.
	 */
	private static final String PRIMARY_TOPIC_KEY = "primaryTopic";
	private static final String INCORPORATIONS_KEY = "Incorporations";
	private static final String START_DATE_KEY = "StartDate";
	private static final String END_DATE_KEY = "EndDate";
	private static final String SUMMARY_KEY = "Summary";	
	private static final String DATE_KEY = "Date";
	
	/**
	 * Set once by setMode from the constructor and never reassigned.
	 */
	private Mode mode;
	/**
	 * Overwritten on every parse, so these reflect only the latest call.
	 */
	private JSONObject root = null;
	private JSONObject primaryTopic = null;
	/**
	 * Left untouched by NonUnitMode; only the aggregated modes assign it.
	 */
	private JSONArray summary = null;
	
	/**
	 * Constructor to set the strategy pattern 'mode' based on 
	 * the given aggregation.
	 * @param aggregate the aggregation, or null for no aggregation
	 */
	public JSONAggregateIncorporationResultMapper(Configuration.Aggregate aggregate) {
		super();
		setMode(aggregate);
	}
	
	// Set the appropriate strategy pattern mode
	private void setMode(Configuration.Aggregate aggregate) {
		
		// A null aggregate selects the unaggregated mode, DAY selects the single-date mode, and
		// WEEK or MONTH select the start/end mode. Any other value fails construction with
		// IllegalArgumentException.
		if (aggregate == null) {
			 mode = new NonUnitMode();
		} else if (Configuration.Aggregate.DAY == aggregate) {
			mode = new DayMode();
		} else if ((Configuration.Aggregate.WEEK == aggregate) || (Configuration.Aggregate.MONTH == aggregate)) {
			mode = new WeekMonthMode();
		} else {
			throw new IllegalArgumentException("Unknown aggregate: " + aggregate);
		}
		
	}

	/**
	 * @see uk.gov.renrenex.android.resultmapper.AggregateIncorporationResultMapper#getIncorporationData(java.lang.String)
	 */
	@Override
	public List<AggregateData> getIncorporationData(String jsonData) throws MappingException {
		return mode.getIncorporationData(jsonData);
	}
	
	/**
	 * Valid only once initialiseJSONObjects has assigned root.
	 */
	private JSONObject getPrimaryTopic() {
		return getObject(root, PRIMARY_TOPIC_KEY);
	}
	
	/**
	 * Relies on primaryTopic having been set immediately before by initialiseJSONObjects.
	 */
	private JSONArray getSummary() {
		return getArrayFromObject(primaryTopic, SUMMARY_KEY);
	}
	
}
