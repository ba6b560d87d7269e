// Stand-in for Tapjoy's TJPlacement: without a connection no content is ever available.
package com.tapjoy;

public class TJPlacement {

    private final String name;
    private final TJPlacementListener listener;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public boolean isContentReady() {
        return false;
    }

    public boolean isContentAvailable() {
        return false;
    }

    public void requestContent() {
        if (listener != null) {
            // Fails at once on this thread, where Tapjoy answers asynchronously.
            listener.onRequestFailure(this, new TJError("Tapjoy is not connected: no content for " + name));
        }
    }

    /** There is never content to show. */
    public void showContent() {
    }
}
