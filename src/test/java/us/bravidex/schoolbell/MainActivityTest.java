/*
 * Robolectric tests that drive MainActivity through its views, dialogs, options menu and
 * lifecycle, and check player, vibrator, images and preferences. Time moves only when a helper
 * advances the main looper, so timed steps run at exact millisecond points. Ad calls are seen as
 * log lines under the tags "StartApp" and "Appnext". Each helper call reads fresh state from the
 * current activity.
 */
package us.bravidex.schoolbell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// Host set-up: the bell sound is known to Robolectric's player, and frames wait for the clock.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
				"android.resource://us.bravidex.schoolbell/" + R.raw.bell), new MediaInfo(1000, 0));
		ShadowChoreographer.setPaused(true);
		// Setup counts as start 1 for the rate prompt.
		start();
	}

	/**
	 * Builds a fresh activity through create, start and resume. Preferences persist within a test,
	 * so each call is another app start.
	 */
	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private void advance(int ms) {
		// Steps 1 ms at a time, so each delayed message runs at its own moment rather than all at
		// once after a single jump.
		for(int i = 0; i < ms; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		// The 20 ms wait lets work posted by the click run before the test checks anything.
		advance(20);
	}

	private MediaPlayer player() {
		// Reads the activity's private player field by reflection.
		return ReflectionHelpers.getField(activity, "mPlayer");
	}

	private ShadowVibrator vibrator() {
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
	}

	private int image(int id) {
		// Identifies the shown image by the resource id it was created from.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private boolean visible(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private int adsShown() {
		// Each ad call logs one line under this tag, so the count measures ads shown.
		return ShadowLog.getLogsForTag("StartApp").size();
	}

	private int frame() {
		int[] sticks = {R.id.stick, R.id.stick1, R.id.stick2, R.id.stick3};
		int shown = -1;
		// Fails if more than one stick is visible. Returns -1 when none is visible.
		for(int i = 0; i < 4; i++) if(visible(sticks[i])) {
			assertEquals(-1, shown);
			shown = i;
		}
		return shown;
	}

	private Dialog openTimer() {
		tap(R.id.timing);
		// The timer tap opens a dialog, so the latest dialog is the timer.
		return ShadowDialog.getLatestDialog();
	}

	private void clickOk(Dialog timer, String seconds) {
		((EditText) timer.findViewById(R.id.editText1)).setText(seconds);
		timer.findViewById(R.id.button1).performClick();
		advance(20);
	}

	private void clickAlert(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		advance(20);
	}

	@Test
	public void startOpensFullScreenMainWindow() {
		for(int id : new int[] {R.id.stick, R.id.stick1, R.id.stick2, R.id.stick3, R.id.imageView1, R.id.play, R.id.vibr, R.id.timing})
			assertNotNull(activity.findViewById(id));
		// Frame 0 means the first stick is the one shown.
		assertEquals(0, frame());
		assertEquals(R.drawable.play, image(R.id.play));
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue(player().isLooping());
		assertNotNull(activity.interstitial_Ad);
		assertEquals(1, activity.getSharedPreferences("apprate", Context.MODE_PRIVATE).getInt("starts", 0));
		assertTrue(ShadowLog.getLogsForTag("StartApp").get(0).msg.contains("splash"));
	}

	@Test
	public void playRingsAndTappingAgainStopsItAll() {
		// A second round checks that stopping fully resets the state and that ringing starts
		// again.
		for(int round = 0; round < 2; round++) {
			tap(R.id.play);
			assertTrue(player().isPlaying());
			// Pattern {0, 1000, 0} with repeat index 0 loops the vibration from the start.
			assertArrayEquals(new long[] {0, 1000, 0}, vibrator().getPattern());
			assertEquals(0, vibrator().getRepeat());
			assertTrue(vibrator().isVibrating());
			assertNotNull(activity.findViewById(R.id.imageView1).getAnimation());
			assertEquals(R.drawable.pause, image(R.id.play));
			int frame = frame();
			advance(10);
			// After 10 ms the shown stick moves one step and wraps, so 3 becomes 0.
			assertEquals((frame + 1) % 4, frame());

			tap(R.id.play);
			assertFalse(player().isPlaying());
			assertFalse(vibrator().isVibrating());
			assertNull(activity.findViewById(R.id.imageView1).getAnimation());
			assertEquals(0, frame());
			assertEquals(R.drawable.play, image(R.id.play));
		}
	}

	@Test
	public void vibrationButtonSwitchesVibration() {
		tap(R.id.vibr);
		assertEquals(R.drawable.vibrations2, image(R.id.vibr));
		tap(R.id.play);
		assertTrue(player().isPlaying());
		// With vibration switched off, the bell plays without vibrating.
		assertFalse(vibrator().isVibrating());
		tap(R.id.vibr);
		assertEquals(R.drawable.vibrations, image(R.id.vibr));
	}

	@Test
	public void timerDialogStoresSecondsAndRejectsWrongValue() {
		Dialog timer = openTimer();
		CheckBox noLimit = timer.findViewById(R.id.checkBox1);
		assertTrue(noLimit.isChecked());
		assertFalse(timer.findViewById(R.id.editText1).isEnabled());
		int ads = adsShown();
		noLimit.performClick();
		// Unchecking the no-limit box shows exactly one ad and enables the seconds field.
		assertEquals(ads + 1, adsShown());
		assertFalse(noLimit.isChecked());
		assertTrue(timer.findViewById(R.id.editText1).isEnabled());
		clickOk(timer, "12");
		assertFalse(timer.isShowing());

		timer = openTimer();
		assertEquals("12", ((EditText) timer.findViewById(R.id.editText1)).getText().toString());
		// Empty input is rejected with a "Wrong value" alert. After its OK, the timer reopens with
		// no limit checked.
		clickOk(timer, "");
		assertEquals("Wrong value", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertTrue(((CheckBox) openTimer().findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void timedRingingStopsByItself() {
		Dialog timer = openTimer();
		timer.findViewById(R.id.checkBox1).performClick();
		clickOk(timer, "1");
		tap(R.id.play);
		// Counting the tap's 20 ms, the bell still plays at 920 ms and has stopped by 1120 ms
		// under the 1 s limit.
		advance(900);
		assertTrue(player().isPlaying());
		advance(200);
		assertFalse(player().isPlaying());
		assertFalse(vibrator().isVibrating());
		assertEquals(R.drawable.play, image(R.id.play));

		// Ringing stopped and started again runs its own full time.
		tap(R.id.play);
		// Trace: stop at 520 ms, restart at 540 ms. At 1260 ms, which is 720 ms after the restart,
		// the bell still plays, so the first timer did not cut it short. It stops by 1120 ms after
		// the restart.
		advance(500);
		tap(R.id.play);
		tap(R.id.play);
		advance(700);
		assertTrue(player().isPlaying());
		advance(400);
		assertFalse(player().isPlaying());
	}

	@Test
	public void aboutMenuItemOpensAboutAlert() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The item handler returns true and opens the About alert.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings2)));
		assertEquals("About", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		int ads = adsShown();
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		// Closing About shows one ad.
		assertEquals(ads + 1, adsShown());
	}

	@Test
	public void adsFallBackToStartAppAndBackClosesTheApp() {
		int ads = adsShown();
		tap(R.id.vibr);
		assertEquals(ads + 1, adsShown());
		// No Appnext line was logged, so the ad from the vibration tap came from StartApp.
		assertTrue(ShadowLog.getLogsForTag("Appnext").isEmpty());
		activity.onBackPressed();
		// The entry after the vibration-tap ad is the back ad.
		assertTrue(ShadowLog.getLogsForTag("StartApp").get(ads + 1).msg.contains("back"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratePromptOnFifthStartLaterAsksAtTenthRateNeverAgain() {
		// Starts from 2 because setUp made start 1. Trace: Later at 5 doubles the threshold to 10.
		// Rate at 10 stores 0, so starts 11 to 20 show nothing.
		for(int starts = 2; starts <= 20; starts++) {
			int shown = ShadowDialog.getShownDialogs().size();
			start();
			// A prompt is detected by the count of shown dialogs growing during the start.
			assertEquals("start " + starts, starts == 5 || starts == 10, ShadowDialog.getShownDialogs().size() > shown);
			if(starts == 5) clickAlert(AlertDialog.BUTTON_NEGATIVE);
			if(starts == 10) {
				clickAlert(AlertDialog.BUTTON_POSITIVE);
				Intent store = shadowOf(activity).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, store.getAction());
				assertEquals("market://details?id=us.bravidex.schoolbell", store.getDataString());
			}
		}
	}

	@Test
	public void pausingStopsRingingAndDestroyingStopsPlayer() {
		tap(R.id.play);
		// Pausing stops vibration at once. The player is checked only after 20 ms so posted work
		// can run.
		controller.pause();
		assertFalse(vibrator().isVibrating());
		advance(20);
		assertFalse(player().isPlaying());
		controller.stop().destroy();
		// After destroy, the player is left in the stopped state.
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player()).getState());
	}
}
