package lzd.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends GameTest {

	/**
	 * Polls until the latest toast has exactly this text; await fails the test after about 10 s.
	 */
	private void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** From the hub to the change-account screen, through personal info. */
	private void toChange() {
		click(R.id.grxx);
		awaitScreen(Agrxx.class);
		click(R.id.chgusr);
		awaitScreen(UsrChg.class);
	}

	@Test
	public void registerReachesHubAndServerKnowsAccount() throws Exception {
		String zh = register("注册公司");
		// A reply without msg means the server accepted the login, so the app must have sent
		// md5("pw") for the "pw" typed during registration.
		assertTrue(post("usr/login.d", "uzh", zh, "upass", md5("pw")).isNull("msg"));
	}

	@Test
	public void loginReachesHubAndAccountIsFilledInNextTime() throws Exception {
		String zh = newAccount();
		// The account is created directly on the server, so only the login screen is under test.
		post("usr/reg.d", "uzh", zh, "uname", "L", "upass", md5("secret"), "company", "C");
		login(zh, "secret");
		awaitScreen(Aqdby.class);

		// home() builds a new activity. The filled-in fields must therefore come from what the app
		// kept after the first login, not from the old screen.
		home();
		click(R.id.login);
		awaitScreen(Login.class);
		assertEquals(zh, text(R.id.zhanhao));
		assertEquals("secret", text(R.id.pass));
	}

	@Test
	public void personalInfoShowsPlayerAndCertificate() throws Exception {
		String zh = register("信息公司");
		// The server's rank is read separately so the info screen can be compared with it.
		int pm = post("usr/login.d", "uzh", zh, "upass", md5("pw")).getInt("pm");
		click(R.id.grxx);
		awaitScreen(Agrxx.class);
		String info = text(R.id.xinxi);
		assertTrue(info, info.contains("N" + zh) && info.contains("信息公司") && info.contains("安全小兵"));
		assertTrue(text(R.id.xinxi2).contains("总排名:" + pm));

		click(R.id.xszm);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("11010519491231002X");
		ViewGroup zm = (ViewGroup) view(R.id.zm);
		ImageView img = (ImageView) zm.getChildAt(0);
		Drawable before = img.getDrawable();
		// A changed drawable shows that the certificate image arrived. Tapping the image then
		// hides it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> img.getDrawable() != before);
		assertEquals(View.VISIBLE, zm.getVisibility());
		zm.performClick();
		assertEquals(View.GONE, zm.getVisibility());
	}

	/** From personal info, changes the company and checks that personal info shows it. */
	private void changeCompanyShows(String company) {
		click(R.id.chgusr);
		awaitScreen(UsrChg.class);
		type(R.id.company, company);
		click(R.id.submit);
		awaitScreen(Agrxx.class);
		assertTrue(text(R.id.xinxi).contains(company));
	}

	@Test
	public void changeAccountAfterRegisterShowsNewCompany() {
		register("旧公司");
		click(R.id.grxx);
		awaitScreen(Agrxx.class);
		changeCompanyShows("新公司");
	}

	@Test
	public void passwordsMustMatchOnRegisterAndChange() {
		home();
		click(R.id.reg);
		awaitScreen(Reg.class);
		type(R.id.pass, "a");
		type(R.id.confirm, "b");
		click(R.id.reg);
		// A mismatch is caught locally: the toast appears and the screen does not change.
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		assertTrue(screen() instanceof Reg);

		register("C");
		toChange();
		type(R.id.npass, "a");
		type(R.id.confirm, "b");
		click(R.id.submit);
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		assertTrue(screen() instanceof UsrChg);
	}

	@Test
	public void refusedLoginAndRegisterShowServerMessage() throws Exception {
		String zh = newAccount();
		post("usr/reg.d", "uzh", zh, "uname", "R", "upass", md5("pw"), "company", "C");
		login(zh, "wrong");
		// The expected toast is fetched from the server with the same wrong password, so the
		// wording is not fixed in the test.
		awaitToast(post("usr/login.d", "uzh", zh, "upass", md5("wrong")).getString("msg"));
		assertTrue(screen() instanceof Login);

		home();
		click(R.id.reg);
		awaitScreen(Reg.class);
		type(R.id.zhanhao, zh);
		type(R.id.name, "R");
		type(R.id.pass, "pw");
		type(R.id.confirm, "pw");
		type(R.id.company, "C");
		click(R.id.reg);
		// The account already exists, so both the app and this direct post are refused, and the
		// post returns the message expected on screen.
		awaitToast(post("usr/reg.d", "uzh", zh, "uname", "R", "upass", md5("pw"), "company", "C").getString("msg"));
		assertFalse(screen() instanceof Aqdby);
	}

	@Test
	public void refusedCertificateLeavesNextRequestAnswered() {
		register("证明公司");
		click(R.id.grxx);
		awaitScreen(Agrxx.class);
		click(R.id.xszm);
		// The certificate is asked for with no ID typed. The test then waits for the image area to
		// show, closes it, and checks that a later company change is still answered.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> view(R.id.zm).getVisibility() == View.VISIBLE);
		click(R.id.zm);
		changeCompanyShows("后来公司");
	}

	@Test
	public void noServerShowsConnectionMessage() throws Exception {
		int port;
		// Port 0 picks a free port, and the socket is closed at once, so nothing listens there and
		// the app's connection fails.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("lzd.game.web", "http://127.0.0.1:" + port + "/safeEden/r/p/d/");
		try {
			login("x", "y");
			awaitToast("连接网站失败");
		} finally {
			// The server address is restored even when the test fails, since the other tests in
			// this class still need it.
			System.setProperty("lzd.game.web", server.urlHeader());
		}
	}
}
