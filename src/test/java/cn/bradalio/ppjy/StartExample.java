package cn.bradalio.ppjy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bradalio.ppjy.activity.GuideActivity;

/**
 * The start example (README's start command, not one of the tests): starts the backend stand-in, launches the
 * manifest's launcher activity under Robolectric, lets the splash delay pass and prints the screen it reaches.
 * On a first run that is the guide; it pages to the end, taps its button and prints the login screen as well.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		System.out.println("启动: " + screen.getClass().getSimpleName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		screen = open(shadowOf(screen).getNextStartedActivity());
		if (screen instanceof GuideActivity) {
			// 引导页：翻到最后一页，点“立即体验”
			((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(3);
			shadowOf(Looper.getMainLooper()).idle();
			print(screen);
			screen.findViewById(R.id.btn_next).performClick();
			screen = open(shadowOf(screen).getNextStartedActivity());
		}
		print(screen);
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(Activity screen) {
		System.out.println("到达: " + screen.getClass().getSimpleName());
		texts(screen.getWindow().getDecorView());
	}

	private static void texts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			if (!"(null)".equals(shown)) System.out.println("  " + shown);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i));
			}
		}
	}
}
