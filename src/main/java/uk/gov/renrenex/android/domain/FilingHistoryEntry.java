/*
 * Represents one filing history entry with its date, type, description, document links and an
 * optional child entry, which form a chain through childDocument. toString renders the entry and
 * then any child chain as multi-line text. Instances are Serializable, so the whole chain travels
 * together.
 */
package uk.gov.renrenex.android.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * Domain object representing an entry in the filing history.
 * 
 */
public class FilingHistoryEntry implements Serializable {

    private static final long serialVersionUID = -1188322090530923298L;

    private static final String SEPARATOR = " - ";

    /**
     * Read from the JVM system property, so the line break matches the running platform.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private Date date;

    private String type;

    private String description;

    /**
     * Another entry nested under this one; toString follows this link recursively until it reaches
     * a null child.
     */
    private FilingHistoryEntry childDocument;

    private String documentMetadataURI;

    private String documentUID;

    /**
     * Creates a formatted multi line string representation of this filing history entry, and includes any child entries it may have.
     */
    @Override
    public String toString() {
        final StringBuilder entry = new StringBuilder();

        // Produces a first line of the form "<dd MMM yyyy date> - <type>", with the description on
        // the next line.
        entry.append(Constants.DATE_FORMAT.format(date));
        entry.append(FilingHistoryEntry.SEPARATOR);
        entry.append(type);
        entry.append(FilingHistoryEntry.LINE_SEPARATOR);
        entry.append(description);

        // With one child the result has four lines, this entry's two followed by the child's two;
        // each further level adds two more.
        if (childDocument != null) {
            entry.append(FilingHistoryEntry.LINE_SEPARATOR);
            entry.append(childDocument.toString());
        }

        return entry.toString();
    }

    public Date getDate() {
        return date;
    }

    public void setDate(final Date newValue) {
        date = newValue;
    }

    public String getType() {
        return type;
    }

    public void setType(final String newValue) {
        type = newValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String newValue) {
        description = newValue;
    }

    public FilingHistoryEntry getChildDocument() {
        return childDocument;
    }

    public void setChildDocument(final FilingHistoryEntry newValue) {
        childDocument = newValue;
    }
    
    public String getDocumentMetadataURI() {
        return documentMetadataURI;
    }

    public void setDocumentMetadataURI( final String newValue) {
        this.documentMetadataURI = newValue;
    }
    
    public String getDocumentUID() {
        return documentUID;
    }
    
    public void setDocumentUID( final String newValue ) {
        this.documentUID = newValue;
    }
}
