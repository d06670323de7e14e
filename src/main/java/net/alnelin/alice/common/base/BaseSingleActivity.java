package net.alnelin.alice.common.base;

import android.app.Activity;

/**
 * 화면 없이 한 번 실행되고 닫히는 Activity의 기반 클래스.
 */
public class BaseSingleActivity extends Activity {
}
