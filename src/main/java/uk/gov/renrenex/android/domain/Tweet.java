/*
 * Parcelable item of the news feed. It holds the item's text, its date as display text and the
 * profile picture link, so that lists of items can be passed in bundles.
 */
package uk.gov.renrenex.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item of the news feed.
 */
public class Tweet implements Parcelable {

    public static final Creator<Tweet> CREATOR = new Creator<Tweet>() {
        @Override
        public Tweet createFromParcel(final Parcel in) {
            // Must read content, date and profileImageURL in exactly the order writeToParcel
            // writes them, because a parcel stores its values by position.
            final Tweet value = new Tweet();
            value.content = in.readString();
            value.date = in.readString();
            value.profileImageURL = in.readString();
            return value;
        }

        @Override
        public Tweet[] newArray(final int size) {
            return new Tweet[size];
        }
    };

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(final String newValue) {
        content = newValue;
    }

    /**
     * Kept as a string, so no parsing or time zone handling happens here, and any sorting by this
     * field is textual.
     */
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(final String newValue) {
        date = newValue;
    }

    private String profileImageURL;

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(final String newValue) {
        profileImageURL = newValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(content);
        dest.writeString(date);
        dest.writeString(profileImageURL);
    }
}
