/*
 * Draws aggregate company statistics as a chart in a WebView, using data fetched from
 * AggregateDataService for the current Configuration. onResume settles the configuration (the
 * newer of the arguments and saved state, else a default) and restores the last-used configuration
 * and data. It then either requests new data or reloads the page. When the page finishes loading,
 * a JavaScript doPlot call built with GraphBuilder draws the series. lastUsedConfiguration records
 * which configuration the held dataMap was fetched for, and comparing it with configuration
 * decides whether a range, aggregate or data-type change needs a new fetch. State is saved under
 * TAG in onPause, and the host activity opens the settings screen and may push a new configuration
 * through setConfiguration.
 */
package uk.gov.renrenex.android.fragment.graph;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import uk.gov.renrenex.android.CHResultReceiver;
import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.activity.graph.AggregateRangeAdjuster;
import uk.gov.renrenex.android.activity.graph.Configuration;
import uk.gov.renrenex.android.activity.graph.ConfigurationBuilder;
import uk.gov.renrenex.android.domain.AggregateData;
import uk.gov.renrenex.android.fragment.CHFragment;
import uk.gov.renrenex.android.service.AggregateDataService;
import uk.gov.renrenex.android.utilities.GraphBuilder;

public class GraphFragment
    extends CHFragment
    implements CHResultReceiver.Receiver {

    public static final String TAG = "Graphs";
    public static final String TAG_URL = "statistics/graphs";

    public static final String BUNDLE_KEY_DATA_MAP = "dataMap";
    public static final String BUNDLE_KEY_LAST_USED_CONFIGURATION = "lastUsedConfiguration";
    public static final String BUNDLE_KEY_CONFIGURATION = "configuration";
    /**
     * Local asset page; each time it finishes loading, renderGraph runs against it.
     */
    private static final String PAGE_PATH = "file:///android_asset/graph.html";

    /**
     * Series colour for each data type. A type without an entry is passed to GraphBuilder with a
     * null colour.
     */
    private static final Map<AggregateDataService.AggregateDataType, String> dataColourMap;

    static {
        dataColourMap = new HashMap<>();
        dataColourMap.put(AggregateDataService.AggregateDataType.INCORPORATIONS, "#1B67E0");
        dataColourMap.put(AggregateDataService.AggregateDataType.DISSOLUTIONS, "#FF0000");
    }

    private CHResultReceiver resultReceiver;
    private AggregateRangeAdjuster rangeAdjuster = new AggregateRangeAdjuster();
    /**
     * Fetched series keyed by data type, null until restored or received. Only types that are also
     * in configuration are drawn.
     */
    private HashMap<AggregateDataService.AggregateDataType, List<AggregateData>> dataMap;
    private Configuration configuration;
    /**
     * The configuration the held dataMap was fetched with; it is updated only on a successful
     * result.
     */
    private Configuration lastUsedConfiguration;
    private Button settingsButton;
    private WebView webView;
    /**
     * Set in onAttach; receives taps on the settings button.
     */
    private GraphFragmentHost host;
    /**
     * Retries the fetch with the current configuration.
     */
    private DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            loadData();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.graph_fragment, container, false);
        // Views must be bound before the button listener and WebView setup use them.
        bindLayoutComponents(view);
        registerSettingsButton();
        createResultReceiver();
        configureWebView();
        return view;
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected String getFragmentTagUrl() {
        return TAG_URL;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Fails at attach time when the activity cannot open the configuration screen.
        if (!(activity instanceof GraphFragmentHost)) {
            throw new ClassCastException(
                activity.toString() + " must implement " + GraphFragmentHost.class.getName());
        }
        host = (GraphFragmentHost) activity;
    }

    private void bindLayoutComponents(final View view) {
        settingsButton = view.findViewById(R.id.button_settings);
        webView = view.findViewById(R.id.graph_view);
    }

    private void registerSettingsButton() {
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.displayConfigurationFragment(configuration);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        sendAnalytics(TAG, TAG_URL);
        resultReceiver.setReceiver(this);
        // Order matters: configuration is settled first, then the last-used configuration and the
        // data are read, so the checks below use all three.
        initialiseConfiguration();
        restoreLastUsedConfiguration();
        restoreSavedData();
        // With no data a fetch is needed. Data fetched for a different range, aggregate or set of
        // data types is also fetched again. Otherwise the held data is redrawn by reloading the
        // page.
        if (dataMap == null) {
            loadData();
        } else if (configurationChangeRequiresDataLoad(lastUsedConfiguration, configuration)) {
            loadData();
        } else {
            loadPage();
        }
    }

    private void restoreSavedData() {
        HashMap<AggregateDataService.AggregateDataType, List<AggregateData>> savedDataMap = getSavedData();
        // Data already in memory is kept when nothing is saved.
        if (savedDataMap != null) {
            dataMap = savedDataMap;
        }
    }

    @SuppressWarnings("unchecked")
    private HashMap<AggregateDataService.AggregateDataType, List<AggregateData>> getSavedData() {
        HashMap<AggregateDataService.AggregateDataType, List<AggregateData>> data = null;
        Bundle savedState = getFragmentState(TAG);
        if (savedState != null && savedState.containsKey(BUNDLE_KEY_DATA_MAP)) {
            data = (HashMap<AggregateDataService.AggregateDataType, List<AggregateData>>)savedState.get(
                BUNDLE_KEY_DATA_MAP);
        }
        return data;
    }

    @Override
    public void onPause() {
        super.onPause();
        resultReceiver.setReceiver(null);
        saveFragmentState(TAG, storeStateBundle());
    }

    @Override
    protected Bundle storeStateBundle() {
        Bundle state = new Bundle();
        // dataMap is written only when present; both configurations are always written, even as
        // null.
        storeDataMapInBundle(state);
        storeConfigurationInBundle(state);
        storeLastUsedConfigurationInBundle(state);
        return state;
    }

    private void storeDataMapInBundle(final Bundle state) {
        if (dataMap != null) {
            state.putSerializable(BUNDLE_KEY_DATA_MAP, dataMap);
        }
    }

    private void storeConfigurationInBundle(final Bundle state) {
        state.putSerializable(BUNDLE_KEY_CONFIGURATION, configuration);
    }

    private void storeLastUsedConfigurationInBundle(final Bundle state) {
        state.putSerializable(BUNDLE_KEY_LAST_USED_CONFIGURATION, lastUsedConfiguration);
    }

    private boolean configurationChangeRequiresDataLoad(final Configuration oldConfiguration,
                                                        final Configuration newConfiguration) {
        boolean loadRequired = false;
        // A missing previous configuration always needs a load. Example: same range and aggregate
        // with one data type added fails hasEqualDataTypes, so data is fetched; a change that all
        // three checks treat as equal only redraws.
        if (oldConfiguration == null ||
            !oldConfiguration.hasEqualRange(newConfiguration) ||
            !oldConfiguration.hasEqualAggregate(newConfiguration) ||
            !oldConfiguration.hasEqualDataTypes(newConfiguration)) {

            loadRequired = true;
        }
        return loadRequired;
    }

    private void initialiseConfiguration() {
        // Runs only while configuration is unset, so a configuration from setConfiguration or an
        // earlier resume is kept.
        if (configuration == null) {
            configuration = getLatestSuppliedConfiguration();
            if (configuration == null) {
                // A default configuration skips the range adjustment.
                configuration = ConfigurationBuilder.buildDefaultConfiguration();
            } else {
                // A supplied configuration may have a range that rangeAdjuster changes to suit its
                // aggregate.
                configuration = adjustRangeIfNecessary(configuration);
            }
        }
    }

    private Configuration getLatestSuppliedConfiguration() {
        // Collects the arguments and saved configurations; getNewestConfiguration picks between
        // them and returns null when neither exists.
        List<Configuration> configurations = new ArrayList<>();
        Configuration configurationFromArguments = getConfigurationFromArguments();
        if (configurationFromArguments != null) {
            configurations.add(configurationFromArguments);
        }
        Configuration savedConfiguration = getSavedConfiguration();
        if (savedConfiguration != null) {
            configurations.add(savedConfiguration);
        }
        Configuration newest = getNewestConfiguration(configurations);
        return newest;
    }

    private Configuration getNewestConfiguration(final List<Configuration> configurations) {
        Configuration newest = null;
        for (Configuration configuration : configurations) {
            // When isNewerThan is false the earlier entry stays, so the arguments configuration is
            // kept unless the saved one is newer.
            if (newest == null || configuration.isNewerThan(newest)) {
                newest = configuration;
            }
        }
        return newest;
    }

    private Configuration getConfigurationFromArguments() {
        Bundle args = getArguments();
        // Requires arguments to be set; a missing key gives null.
        Configuration configuration = (Configuration)args.get(BUNDLE_KEY_CONFIGURATION);
        return configuration;
    }

    private Configuration getSavedConfiguration() {
        Configuration configuration = null;
        Bundle savedState = getFragmentState(TAG);
        if (savedState != null) {
            configuration = (Configuration)savedState.get(BUNDLE_KEY_CONFIGURATION);
        }
        return configuration;
    }

    private Configuration adjustRangeIfNecessary(Configuration configuration) {
        Configuration.Range range = configuration.getRange();
        Configuration.Aggregate aggregate = configuration.getAggregate();

        Configuration.Range adjustedRange = rangeAdjuster.adjust(range, aggregate);
        // Only a changed range rebuilds the configuration and shows the toast.
        if (!range.equals(adjustedRange)) {
            configuration = ConfigurationBuilder.rebuildConfigurationWithRange(configuration,
                adjustedRange);
            displayAdjustmentMessage();
        }
        return configuration;
    }

    private void displayAdjustmentMessage() {
        Activity activity = getActivity();
        String message = getString(R.string.range_adjusted_for_aggregate);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    private void restoreLastUsedConfiguration() {
        Bundle savedState = getFragmentState(TAG);
        if (savedState != null) {
            // Overwritten, even with null, whenever saved state exists but lacks the key.
            lastUsedConfiguration = (Configuration)savedState.get(BUNDLE_KEY_LAST_USED_CONFIGURATION);
        }
    }

    private void configureWebView() {
        // JavaScript must be enabled for the javascript: URL in renderGraph to run in the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Drawing waits for the page to finish loading, so the page's script is present
                // when the command runs.
                renderGraph();
            }
        });
    }

    private void loadPage() {
        // Reloading fires onPageFinished, which draws with the current dataMap and configuration.
        webView.loadUrl(PAGE_PATH);
    }

    private void loadData() {
        Activity callingActivity = getActivity();
        Intent intent = new Intent(callingActivity, AggregateDataService.class);
        intent.setAction(AggregateDataService.ACTION_GET);

        // Set required data types
        TreeSet<AggregateDataService.AggregateDataType> dataTypes = configuration.getDataTypes();
        intent.putExtra(AggregateDataService.INTENT_KEY_DATA_TYPES, dataTypes);

        // Set required aggregate
        Configuration.Aggregate aggregate = configuration.getAggregate();
        intent.putExtra(AggregateDataService.INTENT_KEY_AGGREGATE, aggregate);

        // Set required date range
        Configuration.Range range = configuration.getRange();
        Date startDate = range.getStartDate();
        // Dates travel as epoch milliseconds.
        Long startDateMilliseconds = startDate.getTime();
        intent.putExtra(AggregateDataService.INTENT_KEY_START_DATE_MILLISECONDS,
            startDateMilliseconds);
        Date endDate = range.getEndDate();
        Long endDateMilliseconds = endDate.getTime();
        intent.putExtra(AggregateDataService.INTENT_KEY_END_DATE_MILLISECONDS,
            endDateMilliseconds);

        // The service reports back to onReceiveResult through this receiver.
        intent.putExtra(AggregateDataService.INTENT_KEY_RESULT_RECEIVER, resultReceiver);
        showProgressDialog();
        callingActivity.startService(intent);
    }

    private void createResultReceiver() {
        Handler handler = new Handler();
        resultReceiver = new CHResultReceiver(handler, this);
    }

    private void renderGraph() {
        String command = generateGraphCommandString();
        // Loading a javascript: URL runs the command inside the loaded page.
        webView.loadUrl(command);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Every result, success or failure, hides the progress dialog.
        hideProgressDialog();
        switch (resultCode) {
            case AggregateDataService.RESULT_CODE_SUCCESS: {
                dataMap = (HashMap<AggregateDataService.AggregateDataType, List<AggregateData>>)resultData.getSerializable(
                    AggregateDataService.BUNDLE_KEY_DATA);
                // Updated only on success, so after a failure the next resume or setConfiguration
                // still sees a change and fetches again.
                lastUsedConfiguration = configuration;
                loadPage();
                break;
            }
            case AggregateDataService.RESULT_CODE_NETWORK_FAILURE:
                displayRetryAlertDialog(
                    getString(R.string.network_error),
                    getString(R.string.network_unavailable),
                    retryListener
                );
                break;
            case AggregateDataService.RESULT_CODE_WEBSERVICE_FAILURE:
                displayRetryAlertDialog(
                    getString(R.string.network_error),
                    getString(R.string.there_was_a_problem_loading_the_data),
                    retryListener
                );
                break;
            case AggregateDataService.RESULT_CODE_TIMEOUT_FAILURE:
                displayRetryAlertDialog(
                    getString(R.string.network_error),
                    getString(R.string.timeout_message),
                    retryListener
                );
                break;
            // Gives the same message as a web service failure.
            case AggregateDataService.RESULT_CODE_MAPPING_FAILURE:
                displayRetryAlertDialog(
                    getString(R.string.network_error),
                    getString(R.string.there_was_a_problem_loading_the_data),
                    retryListener
                );
                break;
            default:
                break;
        }
    }

    private String generateGraphCommandString() {
        GraphBuilder builder = new GraphBuilder();
        Configuration.Aggregate aggregate = configuration.getAggregate();
        builder.setAggregate(aggregate);
        Configuration.GraphType graphType = configuration.getGraphType();
        builder.setType(graphType);

        TreeSet<AggregateDataService.AggregateDataType> dataTypes = configuration.getDataTypes();

        // Walks the data held, draws only the types the configuration asks for and skips missing
        // lists; series come in the HashMap's iteration order.
        for (AggregateDataService.AggregateDataType dataType : dataMap.keySet()) {
            if (dataTypes.contains(dataType)) {
                List<AggregateData> data = dataMap.get(dataType);
                if (data != null) {
                    String label = dataType.getName();
                    String colour = dataColourMap.get(dataType);
                    builder.addDataSeries(label, colour, data);
                }
            }
        }
        String dataString = builder.getDataString();
        String optionsString = builder.getOptionsString();
        String periodString = builder.getPeriodString();
        // Example: data D, options O and period P give javascript:doPlot(D, O, 'P'). The period is
        // quoted as a string, while data and options are inserted as they are.
        String command = "javascript:doPlot(" + dataString + ", " + optionsString + ", '" + periodString + "')";
        return command;
    }

    public void setConfiguration(final Configuration configuration) {
        this.configuration = configuration;
        // Before resume only the field is set; the next onResume keeps it and compares it with
        // lastUsedConfiguration.
        if (isResumed()) {
            if (configurationChangeRequiresDataLoad(lastUsedConfiguration, configuration)) {
                loadData();
            } else {
                loadPage();
            }
        }
    }

    /**
     * Implemented by the host activity; onAttach checks for it.
     */
    public interface GraphFragmentHost {
        void displayConfigurationFragment(Configuration currentConfiguration);
    }
}
