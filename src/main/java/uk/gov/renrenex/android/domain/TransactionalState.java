package uk.gov.renrenex.android.domain;

/**
 * Enum corresponding to transaction states.
 * 
 */
public enum TransactionalState {
    /**
     * Declaration order fixes ordinal() and compareTo; reordering changes both.
     */
    GETTING, POSTING, UPDATING, DELETING; 
}
