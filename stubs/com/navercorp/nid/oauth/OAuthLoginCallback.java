/* Stand-in for Naver login: see com.navercorp.nid.NaverIdLoginSDK. */
package com.navercorp.nid.oauth;

public interface OAuthLoginCallback {
    void onSuccess();
}
