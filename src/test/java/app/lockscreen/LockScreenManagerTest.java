/*
 * Checks when another package blocks this app's lock screen. Each check writes a config file that
 * ranks a peer package at a given level and this app at level 2, and then calls init again. A
 * content provider registered under the peer's authority reports the peer's lock screen as alive,
 * and findBlockingPackage must name the peer only when the peer's level is 2 or higher.
 */
package app.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LockScreenManagerTest {

    /** A peer app whose lock screen is alive. */
    public static class AlivePeerProvider extends ContentProvider {
        /**
         * Answers true under the key alive only for the isLockScreenAlive method; any other method
         * gets false.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("alive", "isLockScreenAlive".equals(method));
            return bundle;
        }

        /**
         * The data methods are not used by the check and return nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void initWithPeerLevel(Application app, int peerLevel) throws IOException {
        // The file in the app's files directory is rewritten before each init call, so each call
        // sees only the peer level given here.
        try (FileWriter w = new FileWriter(new File(app.getFilesDir(), "lockscreenmutex.config"))) {
            w.write("[{\"pkg\":\"com.peer.reader\",\"level\":" + peerLevel + "},"
                    + "{\"pkg\":\"" + app.getPackageName() + "\",\"level\":2}]");
        }
        LockScreenManager.init(app, "id", "secret", "channel", "1.0", "reader", "");
    }

    @Test
    public void aLiveHigherOrEqualLevelPeerBlocksAndALowerOneDoesNot() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The authority is the peer's package name followed by the suffix, which lets the check
        // reach this provider as the peer's.
        Robolectric.buildContentProvider(AlivePeerProvider.class).create("com.peer.reader.lockscreenmutex.provider");

        // Peer level 3 against the app's 2 blocks, equal level 2 also blocks, and level 1 does
        // not.
        initWithPeerLevel(app, 3);
        assertEquals("com.peer.reader", LockScreenManager.findBlockingPackage());
        initWithPeerLevel(app, 2);
        assertEquals("com.peer.reader", LockScreenManager.findBlockingPackage());
        initWithPeerLevel(app, 1);
        assertNull(LockScreenManager.findBlockingPackage());
    }
}
