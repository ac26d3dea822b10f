package lzd.game;

import static org.robolectric.Shadows.shadowOf;

import android.text.Html;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): the stand-in server on a free port, then MainActivity under
 * Robolectric pointed at it; prints the notice that the first screen shows. Surefire runs it only
 * when it is named: mvn -q test -Dtest=Start
 */
public class Start extends GameTest {

	@Test
	public void start() {
		// Built directly rather than by home(), so it stays on the notice screen.
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = (WebView) act.findViewById(R.id.web);
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// Prints the notice's text with the HTML tags removed.
		System.out.println(Html.fromHtml(shadowOf(web).getLastLoadDataWithBaseURL().data).toString().trim());
	}
}
