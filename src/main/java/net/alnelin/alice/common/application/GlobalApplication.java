package net.alnelin.alice.common.application;

import android.app.Application;

/**
 * 앱 전역 Application. 어디서든 getInstance()로 앱 Context를 얻는다.
 */
public class GlobalApplication extends Application {

    private static GlobalApplication instance;

    /**
     * Null until onCreate runs; only onCreate sets it.
     */
    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
