/*
 * Base screen that ignores touches from creation until it first resumes, and closes itself when
 * the finish broadcast arrives; every live subclass instance listens, so one
 * ACTION_FINISH_ACTIVITY broadcast closes them all.
 */
package net.alnelin.alice.common.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * 화면 공통 기반 클래스. onCreate부터 onResume까지는 busy 상태라 터치를 무시하고,
 * ACTION_FINISH_ACTIVITY 방송을 받으면 화면을 닫는다.
 */
public class BaseActivity extends Activity {

    public static final String ACTION_FINISH_ACTIVITY = "net.alnelin.alice.action.ACTION_FINISH_ACTIVITY";

    private boolean busy = false;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Busy is set before the receiver is registered and stays true until onResume, so taps
        // during setup are swallowed.
        setBusy(true);
        registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH_ACTIVITY));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBusy(false);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate; the two calls must stay paired.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true while busy marks the event as consumed, so no view sees it.
        return busy || super.dispatchTouchEvent(ev);
    }
}
