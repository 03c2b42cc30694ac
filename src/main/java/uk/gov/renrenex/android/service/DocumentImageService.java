package uk.gov.renrenex.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import uk.gov.renrenex.android.domain.DocumentDetails;
import uk.gov.renrenex.android.exception.MappingException;
import uk.gov.renrenex.android.exception.NetworkException;
import uk.gov.renrenex.android.exception.WebServiceException;
import uk.gov.renrenex.android.resultmapper.DocumentDetailsResultMapper;
import uk.gov.renrenex.android.resultmapper.JSONDocumentDetailsResultMapper;
import uk.gov.renrenex.android.service.retriever.JSONDocumentDetailsRetriever;
import uk.gov.renrenex.android.service.retriever.PDFUriRetriever;

/**
 * Service to handle requests for document downloads and metadata.  Most of the work is delegated
 * to {@link JSONDocumentDetailsRetriever}s and {@link DocumentDetailsResultMapper}s.
 */
public class DocumentImageService extends AbstractService {

    public static final String CONTENT_SUFFIX = "/content";

    public static final String INTENT_KEY_DOCUMENT_METADATA_URI = "documentMetadataUri";

    public static final String INTENT_KEY_FILENAME = "filename";

    public static final String DOCUMENT_DETAILS_BUNDLE_KEY = "documentDetails";

    public DocumentImageService() {
        super("DocumentImageService");
    }

    /**
     * Called to process incoming intents.
     *
     * @param intent The intent to be processed.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        downloadAndOpen(intent);
    }

    /**
     * Downloads the metadata about the document.  If a PDF is available for download, the service
     * retrieves the URI.
     *
     * @param intent The {@link Intent} in which to retrieve the various parameters required for
     *               the download and opening of the document.
     */
    public void downloadAndOpen(final Intent intent) {
        String documentMetadataUri = intent.getStringExtra(INTENT_KEY_DOCUMENT_METADATA_URI);
        String filenameToSave = intent.getStringExtra(INTENT_KEY_FILENAME);

        JSONDocumentDetailsRetriever documentDetailsRetriever =
                new JSONDocumentDetailsRetriever(documentMetadataUri);

        DocumentDetails documentDetails = null;

        try {
            String jsonString = documentDetailsRetriever.retrieve();

            // now map the JSON string
            DocumentDetailsResultMapper documentDetailsResultMapper = new
                    JSONDocumentDetailsResultMapper();

            documentDetails = documentDetailsResultMapper.getDocumentDetails(jsonString);

            // The PDF URI and the filename are set only when a PDF is available. Otherwise the
            // details go back without them, and no second network call is made.
            if (documentDetails.isPDFAvailable()) {
                documentDetails.setPdfUri(getPDFUri(documentMetadataUri));
                documentDetails.setFilename(filenameToSave);
            }

            // This is reached only when mapping succeeds and, if a PDF exists, the URI lookup also
            // succeeds. A failure in either one skips the result and sends a failure code instead.
            returnResultToReceiver(documentDetails, intent);
        } catch (MappingException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_MAPPING_FAILURE);
        } catch (NetworkException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_NETWORK_FAILURE);
        } catch (WebServiceException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_WEBSERVICE_FAILURE);
        }
    }

    private String getPDFUri(final String uri) throws NetworkException, WebServiceException {
        final PDFUriRetriever pdfUriRetriever = new PDFUriRetriever();
        // Example: ".../document/abc" becomes ".../document/abc/content". A URI that already ends
        // in "/content" is used as it is, so the suffix is never doubled.
        final String contentUri = uri.endsWith(CONTENT_SUFFIX) ? uri : uri + CONTENT_SUFFIX;

        return pdfUriRetriever.retrievePDFUri(contentUri);
    }

    /**
     * Called to return the result of the remote call to the registered
     * {@link ResultReceiver}.
     *
     * @param result The details of the document.
     * @param intent The intent, from which the {@link ResultReceiver} is retrieved.
     */
    private void returnResultToReceiver(final DocumentDetails result, final Intent intent) {
        ResultReceiver resultReceiver = (ResultReceiver) intent.getParcelableExtra
                (INTENT_KEY_RESULT_RECEIVER);
        // If the intent carries no receiver, the result is dropped and nothing is thrown.
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(DOCUMENT_DETAILS_BUNDLE_KEY, result);

            resultReceiver.send(RESULT_CODE_SUCCESS, bundle);
        }
    }
}
