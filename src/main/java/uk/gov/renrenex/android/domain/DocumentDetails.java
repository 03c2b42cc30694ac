package uk.gov.renrenex.android.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * Domain object representing document meta data.
 * 
 */
public class DocumentDetails implements Serializable, Parcelable {

    private static final long serialVersionUID = 3964900724740218338L;

    /**
     * Maps MIME type to size. It must be set before calling isPDFAvailable or getPDFFileSize,
     * which both dereference it.
     */
    private Map<String, Integer> formatAndSize;

    private String pdfUri;

    private String filename;

    public static final Parcelable.Creator<DocumentDetails> CREATOR = new Parcelable.Creator<DocumentDetails>() {
        public DocumentDetails createFromParcel(final Parcel in) {
            return new DocumentDetails(in);
        }

        public DocumentDetails[] newArray(final int size) {
            return new DocumentDetails[size];
        }
    };

    public DocumentDetails() {
        // no-op
    }

    /**
     * Constructs a DocumentsDetails object from parcel data.
     * 
     * @param in the parcel data
     */
    @SuppressWarnings("unchecked")
    private DocumentDetails(final Parcel in) {
        // Only formatAndSize and pdfUri travel in the parcel, in that order. filename is always
        // null on an object read from a parcel.
        formatAndSize = in.readHashMap(FilingHistoryEntry.class.getClassLoader());
        pdfUri = in.readString();
    }

    /**
     * Returns the format and size of the document.
     * 
     * @return Map
     */
    public Map<String, Integer> getFormatAndSize() {
        return formatAndSize;
    }

    /**
     * Sets the format and size information for the document.
     * 
     * @param newValue Map.
     */
    public void setFormatAndSize(final Map<String, Integer> newValue) {
        formatAndSize = newValue;
    }

    /**
     * Returns the PDF uri for document.
     * 
     * @return String.
     */
    public String getPdfUri() {
        return pdfUri;
    }

    /**
     * Sets the pdf uri for document.
     * 
     * @param newValue pdf uri as a string.
     */
    public void setPdfUri(final String newValue) {
        pdfUri = newValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeMap(formatAndSize);
        parcel.writeString(pdfUri);
    }

    public static final String PDF_MIME_TYPE = "application/pdf";

    public String getFilename() {
        return filename;
    }

    /**
     * Sets the filename of the document.
     * 
     * @param newValue The filename.
     */
    public void setFilename(final String newValue) {
        filename = newValue;
    }

    /**
     * Returns the PDF file size.
     * 
     * @return Integer.
     */
    public Integer getPDFFileSize() {
        // Defaults to 0 when there is no PDF entry. If the PDF key maps to null, null is returned.
        Integer size = 0;
        if (isPDFAvailable()) {
            size = formatAndSize.get(PDF_MIME_TYPE);
        }
        return size;
    }

    /**
     * Is a PDF representation of the document available?
     * 
     * @return boolean. A value of true implies that a PDF version of the document is available.
     */
    public boolean isPDFAvailable() {
        return formatAndSize.containsKey(PDF_MIME_TYPE);
    }

    /**
     * Does the document have a PDF Uri?
     * 
     * @return boolean. A value of true implies that the document has a PDF Uri.
     */
    public boolean hasPDFUri() {
        // True only for a non-empty URI that is not all whitespace. For example, "  " gives false.
        return !TextUtils.isEmpty(pdfUri) && TextUtils.getTrimmedLength(pdfUri) > 0;
    }
}
