package lzd.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.function.BooleanSupplier;

import lzd.game.com.Bview;
import lzd.game.com.Util;
import lzd.game.stub.GameServer;
import lzd.game.tool.Web;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: the stand-in server on a free port with Web pointed at it, MainActivity started
 * as the program starts it, and the screens driven by clicks and typed text.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected static GameServer server;
	/**
	 * The counter together with nanoTime keeps account names unique across tests that share one
	 * server.
	 */
	private static int accounts;
	protected MainActivity act;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameServer.start(0);
		// One server for the whole class; the program is pointed at it before any test starts it.
		System.setProperty("lzd.game.web", server.urlHeader());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Idles the main looper while the tasks run, until cond holds (10 s at most). */
	protected static void await(BooleanSupplier cond) {
		// 500 rounds of 20 ms is about 10 s. Idling runs main-thread work that was posted, such as
		// onPostExecute.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait, and the test fails as timed out.
				break;
			}
		}
		fail("timed out");
	}

	protected Object screen() {
		ViewFlipper body = (ViewFlipper) act.findViewById(R.id.root);
		return Bview.getMgr(body.getCurrentView());
	}

	protected <T> T awaitScreen(Class<T> c) {
		await(() -> c.isInstance(screen()));
		return c.cast(screen());
	}

	protected View view(int id) {
		return ((ViewFlipper) act.findViewById(R.id.root)).getCurrentView().findViewById(id);
	}

	protected void click(int id) {
		view(id).performClick();
	}

	protected void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Starts the program and goes from the notice to the home screen. */
	protected Main home() {
		// Every call builds a new activity, so home() also restarts the program.
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		awaitScreen(AgetNotice.class);
		click(R.id.getin);
		return awaitScreen(Main.class);
	}

	/** Starts the program and logs in from the home screen. */
	protected void login(String zh, String pass) {
		home();
		click(R.id.login);
		awaitScreen(Login.class);
		type(R.id.zhanhao, zh);
		type(R.id.pass, pass);
		click(R.id.login);
	}

	protected static String newAccount() {
		return "u" + (++accounts) + "_" + System.nanoTime();
	}

	/** Registers through the register screen and returns the account; the hub is shown. */
	protected String register(String company) {
		String zh = newAccount();
		home();
		click(R.id.reg);
		awaitScreen(Reg.class);
		type(R.id.zhanhao, zh);
		type(R.id.name, "N" + zh);
		type(R.id.pass, "pw");
		type(R.id.confirm, "pw");
		type(R.id.company, company);
		click(R.id.reg);
		awaitScreen(Aqdby.class);
		return zh;
	}

	/** One request to the stand-in through the program's own Web. */
	protected static JSONObject post(String task, Object... kv) throws Exception {
		JSONObject p = new JSONObject();
		// kv alternates key and value; an odd count throws on the last key.
		for (int i = 0; i < kv.length; i += 2)
			p.put((String) kv[i], kv[i + 1]);
		// Goes through the program's own Web, so the URL and encoding are the ones the app uses.
		return new JSONObject(new Web(RuntimeEnvironment.getApplication()).doPostForString(p, task));
	}

	protected static String md5(String s) throws Exception {
		return Util.md5(s);
	}
}
