/*
 * Receives broadcasts with the action IPlayerListenerConst.INTENT_UID and turns their reason extra
 * into calls on a controller. The receiver registers itself on the given context as soon as it is
 * constructed, so delivery starts when getInstance builds it.
 */
package ru.prinolix.vos.radio.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ru.prinolix.vos.radio.service.IPlayerListenerConst;

public class MainBroadcastListener extends BroadcastReceiver {

    private static MainBroadcastListener instance;

    private Context context;
    private IMainBroadcastListener controller;

    private MainBroadcastListener(IMainBroadcastListener controller, Context context){
        this.controller = controller;
        this.context = context;
        // Registration happens in the constructor, so the receiver is active as soon as getInstance
        // returns it.
        registerBroadcast();
    }

    private void registerBroadcast(){
        IntentFilter f1 = new IntentFilter(IPlayerListenerConst.INTENT_UID);
        context.registerReceiver(this, f1);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is done without a controller. The reason extra picks one branch: stop, error
        // with the message taken from ERROR_EXTRA, or stream; any other reason is ignored.
        if (controller!=null){
            if (IPlayerListenerConst.INTENT_REASON_STOP.equals(intent.getStringExtra(IPlayerListenerConst.INTENT_FIELD_REASON))){
                controller.onMainBroadCastStop();
            }else if (IPlayerListenerConst.INTENT_REASON_ERROR.equals(intent.getStringExtra(IPlayerListenerConst.INTENT_FIELD_REASON))){
                   controller.onMainBroadcastError(intent.getStringExtra(IPlayerListenerConst.ERROR_EXTRA));
            }else if (IPlayerListenerConst.INTENT_REASON_STREAM.equals(intent.getStringExtra(IPlayerListenerConst.INTENT_FIELD_REASON))){
                controller.onMainBroadcastSource();
                // The inverse-changed flag defaults to false when absent, so onInverseChanged
                // follows onMainBroadcastSource only when a stream broadcast sets it.
                if (intent.getBooleanExtra(IPlayerListenerConst.INTENT_FIELD_INVERSE_CHANGED, false)) controller.onInverseChanged();
            }
        }
    }

    public static MainBroadcastListener getInstance(IMainBroadcastListener controller, Context context){
        return instance==null ? new MainBroadcastListener(controller, context) : instance;
    }

}
