/*
 * Contract for components that hand out a RefreshFavouriteHelper.
 */
package uk.gov.renrenex.android.activity;

import uk.gov.renrenex.android.helper.RefreshFavouriteHelper;

public interface FavouriteRefresher {
    public RefreshFavouriteHelper getRefreshFavouriteHelper();
}
