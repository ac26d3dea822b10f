/*
 * Tests start-up: the notice screen shows the server's type 1 notice and its button leads home. On
 * the home screen, the sponsor image loads into the title and tapping it opens notice type 3, back
 * returns to the same home screen, and the sound button switches both its icon and the music.
 */
package lzd.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import lzd.game.com.UiArg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

public class StartTest extends GameTest {

	/**
	 * Waits until the WebView has been given HTML through loadDataWithBaseURL and returns that
	 * HTML.
	 */
	private String loadedNotice() {
		WebView web = (WebView) view(R.id.web);
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void startShowsNoticeAndGetinGoesHome() throws Exception {
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		awaitScreen(AgetNotice.class);
		// The notice shown must match a direct fetch of type 1.
		assertEquals(post("getnotice.d", "type", 1).getString("notice"), loadedNotice());
		click(R.id.getin);
		awaitScreen(Main.class);
	}

	@Test
	public void homeShowsSponsorOpensItsNoticeAndAboutUs() throws Exception {
		home();
		TextView title = (TextView) view(R.id.textView2);
		// The ImageSpan appears only once the image has been fetched. A positive width shows its
		// bounds were set.
		await(() -> ((Spanned) title.getText()).getSpans(0, title.length(), ImageSpan.class).length > 0);
		ImageSpan img = ((Spanned) title.getText()).getSpans(0, title.length(), ImageSpan.class)[0];
		assertTrue(img.getDrawable().getBounds().width() > 0);

		title.performClick();
		assertEquals(3, awaitScreen(AgetNotice.class).type);
		assertEquals(post("getnotice.d", "type", 3).getString("notice"), loadedNotice());
		click(R.id.getin);
		Main main = awaitScreen(Main.class);

		click(R.id.about_us);
		awaitScreen(Aboutus.class);
		// The back key goes through the activity and must lead back to the same Main instance.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main, screen());
	}

	@Test
	public void soundButtonSwitchesIconAndMusic() throws Exception {
		// Every source is given a 5000 ms duration. Without media info, Robolectric's shadow
		// player cannot prepare or play a source.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		home();
		assertTrue(musicPlaying());
		ImageView sound = (ImageView) act.findViewById(R.id.sound);
		sound.performClick();
		assertEquals(R.drawable.i_silent, shadowOf(sound.getDrawable()).getCreatedFromResId());
		assertFalse(musicPlaying());
		sound.performClick();
		assertEquals(R.drawable.i_sound, shadowOf(sound.getDrawable()).getCreatedFromResId());
		assertTrue(musicPlaying());
	}

	/** Whether UiArg's background player is playing. */
	private boolean musicPlaying() throws Exception {
		// The private player is read by reflection from MainActivity.arg; a null player counts as
		// not playing.
		Field arg = MainActivity.class.getDeclaredField("arg");
		Field mp = UiArg.class.getDeclaredField("mp");
		arg.setAccessible(true);
		mp.setAccessible(true);
		MediaPlayer player = (MediaPlayer) mp.get(arg.get(act));
		return player != null && player.isPlaying();
	}
}
