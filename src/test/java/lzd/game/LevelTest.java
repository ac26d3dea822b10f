/*
 * Tests levels, quizzes and rankings. A player registered through the app opens level 1 from level
 * select, answers by clicking answer rows, and the test checks ticks, buttons, stars and where
 * each reward button leads. Other tests post a result directly to the server and check level
 * select, or check both ranking lists.
 */
package lzd.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class LevelTest extends GameTest {
	/** The stand-in's right answers for the questions of level 1. */
	private static final int[] RIGHT_L1 = { 1, 0, 2, 1, 2 };

	private ImageView icon(int row) {
		// Row i is found as R.id.daan1 + i, so this relies on the daan ids being consecutive.
		return (ImageView) view(R.id.daan1 + row).findViewById(R.id.icon);
	}

	private Dati awaitQuiz(String titleEnd) {
		Dati d = awaitScreen(Dati.class);
		// Waiting for the title ending and for "1. " ensures the new questions are on screen, not
		// only that the screen changed.
		await(() -> text(R.id.title).endsWith(titleEnd) && text(R.id.quest).startsWith("1. "));
		return d;
	}

	/** A new player opens level 1 from level select. */
	private void openQuiz() {
		register("C");
		click(R.id.aqdby);
		awaitScreen(GuanQia.class);
		click(R.id.gk1);
		awaitQuiz("-1");
	}

	/** Answers every question, right or wrong, and submits. */
	private Jiangli answerAll(boolean right) {
		for (int i = 0; i < RIGHT_L1.length; i++) {
			// Wrong answers are derived from the right ones: a right 0 clicks row 1, and any other
			// right answer clicks row 0.
			int a = right ? RIGHT_L1[i] : (RIGHT_L1[i] == 0 ? 1 : 0);
			click(R.id.daan1 + a);
			// next is not clicked on the last question, where it is disabled.
			if (i < RIGHT_L1.length - 1)
				click(R.id.next);
		}
		click(R.id.submit);
		return awaitScreen(Jiangli.class);
	}

	private String rowText(ListView lst, int pos, int id) {
		// The row is built straight from the adapter, so no layout pass is needed. The result is
		// null when the row has no view with that id.
		TextView t = (TextView) lst.getAdapter().getView(pos, null, lst).findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	@Test
	public void rankingListsPlayerThenCompanies() {
		String zh = register("榜单公司");
		click(R.id.jjphb);
		awaitScreen(Ajjphb.class);
		ListView lst = (ListView) view(R.id.lst);
		await(() -> lst.getAdapter().getCount() > 1);
		// Row 0 is the header row, so players are searched from row 1 on.
		assertEquals("名字", rowText(lst, 0, R.id.name));
		boolean found = false;
		for (int i = 1; i < lst.getAdapter().getCount(); i++)
			found |= ("N" + zh).equals(rowText(lst, i, R.id.name));
		assertTrue(found);
		assertTrue(text(R.id.djs).length() > 0);

		click(R.id.phtype);
		// The company list is recognised by its header row having no name view.
		await(() -> rowText(lst, 0, R.id.name) == null);
		found = false;
		for (int i = 1; i < lst.getAdapter().getCount(); i++)
			found |= "榜单公司".equals(rowText(lst, i, R.id.company));
		assertTrue(found);
	}

	@Test
	public void levelSelectFollowsServerResults() throws Exception {
		String zh = newAccount();
		int uid = post("usr/reg.d", "uzh", zh, "uname", "G", "upass", md5("pw"), "company", "C").getInt("uid");
		StringBuilder ans = new StringBuilder();
		for (int a : RIGHT_L1)
			ans.append(ans.length() > 0 ? "," : "").append(a);
		// The list built here is "1,0,2,1,2", and all right earns three stars.
		assertEquals(3, post("uans.d", "uid", uid, "slval", 1, "ans", ans.toString()).getInt("star"));
		login(zh, "pw");
		awaitScreen(Aqdby.class);
		click(R.id.aqdby);
		awaitScreen(GuanQia.class);

		View gk1 = view(R.id.gk1);
		await(() -> shadowOf(((ImageView) gk1.findViewById(R.id.down)).getDrawable()).getCreatedFromResId() == R.drawable.star3);
		// Level 2 opens after a pass, while level 3 stays disabled and dimmed to 0.4 alpha.
		assertTrue(view(R.id.gk2).isEnabled());
		assertFalse(view(R.id.gk3).isEnabled());
		assertEquals(0.4f, view(R.id.gk3).getAlpha(), 0.01);

		String title = text(R.id.title);
		click(R.id.arrow_r);
		// The arrows change the stage number in parentheses in the title, from 1 to 2 and back.
		await(() -> text(R.id.title).equals(title.replace("(1)", "(2)")));
		click(R.id.arrow_l);
		await(() -> text(R.id.title).equals(title));
	}

	@Test
	public void quizTakesAnswersAndGrades() {
		openQuiz();
		assertFalse(view(R.id.prev).isEnabled());
		// Choosing row 2 after row 1 moves the tick, since each question keeps a single answer.
		click(R.id.daan1);
		click(R.id.daan2);
		assertNull(icon(0).getDrawable());
		assertNotNull(icon(1).getDrawable());
		click(R.id.next);
		assertTrue(text(R.id.quest).startsWith("2. "));
		// Question 2 has no answer yet, and going back to question 1 still shows its choice.
		assertNull(icon(1).getDrawable());
		click(R.id.prev);
		assertNotNull(icon(1).getDrawable());
		assertEquals(3, answerAll(true).star);

		// refresh replays the same level. All wrong earns no stars and leaves the next-level
		// button disabled.
		click(R.id.refresh);
		awaitQuiz("-1");
		assertEquals(0, answerAll(false).star);
		assertFalse(view(R.id.newgk).isEnabled());
	}

	@Test
	public void rewardButtonsLeadWhereTheySay() {
		openQuiz();
		answerAll(true);
		click(R.id.refresh);
		awaitQuiz("-1");
		// A replay starts with no answer chosen.
		assertNull(icon(RIGHT_L1[0]).getDrawable());
		answerAll(true);
		click(R.id.newgk);
		awaitQuiz("-2");
		// Submitting with no answers still reaches the reward screen.
		click(R.id.submit);
		awaitScreen(Jiangli.class);
		click(R.id.gklist);
		awaitScreen(GuanQia.class);
	}
}
