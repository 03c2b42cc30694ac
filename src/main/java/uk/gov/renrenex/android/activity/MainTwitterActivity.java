/*
 * Shows the tweets fragment in its own layout and keeps fragment states across recreation. It
 * restores them in both onCreate and onRestoreInstanceState and stores them in
 * onSaveInstanceState. Unlike the other activities here, it keeps no command list or action
 * stacks.
 */
package uk.gov.renrenex.android.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.fragment.TwitterDetailsFragment;

public class MainTwitterActivity extends CHFragmentActivity
    implements FragmentState
{
  public static final String TAG = "MainTwitterActivity";

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.main_twitter_activity);

    restoreFragmentStateIfAvailable(savedInstanceState);

    // Added only on first creation. After recreation the fragment manager restores the tweets
    // fragment itself, and adding it again would create a duplicate.
    if(savedInstanceState == null) {
        final TwitterDetailsFragment fragment = new TwitterDetailsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.twitter_fragment_container, fragment, TwitterDetailsFragment.TAG);
        transaction.commit();
    }
  }

    @Override
    @NonNull
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState( savedInstanceState );
        restoreFragmentStateIfAvailable(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only fragment states are saved, matching the two restore calls, because there is no
        // command or action history to store.
        storeFragmentStates( outState );
    }
}
