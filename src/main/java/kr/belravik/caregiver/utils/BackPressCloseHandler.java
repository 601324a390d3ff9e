/*
 * Implements a press-twice-to-exit back key: the first press, or one more than 2000 ms after the
 * recorded press, stores the time and shows a toast; a second press within 2000 ms sends the task
 * to the back, finishes the activity and kills the process.
 */
package kr.belravik.caregiver.utils;

import android.app.Activity;

import kr.belravik.caregiver.R;

public class BackPressCloseHandler{

    /**
     * Starts at 0, so the very first press always takes the toast path.
     */
    private long backKeyPressedTime = 0;
    private Activity activity;

    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }


   public void onAllBackPressed(){
       if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            Utils.Companion.toastShowing(activity, activity.getString(R.string.app_finish));
            return;
        }

        if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            activity.moveTaskToBack(true);
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            Utils.Companion.toastCancel();
        }

    }
}
