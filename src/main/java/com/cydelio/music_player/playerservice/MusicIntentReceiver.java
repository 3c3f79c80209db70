/*
 * Forwards a broadcast to MusicService as a start-service intent with the same action, so the
 * service decides what each action does.
 */
package com.cydelio.music_player.playerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the notification's actions (toggle, next, close) on to MusicService.
 */
public class MusicIntentReceiver extends BroadcastReceiver implements IMusicConstant {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action, or one outside the package's action prefix, is dropped without starting
        // the service.
        if (action == null || !action.startsWith(PACKAGE_NAME + ".action.")) {
            return;
        }
        Intent serviceIntent = new Intent(context, MusicService.class);
        serviceIntent.setAction(action);
        context.startService(serviceIntent);
    }
}
