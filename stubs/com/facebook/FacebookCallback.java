/* Stand-in for Facebook login's callback (facebook-common): see com.facebook.login.LoginManager. */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);
}
