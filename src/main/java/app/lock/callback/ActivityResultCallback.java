/*
 * Declares a callback that receives activity results and accepts an ActivityResultHandler
 * listener.
 */
package app.lock.callback;

import android.content.Intent;

public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void setListener(ActivityResultHandler activityResultHandler);
}
