/*
 * A broadcast receiver whose onReceive does nothing, so subclasses supply the handling.
 */
package kr.belravik.caregiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
