/*
 * Host-activity callback that receives a result packed into a Uri.
 */
package calc.fragments;

import android.net.Uri;

public interface UriResultListener {
    void onUriResult(Uri uri);
}
