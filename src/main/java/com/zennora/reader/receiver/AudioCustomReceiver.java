package com.zennora.reader.receiver;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennora.reader.audio.AudioPlayerManager;

/**
 * The audio service's receiver: pauses listening when the headset is pulled out or the Bluetooth
 * headset goes; the service's own commands (next, previous, play/pause, close) are handled by the
 * subclass. Once released it ignores what still arrives.
 */
public class AudioCustomReceiver extends BroadcastReceiver {
    private boolean released;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (released) {
            return;
        }
        String action = intent.getAction();
        boolean headsetOut = Intent.ACTION_HEADSET_PLUG.equals(action) && intent.getIntExtra("state", 1) == 0;
        boolean bluetoothOut = BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)
                && intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_DISCONNECTED;
        if ((headsetOut || bluetoothOut) && AudioPlayerManager.isPlaying()) {
            AudioPlayerManager.pausePlayback();
        }
    }

    public void release() {
        released = true;
    }
}
