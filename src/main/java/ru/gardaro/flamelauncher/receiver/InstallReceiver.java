package ru.gardaro.flamelauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.AppConstants;

/**
 * Registered by LoadActivity and InstallApkActivity for package broadcasts: once the game client
 * is added or replaced, the game counts as present and the play button starts it.
 */
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() != null && AppConstants.clientPackage.equals(intent.getData().getSchemeSpecificPart())) {
            AppConstants.hasGameFiles = true;
        }
    }
}
