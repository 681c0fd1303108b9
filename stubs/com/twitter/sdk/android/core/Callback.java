/* Stand-in for Twitter sign-in: see identity.TwitterAuthClient. */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);
}
