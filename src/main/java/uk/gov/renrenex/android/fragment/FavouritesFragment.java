/*
 * Shows the user's favourite companies from the content provider in a list, loaded through a
 * CursorLoader and ordered by a sort choice the user picks in a spinner. onCreateView starts
 * loader 0 and attaches the row adapter, then wires the refresh button and the sort spinner. A
 * spinner choice updates the shared sortOrder field, hands it to ParameterService to be stored,
 * and restarts the loader. onCreateLoader takes the order from that field, or else the stored
 * parameter, or else company number. Each row shows the name, the number and three due-date
 * indicators, and routes taps to the host activity or to FavouriteService for removal.
 */
package uk.gov.renrenex.android.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.activity.FavouritesActivity;
import uk.gov.renrenex.android.contentprovider.CHContentProvider;
import uk.gov.renrenex.android.service.FavouriteService;
import uk.gov.renrenex.android.service.ParameterService;
import uk.gov.renrenex.android.utilities.DateUtilities;

/**
 * Fragment to show the list of favourites and send the refresh request. Sort
 * order may be chosen by the user, defaulting to company number.
 *
 */
public class FavouritesFragment extends CHFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Tag for the favourites 'screen'
     */
    public static final String TAG = "Favourites";
    /**
     * URL for the favourites 'screen'
     */
    public static final String TAG_URL = "favourites";
    /**
     * ORDER BY clause handed to the CursorLoader. It is null until the first onCreateLoader or
     * spinner choice, and it keeps its previous value when the prompt item is chosen.
     */
    private String sortOrder;
    /**
     * Created in loadData with no cursor; the loader callbacks swap cursors into it.
     */
    private CursorAdapter adapter;
    private Spinner filterFavouritesSpinner;
    /**
     * Set in onAttach; row taps use it to report the selected company number.
     */
    private FavouritesFragmentHost host;

    /**
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     *      android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Get root view from layout
        final View view = inflater.inflate(R.layout.favourite_list_fragment, container, false);
        // The loader is initialised here with the same id 0 that refreshAfterChangingSortOrder
        // restarts, so both address one loader.
        loadData(view);
        createRefreshButtonListener(view);
        populateFilterFavouritesSpinner(view);
        // Must follow populateFilterFavouritesSpinner, which assigns filterFavouritesSpinner;
        // otherwise this call dereferences null.
        createFilterFavouritesSpinnerListener();
        return view;
    }

    private void populateFilterFavouritesSpinner(final View view) {
        // Spinner Drop down elements
        List<String> list = new ArrayList<String>();
        // Position 0 is only a prompt. The order of the entries below must match the case numbers
        // in the selection switch, because the switch reads positions, not labels.
        list.add(this.getString(R.string.orderBy));
        list.add(this.getString(R.string.accounts_due_date));
        list.add(this.getString(R.string.annual_return_duedate));
        list.add(this.getString(R.string.next_cs_due_date));
        list.add(this.getString(R.string.company_name));
        list.add(this.getString(R.string.company_number));

        // Creating adapter for spinner
        Activity activity = this.getActivity();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        filterFavouritesSpinner = (Spinner) view.findViewById(R.id.favourites_filter_spinner);
        filterFavouritesSpinner.setAdapter(dataAdapter);
    }

    private void createFilterFavouritesSpinnerListener() {

        filterFavouritesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // Maps spinner positions to column names from the loader projection, all
                // ascending. For example, position 4 (company name) gives "name ASC".
                switch (position) {
                    case 1:
                        sortOrder = "accounts_due ASC";
                        break;
                    case 2:
                        sortOrder = "returns_due ASC";
                        break;
                    case 3:
                        sortOrder = "confirmation_statements ASC";
                        break;
                    case 4:
                        sortOrder = "name ASC";
                        break;
                    case 5:
                        sortOrder = "number ASC";
                        break;
                    // The prompt at position 0 leaves sortOrder unchanged, so the list is
                    // re-queried with whatever order was in force.
                    default:
                        break;
                }
                // Stores the choice so a new instance of this fragment, whose sortOrder starts
                // null, can read it back through getParameter in onCreateLoader.
                saveSortOrder(sortOrder);
                // A restart is needed because initLoader would reuse the existing loader, which
                // still holds the old sort order.
                refreshAfterChangingSortOrder();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        sendAnalytics(TAG, TAG_URL);
    }

    private void createRefreshButtonListener(View view) {
        final ImageView refreshButton = (ImageView) view.findViewById(R.id.refresh_favourites);
        // The layout may lack the refresh button, in which case no listener is attached.
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    refreshFavourites();
                }
            });
        }
    }

    private void refreshFavourites() {
        // The instanceof test also fails when getActivity() is null, so a tap does nothing unless
        // the fragment is attached to a FavouritesActivity.
        if (getActivity() instanceof FavouritesActivity) {
            FavouritesActivity activity = (FavouritesActivity) getActivity();
            activity.refreshFavouriteData();
        }
    }

    /**
     * @see uk.gov.renrenex.android.fragment.CHFragment#storeStateBundle()
     */
    @Override
    protected Bundle storeStateBundle() {
        // No state to save
        return null;
    }

    /**
     * @see uk.gov.renrenex.android.fragment.CHFragment#getFragmentTag()
     */
    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    /**
     * @see uk.gov.renrenex.android.fragment.CHFragment#getFragmentTagUrl()
     */
    @Override
    protected String getFragmentTagUrl() {
        return TAG_URL;
    }

    /**
     * The host for this fragment must implement the interface
     *
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        // A host that does not implement FavouritesFragmentHost fails here at attach time with a
        // message naming the activity, rather than later on a row tap.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Attempt to instantiate the callback interface object
            host = (FavouritesFragmentHost) activity;
        } catch (ClassCastException e) {
            // The Activity does not implement the callback interface
            throw new ClassCastException(activity.toString() + " must implement FavouritesFragmentHost");
        }
    }

    /**
     * The interface describes the behaviour to be implemented by the host for
     * this fragment.
     *
     */
    public interface FavouritesFragmentHost {
        /**
         * Called when a favourite company is selected in the list.
         *
         * @param selectedCompanyNumber
         */
        void onFavouriteSelected(String selectedCompanyNumber);
    }

    /**
     * The adapter starts with no cursor, so the list is empty until onLoadFinished supplies data.
     */
    private void loadData(View view) {
        getLoaderManager().initLoader(0, null, this);
        ListView listView = (ListView) view.findViewById(R.id.favourite_list);
        Activity activity = this.getActivity();
        // The layout argument is passed on, but FavouriteListAdapter.newView inflates
        // favourite_item itself.
        this.adapter = new FavouriteListAdapter(activity, R.layout.favourite_item, null);
        listView.setAdapter(adapter);
    }

    private void refreshAfterChangingSortOrder() {
        // Discards loader 0 and calls onCreateLoader again, which reads the current sortOrder.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * The projection includes _id because CursorAdapter needs that column. No selection is passed,
     * so every favourite row is returned.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Column projection is: { id, company number, company name, accounts
        // due date, returns due date, confirmation statement due date }
        String[] projection = {"_id", "number", "name", "accounts_due", "returns_due", "confirmation_statements"};

        /* Use the saved sort order if there is one, otherwise sort by
           company number */
        if (sortOrder == null) {
            // An empty stored value counts as none, because getParameter returns null for it.
            if (getParameter(ParameterService.SORT_ORDER) != null) {
                sortOrder = getParameter(ParameterService.SORT_ORDER);
            } else {
                // Default order is by company number, matching the fragment's documented default.
                sortOrder = "number ASC";
            }
        }

        Activity activity = this.getActivity();
        CursorLoader loader = new CursorLoader(activity,
                CHContentProvider.FAV_CONTENT_URI, projection, null,
                null, sortOrder);

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor, unlike changeCursor, does not close the old cursor; the loader keeps
        // ownership of the cursors it delivers.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so the reset cursor is no longer read.
        adapter.swapCursor(null);
    }

    /**
     * Builds one row per favourite from the loader's cursor. Rows may be recycled, so bindView
     * resets every field, indicator and listener each time it runs.
     */
    private class FavouriteListAdapter extends ResourceCursorAdapter {

        public FavouriteListAdapter(Context context, int layout, Cursor c) {
            // With this flag the adapter registers a content observer on the cursor it holds.
            super(context, layout, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            // Attaches to parent only for layout parameters; the adapter adds the view to the list
            // itself.
            return LayoutInflater.from(context).inflate(R.layout.favourite_item, parent, false);
        }

        @Override
        public void bindView(View view, final Context context, Cursor c) {
            // A recycled row keeps its old state unless each piece is set again here. That is why
            // every indicator is set to either visible or gone, and both listeners are replaced.
            final String name = getCompanyName(c);
            final String number = getCompanyNumber(c);
            Date accountsDueDate = getAccountsDueDate(c);
            Date returnsDueDate = getReturnsDueDate(c);
            Date confirmationStatementDueDate = getConfirmationStatementDueDate(c);
            setNameField(view, name);
            setNumberField(view, number);
            // Deal with indicator 1 (accounts)
            TextView accountsDueDateInidicator = (TextView) view.findViewById(R.id.fav_item_accounts_indicator);
            configureOrRemoveDateDueIndicator(accountsDueDateInidicator, accountsDueDate);
            // Deal with indicator 2 (returns)
            TextView returnsDueDateInidicator = (TextView) view.findViewById(R.id.fav_item_return_indicator);
            configureOrRemoveDateDueIndicator(returnsDueDateInidicator, returnsDueDate);
            // Deal with Confirmation Statement due
            TextView confirmationStatementDueDateIndicator = (TextView) view
                    .findViewById(R.id.fav_item_confirmation_statements_indicator);
            configureOrRemoveDateDueIndicator(confirmationStatementDueDateIndicator, confirmationStatementDueDate);
            // The remaining work is done only if the user wants to interact
            // with the data
            registerItemClickListener(view, number);
            registerDeleteButtonListener(view, number);
        }

        private String getCompanyName(Cursor c) {
            // getColumnIndex returns -1 for a missing column; "name" is in the loader projection,
            // so it is found.
            int index = c.getColumnIndex("name");
            return c.getString(index);
        }

        private String getCompanyNumber(Cursor c) {
            int index = c.getColumnIndex("number");
            return c.getString(index);
        }

        /**
         * The column holds seconds since the epoch in an int. The millisecond value is built in a
         * Long, so multiplying by 1000 cannot overflow an int. For example, 1,500,000,000 s
         * becomes 1,500,000,000,000 ms. A value of 86,400 gives 86,400,000 ms, one day after the
         * epoch.
         */
        private Date getAccountsDueDate(Cursor c) {
            Integer dueDateSeconds;
            Long dueDateMilliSeconds;
            Date nextDueDate = null;
            int index = c.getColumnIndex("accounts_due");
            dueDateSeconds = c.getInt(index);
            // A value of zero or less means no date is known
            dueDateMilliSeconds = new Long(dueDateSeconds);
            dueDateMilliSeconds *= 1000;
            // The test is on the seconds value, so zero or negative seconds return null and the
            // row hides that indicator.
            if (dueDateSeconds.intValue() > 0) {
                nextDueDate = new Date(dueDateMilliSeconds.longValue());
            }
            return nextDueDate;
        }

        /**
         * Same seconds-to-Date conversion as getAccountsDueDate, applied to the returns column.
         */
        private Date getReturnsDueDate(Cursor c) {
            Integer dueDateSeconds;
            Long dueDateMilliSeconds;
            Date nextDueDate = null;
            int index = c.getColumnIndex("returns_due");
            dueDateSeconds = c.getInt(index);
            // A value of zero or less means no date is known
            dueDateMilliSeconds = new Long(dueDateSeconds);
            dueDateMilliSeconds *= 1000;
            if (dueDateSeconds.intValue() > 0) {
                nextDueDate = new Date(dueDateMilliSeconds.longValue());
            }
            return nextDueDate;
        }

        /**
         * Same seconds-to-Date conversion as getAccountsDueDate, applied to the confirmation
         * statement column.
         */
        private Date getConfirmationStatementDueDate(Cursor c) {
            Integer dueDateSeconds;
            Long dueDateMilliSeconds;
            Date nextDueDate = null;
            int index = c.getColumnIndex("confirmation_statements");
            dueDateSeconds = c.getInt(index);
            // A value of zero or less means no date is known
            dueDateMilliSeconds = new Long(dueDateSeconds);
            dueDateMilliSeconds *= 1000;
            if (dueDateSeconds.intValue() > 0) {
                nextDueDate = new Date(dueDateMilliSeconds.longValue());
            }
            return nextDueDate;
        }

        private void setNameField(View view, String name) {
            TextView nameField = (TextView) view.findViewById(R.id.fav_item_name);
            nameField.setText(name);
        }

        private void setNumberField(View view, String companyNumber) {
            TextView numberField = (TextView) view.findViewById(R.id.fav_item_company_number);
            numberField.setText(companyNumber);
        }

        /**
         * The order of the tests matters, because dateApproaching runs before datePassed. A date 0
         * to 14 whole days from the start of today is orange, even if its time earlier today has
         * already passed. Dates before the start of today are red, and dates more than 14 days
         * ahead are hidden. For example, a date 20 days ahead gives days = 20, which is neither
         * approaching nor passed, so the indicator is hidden.
         */
        private void configureOrRemoveDateDueIndicator(TextView indicator, Date dueDate) {
            if (dueDate == null) {
                /*
                 * In state 2 a date is not known, or there is no such date (ie
                 * is the null date)
                 */
                indicator.setVisibility(View.GONE);
            } else if (dateApproaching(dueDate)) {
                /*
                 * In state 3 a date is known the date is defined but the date
                 * is upcoming
                 */
                int backgroundColour = getResources().getColor(R.color.orange);
                indicator.setBackgroundColor(backgroundColour);
                indicator.setVisibility(View.VISIBLE);
            } else if (datePassed(dueDate)) {
                /*
                 * In state 4 a date is known but has passed
                 */
                int backgroundColour = getResources().getColor(R.color.red);
                indicator.setBackgroundColor(backgroundColour);
                indicator.setVisibility(View.VISIBLE);
            } else {
                /*
                 * In state 5 a date is known and is later than the approaching
                 * range
                 */
                indicator.setVisibility(View.GONE);
            }
        }

        private boolean dateApproaching(Date date) {
            Date now = DateUtilities.getStartOfToday();
            // daysBetween counts whole days and drops any part day. A date 14 days and 23 hours
            // ahead counts as 14, so it is approaching; a date 15 days ahead is not.
            Days days = Days.daysBetween(new DateTime(now), new DateTime(date));

            // Negative counts are excluded here, which leaves dates before the start of today to
            // the datePassed branch.
            if (days.getDays() >= 0 && days.getDays() <= 14) {
                return true;
            }
            return false;
        }

        private boolean datePassed(Date date) {
            // Compares against the current instant, not the start of the day.
            Date now = new Date();
            return now.after(date);
        }

        private void registerItemClickListener(View view, final String companyNumber) {
            // Replaces any listener left on a recycled row, so a tap reports this row's company
            // number.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    host.onFavouriteSelected(companyNumber);
                }
            });
        }

        private void registerDeleteButtonListener(View view, final String companyNumber) {
            // Removal is left to FavouriteService; the row is not removed from the list here.
            ImageView removeImage = (ImageView) view.findViewById(R.id.fav_item_remove_image);

            removeImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Ask the favourite service to remove the company
                    Context context = view.getContext();
                    Intent intent = new Intent(context, FavouriteService.class);
                    intent.setAction(FavouriteService.ACTION_REMOVE);
                    intent.putExtra(FavouriteService.INTENT_KEY_COMPANY_NUMBER, companyNumber);
                    context.startService(intent);
                }
            });
        }
    }

    private void saveSortOrder(String sortOrder) {
        // Skips saving when the fragment is not attached, since an Intent and startService both
        // need the activity.
        if (getActivity() != null) {
            Activity activity = this.getActivity();
            Intent intent = new Intent(activity, ParameterService.class);
            intent.setAction(ParameterService.UPDATE_PARAMETERS);
            intent.putExtra(ParameterService.INTENT_KEY_PARAMETER_NAME, ParameterService.SORT_ORDER);
            intent.putExtra(ParameterService.INTENT_KEY_PARAMETER_VALUE, sortOrder);
            activity.startService(intent);
        }
    }

    /**
     * Reads one value from the parameter table. It returns the first matching row's param_value,
     * or null when the cursor is null, has no rows, or holds an empty value. The name is placed
     * between single quotes in the where clause.
     */
    private String getParameter(String paramName) {
        String valueFound = null;
        String whereClause = "param_name = '" + paramName + "'";
        String[] projection = {"param_value"};

        Cursor cursor = null;
        ContentResolver cr = this.getActivity().getContentResolver();
        cursor = cr.query(CHContentProvider.PARAM_CONTENT_URI, projection,
                whereClause, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                // A new cursor sits before the first row, so one moveToNext reaches the first
                // match.
                cursor.moveToNext();
                int index = cursor.getColumnIndex("param_value");
                String value = cursor.getString(index);
                if (!TextUtils.isEmpty(value)) {
                    valueFound = value;
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when reading the column throws.
            if (cursor != null) {
            cursor.close();
            }
        }
        return valueFound;

    }
}
