package app.lock.callback;

import android.content.Intent;

/**
 * Takes the activity results that an ActivityResultCallback forwards.
 */
public interface ActivityResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
