/*
 * Receives phone call state broadcasts and turns them into begin and end calls on one
 * IPhoneStateListener.
 */
package ru.prinolix.vos.radio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneBroadcastReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // Only the idle state counts as a call end; ringing, off-hook or any other value counts as
        // a call beginning.
        if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            listener.onCallEnd();
        }
        else {
            listener.onCallBegin();
        }
    }

    public static PhoneBroadcastReciever getInstance(IPhoneStateListener l, Context c) {
        // Returns the stored instance if set; otherwise a new receiver is built, which registers
        // itself with the given context.
        return instance==null?new PhoneBroadcastReciever(l, c):instance;
    }

    private PhoneBroadcastReciever(IPhoneStateListener l, Context c) {
        listener = l;
        IntentFilter iftl = new IntentFilter();
        iftl.addAction("android.intent.action.PHONE_STATE");
        try {
            // Registering here means the owner must unregister it, as PlayerService.onDestroy
            // does; a registration failure is logged and rethrown.
            c.registerReceiver(this, iftl);
        }
        catch (Exception E) {
            Log.d("Service", E.getMessage());
            throw E;
        }
    }

    private static PhoneBroadcastReciever instance;
    private IPhoneStateListener listener;
}
