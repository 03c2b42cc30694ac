/*
 * Shows a list of tweets fetched through TwitterService and keeps the list and downloaded profile
 * images across pauses. onResume attaches the result receiver and calls loadTweets, which either
 * reads tweets and their image cache from the state saved under TAG or starts the service behind a
 * progress dialog. The service answers through onReceiveResult, which fills the list or offers a
 * retry dialog. setTweetList swaps the list and rebuilds the adapter, and each row starts a
 * DownloadImageTask that reads or fills the shared imageCacheBundle. onPause detaches the receiver
 * and saves the tweets with that cache, so the next onResume can skip the network.
 */
package uk.gov.renrenex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import uk.gov.renrenex.android.CHResultReceiver;
import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.domain.Tweet;
import uk.gov.renrenex.android.service.TwitterService;

/**
 * Display tweets loaded from Twitter
 */
public class TwitterDetailsFragment extends CHFragment
    implements CHResultReceiver.Receiver {

    /**
     * Used both as the key for the saved fragment state and as the analytics name, so saving in
     * onPause and reading in loadTweets must agree on it.
     */
    public static final String TAG = "Tweets";
    /**
     * Path sent with TAG to sendAnalytics and returned by getFragmentTagUrl.
     */
    public static final String TAG_URL = "tweets";

    /**
     * Key of the image cache Bundle inside both the saved fragment state and savedInstanceState,
     * read back by createCacheMap.
     */
    private static final String CACHE_MAP_BUNDLE_KEY = "cacheMap";

    /**
     * Carries service results to onReceiveResult. Its receiver is set to this fragment in onResume
     * and cleared in onPause, so the fragment is detached while paused.
     */
    private CHResultReceiver twitterDetailsResultReceiver;
    /**
     * Starts empty so storeStateBundle and refreshAdapter have a list before any load. setTweets
     * replaces it rather than appending to it.
     */
    private List<Tweet> tweets = new ArrayList<>();
    /**
     * Maps a profile image URL to its decoded Bitmap. Every DownloadImageTask shares it, and it is
     * saved with the tweets so images survive a pause.
     */
    private Bundle imageCacheBundle;
    /**
     * Retries through the cache path, so saved tweets, if any, are shown instead of calling the
     * service again.
     */
    private DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            loadTweets();
        }
    };

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.twitter_details_fragment, container, false);
        // Takes the image cache from savedInstanceState when it holds one, else starts an empty
        // cache. loadTweets may later replace it from the saved fragment state.
        createCacheMap(savedInstanceState);
        createResultReceiver();
        createRefreshButtonListener(view);
        return view;
    }

    /**
     * @see CHFragment#getFragmentTag()
     */
    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    /**
     * @see CHFragment#getFragmentTagUrl()
     */
    @Override
    protected String getFragmentTagUrl() {
        return TAG_URL;
    }

    private void createRefreshButtonListener(View view) {
        ImageView refreshButton = view.findViewById(R.id.refresh_tweets);
        // The listener is attached only when the layout contains the refresh button.
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes false so a tap always goes to the service, ignoring any saved tweets.
                    loadTweets(false);
                }
            });
        }
    }

    private void createResultReceiver() {
        // The Handler is bound to the thread calling onCreateView and is handed to
        // CHResultReceiver along with this fragment.
        Handler handler = new Handler();
        twitterDetailsResultReceiver = new CHResultReceiver(handler, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideProgressDialog();
        // Detach before saving state; onResume attaches again and reloads.
        twitterDetailsResultReceiver.setReceiver(null);
        // Saving under TAG is what lets loadTweets on the next onResume show cached tweets.
        saveFragmentState(TAG, storeStateBundle());
    }

    @Override
    protected Bundle storeStateBundle() {
        Bundle state = new Bundle();
        // A null or empty list saves an empty bundle, so the next loadTweets finds no
        // SEARCH_RESULT_BUNDLE_KEY and calls the service. The image cache is saved only together
        // with tweets.
        if (tweets != null && !tweets.isEmpty()) {
            // The cast needs tweets to be an ArrayList, which the initial list and lists from
            // getParcelableArrayList are.
            state.putParcelableArrayList(TwitterService.SEARCH_RESULT_BUNDLE_KEY, (ArrayList) tweets);
            state.putBundle(CACHE_MAP_BUNDLE_KEY, imageCacheBundle);
        }
        return state;
    }

    @Override
    public void onResume() {
        super.onResume();
        sendAnalytics(TAG, TAG_URL);
        twitterDetailsResultReceiver.setReceiver(this);
        // Uses the cache, so returning to the fragment shows saved tweets without a network call.
        loadTweets();
    }

    private void loadTweets() {
        loadTweets(true);
    }

    private void loadTweets(boolean useCache) {
        Bundle savedBundle = getFragmentState(TAG);
        // The service runs when the cache is bypassed or no saved state holds the tweets.
        // Otherwise both the tweets and their image cache come from the saved state.
        if (!useCache || savedBundle == null
            || !savedBundle.containsKey(TwitterService.SEARCH_RESULT_BUNDLE_KEY)) {
            Activity callingActivity = getActivity();
            Intent intent = new Intent(callingActivity, TwitterService.class);
            intent.setAction(TwitterService.TWITTER_SEARCH_ACTION);
            intent.putExtra(TwitterService.INTENT_KEY_RESULT_RECEIVER, twitterDetailsResultReceiver);
            // The dialog stays up until onReceiveResult hides it.
            showProgressDialog();
            callingActivity.startService(intent);
        } else {
            // The cache is restored before the list so the rebuilt adapter's download tasks find
            // images already fetched.
            createCacheMap(savedBundle);
            setTweetList(savedBundle);
        }
    }

    private void createCacheMap(Bundle bundle) {
        // A null bundle, or one without the key, gives a fresh empty cache and drops the previous
        // one.
        if (bundle != null && bundle.containsKey(CACHE_MAP_BUNDLE_KEY)) {
            imageCacheBundle = bundle.getBundle(CACHE_MAP_BUNDLE_KEY);
        } else {
            imageCacheBundle = new Bundle();
        }
    }

    /**
     * Set the tweet list, and display the result
     *
     * @param resultData - provide the results of the API to display
     */
    public void setTweetList(@NonNull Bundle resultData) {
        // Null when the key is absent.
        List<Tweet> tweetList =
            resultData.getParcelableArrayList(TwitterService.SEARCH_RESULT_BUNDLE_KEY);
        // A bundle without tweets leaves the current list and display unchanged.
        if (tweetList != null) {
            setTweets(tweetList);
            // Builds a new adapter because the list reference itself has changed.
            refreshAdapter();
        }
    }

    /**
     * Refresh the adaptor and therefore the display
     */
    public void refreshAdapter() {
        // Before onCreateView, or after the view is gone, getView is null and only the tweets
        // field is updated.
        if (getView() != null) {
            ListView listView =
                getView().findViewById(R.id.twitter_details_list);
            TweetListAdaptor tweetListAdaptor =
                new TweetListAdaptor(getActivity(), R.layout.twitter_item, getTweets());
            listView.setAdapter(tweetListAdaptor);
        }
    }

    /**
     * The class to provide the adapter to populate the list view
     */
    protected class TweetListAdaptor extends ArrayAdapter<Tweet> {

        /**
         * The list the adapter was built with; getView indexes it by position.
         */
        private List<Tweet> tweets;
        /**
         * This field and the two below are overwritten on every getView call and hold only the
         * most recently bound row's views.
         */
        private TextView topText;
        private TextView bottomText;
        private ImageView imageView;

        /**
         * Constructor
         *
         * @param context - pass in the calling activity
         * @param textViewResourceId The resource ID for a layout file, containing a
         *             TextView to use when instantiating views.
         * @param objects The objects to represent in the ListView.
         */
        public TweetListAdaptor(@NonNull Context context, int textViewResourceId,
                                @NonNull List<Tweet> objects) {
            super(context, textViewResourceId, objects);
            tweets = objects;
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // convertView is a recycled row; inflating only when it is null reuses rows while
            // scrolling.
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater)
                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.twitter_item, null);
            }

            Tweet tweet = tweets.get(position);

            topText = view.findViewById(R.id.toptext);
            topText.setText(tweet.getDate());

            bottomText = view.findViewById(R.id.bottomtext);
            bottomText.setText(tweet.getContent());

            try {
                imageView = view.findViewById(R.id.profile_image);
                // A recycled row keeps only the image of the tweet it now shows.
                imageView.setTag(tweet.getProfileImageURL());
                // A task starts on every bind, even for cached images; the cache lookup happens in
                // doInBackground.
                new DownloadImageTask(imageView, imageCacheBundle).execute(tweet.getProfileImageURL());
            } catch (Exception e) {
                // A failure while binding the image is logged, and the row is still returned with
                // its text set.
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Download and cache the images
         */
        private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
            ImageView bmImage;
            /**
             * The fragment's imageCacheBundle itself, so each download is visible to later tasks
             * and is saved in onPause.
             */
            Bundle imageCacheBundle;
            /**
             * Set in doInBackground and compared in onPostExecute against the view's tag.
             */
            String imageUrl;

            /**
             * Constructor
             *
             * @param bmImage - The image view that will display the bitmap
             * @param imageCacheBundle - The bundle to be used for caching
             */
            public DownloadImageTask(ImageView bmImage, Bundle imageCacheBundle) {
                this.bmImage = bmImage;
                this.imageCacheBundle = imageCacheBundle;
            }

            @Override
            protected Bitmap doInBackground(String... urls) {
                // Only the first URL is read; getView passes exactly one.
                String image_url = urls[0];
                imageUrl = image_url;
                Bitmap bitmap = null;
                // A cache hit skips the network. A miss downloads, decodes and stores the bitmap
                // under its URL.
                if (imageCacheBundle.containsKey(image_url)) {
                    bitmap = imageCacheBundle.getParcelable(image_url);
                } else {
                    // try-with-resources closes the stream whether decoding succeeds or throws.
                    try (InputStream in = (InputStream) new URL(image_url).getContent()) {
                        bitmap = BitmapFactory.decodeStream(in);
                        // decodeStream returns null for data it cannot decode. That null is stored
                        // too, so containsKey is then true and the URL is not fetched again.
                        imageCacheBundle.putParcelable(image_url, bitmap);
                    } catch (Exception e) {
                        // A failed download returns null and caches nothing, so the next bind
                        // tries again.
                        e.printStackTrace();
                    }
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // Example: a row bound to URL A is recycled and rebound to URL B, so its tag is B.
                // When A's task finishes, the strings differ and B's image is not overwritten.
                if (TextUtils.equals(imageUrl, (String) bmImage.getTag())) {
                    bmImage.setImageBitmap(result);
                }
            }
        }
    }

    public void setTweets(List<Tweet> tweetList) {
        // Only swaps the reference; an adapter built earlier keeps the old list until
        // refreshAdapter runs.
        tweets = tweetList;
    }

    public List<Tweet> getTweets() {
        return tweets;
    }

    /**
     * Result method to be called when a service sends back a result
     *
     * @param resultCode - the result code sent by the service
     * @param resultData - the data to be returned in a Bundle
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        if (1 != resultCode) {
            hideProgressDialog();
        }

        // Each failure code shows a retry dialog whose button reloads through retryListener; other
        // codes do nothing here.
        switch (resultCode) {
            case TwitterService.RESULT_CODE_SUCCESS:
                setTweetList(resultData);
                hideProgressDialog();
                break;
            case TwitterService.RESULT_CODE_NETWORK_FAILURE:
                displayRetryAlertDialog(
                    getString(R.string.network_error),
                    getString(R.string.network_unavailable),
                    retryListener
                );
                break;
            case TwitterService.RESULT_CODE_WEBSERVICE_FAILURE:
                displayRetryAlertDialog(
                    getString(R.string.network_error),
                    getString(R.string.there_was_a_problem_loading_the_data),
                    retryListener
                );
                break;
            case TwitterService.RESULT_CODE_TIMEOUT_FAILURE:
                displayRetryAlertDialog(
                    getString(R.string.network_error),
                    getString(R.string.timeout_message),
                    retryListener
                );
                break;
            // Gives the same message as a web service failure.
            case TwitterService.RESULT_CODE_MAPPING_FAILURE:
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
}
