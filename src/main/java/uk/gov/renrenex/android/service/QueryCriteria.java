package uk.gov.renrenex.android.service;

/**
 * Criteria that narrow a query. The services take it as a parameter but no query uses any yet.
 */
public class QueryCriteria {
}
