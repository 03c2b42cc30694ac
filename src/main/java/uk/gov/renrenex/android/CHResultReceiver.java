/*
 * Relays each result a service sends to whichever Receiver is set at that moment. A screen can
 * detach with setReceiver(null) while paused and attach again later, and the service keeps the
 * same receiver object throughout.
 */
package uk.gov.renrenex.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A ResultReceiver that hands each result a service sends to the receiver set on it. While no
 * receiver is set (a fragment is paused), results are dropped.
 */
public class CHResultReceiver extends ResultReceiver {

    /**
     * Receives the result code and data a service sends.
     */
    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Receiver receiver;

    public CHResultReceiver(final Handler handler, final Receiver receiver) {
        super(handler);
        this.receiver = receiver;
    }

    public void setReceiver(final Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
        // This is checked on every result because setReceiver can clear the receiver at any time
        // between the service sending and this callback running.
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }
}
