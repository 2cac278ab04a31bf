// Stand-in for the Netroid library's RetryPolicy: the time-out of the next attempt, and whether
// a failed attempt may be retried.
package com.duowan.mobile.netroid;

public interface RetryPolicy {
    int getCurrentTimeout();

    /** Throws the error when no retry is left. */
    void retry(NetroidError error) throws NetroidError;
}
