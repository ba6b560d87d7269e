// Stand-in for Tapjoy's TJVideoListener.
package com.tapjoy;

public interface TJVideoListener {
    void onVideoStart();

    void onVideoComplete();

    void onVideoError(int errorCode);
}
