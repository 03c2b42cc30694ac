/*
 * Builds the stats URL for aggregate company data, and the base class then fetches it. The
 * constructor stores an optional date range, a set of data types and an optional unit.
 * buildURIString turns them into a query only when the request runs. Each part is added only when
 * it has a value, and the parts are joined by "&". The scheme defaults to plain http, and the
 * data.scheme and data.host system properties may replace the scheme and host.
 */
package uk.gov.renrenex.android.service.retriever;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import uk.gov.renrenex.android.activity.graph.Configuration.Aggregate;
import uk.gov.renrenex.android.domain.Constants;
import uk.gov.renrenex.android.service.AggregateDataService.AggregateDataType;

/**
 * Retrieves a JSON representation of aggregate data from a REST API.
 */
public class JSONAggregateDataRetriever extends AbstractJSONRetriever {

  private static final String SCHEME = "http";

  private static final String HOST = "data.renrenex.gov.uk";

  private static final String PATH = "/doc/company/stats.json";

  private static final String RANGE_PARAMETER = "range";

  private static final String INCLUDE_PARAMETER = "include";

  private static final String UNIT_PARAMETER = "unit";

  /**
   * Maps each data type to the word the server expects in the include list.
   */
  private static final Map<AggregateDataType, String> typeMappings = new HashMap<AggregateDataType, String>();

  /**
   * Maps each aggregate level to the word the server expects in the unit parameter.
   */
  private static final Map<Aggregate, String> unitMappings = new HashMap<Aggregate, String>();

  static {
    typeMappings.put(AggregateDataType.DISSOLUTIONS, "dissolution");
    typeMappings.put(AggregateDataType.INCORPORATIONS, "incorporation");

    unitMappings.put(Aggregate.DAY, "day");
    unitMappings.put(Aggregate.WEEK, "week");
    unitMappings.put(Aggregate.MONTH, "month");
  }

  private Date startDate;

  private Date endDate;

  /**
   * Must not be null, because appendIncludeQuery calls isEmpty on it.
   */
  private Set<AggregateDataType> dataTypes;

  private Aggregate aggregate;

  /**
   * Constructs a JSONAggregateDataRetriever.
   *
   * @param startDate the start date of the aggregated data. Optional.
   * @param endDate the end date of the aggregated data. Optional.
   * @param dataTypes the {@link AggregateDataType}s to be fetched.
   * @param aggregate the {@link Aggregate} to be selected. Optional.
   */
  public JSONAggregateDataRetriever(final Date startDate, final Date endDate, final Set<AggregateDataType> dataTypes, final Aggregate aggregate) {
    this.startDate = startDate;
    this.endDate = endDate;
    this.dataTypes = dataTypes;
    this.aggregate = aggregate;
  }

  @Override
  protected String buildURIString() {
    URI uri;
    try {
      String query = buildQueryString();
      // When the query is null the URI has no "?" at all. Characters such as ";" and "," are legal
      // in a query and are not quoted.
      uri = new URI(System.getProperty("data.scheme", SCHEME), System.getProperty("data.host", HOST), PATH, query, null);
      return uri.toASCIIString();
    } catch (final URISyntaxException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  private String buildQueryString() {
    StringBuilder builder = new StringBuilder();

    // Range, include and unit are always added in this order. With no dates, the types
    // DISSOLUTIONS and INCORPORATIONS and the unit WEEK, the query is
    // include=dissolution,incorporation&unit=week, with the types in the set's iteration order.
    appendRangeQuery(builder);
    appendIncludeQuery(builder);
    appendUnitQuery(builder);

    String string = builder.toString();
    // Returning null instead of an empty string keeps a bare "?" out of the URL when nothing was
    // set.
    if (string.isEmpty()) {
      string = null;
    }
    return string;
  }

  private void appendRangeQuery(final StringBuilder builder) {
    // Only one date is needed. A start alone gives range=start. An end alone gives range=;end,
    // where the leading ";" marks the missing start. Both give range=start;end.
    if (startDate != null || endDate != null) {
      appendAmpersandIfNecessary(builder);
      builder.append(RANGE_PARAMETER).append("=");
      if (startDate != null) {
        String startDateString = Constants.DATE_FORMAT_NUMERICAL.format(startDate);
        builder.append(startDateString);
      }
      if (endDate != null) {
        builder.append(";");
        String endDateString = Constants.DATE_FORMAT_NUMERICAL.format(endDate);
        builder.append(endDateString);
      }
    }
  }

  private void appendIncludeQuery(final StringBuilder builder) {
    // An empty set leaves out the include parameter completely.
    if (!dataTypes.isEmpty()) {
      appendAmpersandIfNecessary(builder);
      builder.append(INCLUDE_PARAMETER).append("=");
      for (Iterator<AggregateDataType> iterator = dataTypes.iterator(); iterator.hasNext(); ) {
        AggregateDataType dataType = iterator.next();
        String dataTypeString = typeMappings.get(dataType);
        builder.append(dataTypeString);
        // Commas go only between items, so the list has no trailing comma.
        if (iterator.hasNext()) {
          builder.append(",");
        }
      }
    }
  }

  private void appendUnitQuery(final StringBuilder builder) {
    if (aggregate != null) {
      appendAmpersandIfNecessary(builder);
      builder.append(UNIT_PARAMETER).append("=");
      String unitString = unitMappings.get(aggregate);
      builder.append(unitString);
    }
  }

  /**
   * The builder is empty only before the first parameter, so "&" never comes first and each later
   * parameter is preceded by exactly one "&".
   */
  private void appendAmpersandIfNecessary(final StringBuilder builder) {
    if (builder.length() > 0) {
      builder.append("&");
    }
  }
}
