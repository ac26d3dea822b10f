/*
 * Checks UiArg's level, rank and refresh arithmetic and Ajjphb's prize tables without the server.
 * player builds a UiArg from a reply that holds every field refresh needs; refresh returns true
 * for such a reply.
 */
package lzd.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lzd.game.com.UiArg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static UiArg player(int slval, int score) throws Exception {
		UiArg arg = new UiArg();
		assertTrue(arg.refresh(new JSONObject().put("uname", "n").put("company", "c").put("uid", 1)
				.put("shour", 0).put("score", score).put("yearScore", 0).put("slval", slval)
				.put("pm", 1).put("cpm", 1)));
		return arg;
	}

	@Test
	public void levelArithmetic() throws Exception {
		player(1, 0);
		UiArg arg = player(20, 0);
		// After refresh the quest level is 1 even though slval is 20.
		assertEquals(1, arg.getQuestLevel());
		// Traced numbers: levels 300 and 301 fall in caps 1 and 2. Level 16 is in stage 2 at
		// position 1, and level 30 sits at position 15, so stages hold 15 levels.
		assertEquals(1, arg.getCap(300));
		assertEquals(2, arg.getCap(301));
		assertEquals(1, arg.getLevel(301));
		assertEquals(2, arg.getLevel(16));
		assertEquals(1, arg.getSLevel(16));
		assertEquals(15, arg.getSLevel(30));

		// nextLevel jumps a stage (1 to 16) and nextSLevel steps one level (16 to 17). prevLevel
		// goes from 17 to 15 and is refused in stage 1.
		assertTrue(arg.nextLevel());
		assertEquals(16, arg.getQuestLevel());
		// With slval 20, levels 16 to 20 of stage 2 are open: 5 are open and the 6th is not.
		assertTrue(arg.isEnableGQ(5));
		assertFalse(arg.isEnableGQ(6));
		assertTrue(arg.nextSLevel());
		assertEquals(17, arg.getQuestLevel());
		assertTrue(arg.prevLevel());
		assertEquals(15, arg.getQuestLevel());
		assertFalse(arg.prevLevel());
		arg.nextLevel();
		// Selecting index 4 in stage 2 gives level 20, the highest open level, so nextSLevel is
		// refused.
		arg.selLevel(4);
		assertFalse(arg.nextSLevel());
		assertEquals(20, arg.getQuestLevel());
		assertEquals("要我安全(2)", arg.getGuanQiaStr());
		// Cap numbers past gcname continue in a second list, numbered from 1.
		assertEquals("将军丰碑1", arg.getCaptName(UiArg.gcname.length + 1));
		assertEquals(1, player(1, 0).getQuestLevel());
	}

	@Test
	public void ranksByScore() throws Exception {
		// Rank edges: 99 points is rank 0, 100 is rank 1, 99999 is rank 15, and 100000 is the top
		// rank, 16.
		assertEquals(0, player(1, 99).getDengji());
		assertEquals(1, player(1, 100).getDengji());
		assertEquals(15, player(1, 99999).getDengji());
		UiArg top = player(1, 100000);
		assertEquals(16, top.getDengji());
		assertEquals(UiArg.djName[16], top.getDengjiStr());
		assertEquals("???", top.getDengjiStr(17));
		// Points still needed: 99 needs 1, 100 needs 200, and the top rank is measured against
		// 1000000000.
		assertEquals(1, player(1, 99).getScoreForNextDj());
		assertEquals(200, player(1, 100).getScoreForNextDj());
		assertEquals(1000000000 - 100000, top.getScoreForNextDj());
	}

	@Test
	public void refreshOnPartialReplies() throws Exception {
		UiArg arg = player(1, 0);
		// jl stays 0 when the reply has no jl.
		assertEquals(0, arg.jl);
		// gk is indexed by position within the stage: slid 17 goes to gk[1] and slid 30 to gk[14].
		JSONObject gk = new JSONObject("{\"gk\":[{\"slid\":17,\"rval\":2},{\"slid\":30,\"rval\":3}]}");
		assertTrue(arg.refresh_gk(gk));
		assertEquals(2, arg.gk[1]);
		assertEquals(3, arg.gk[14]);
		// A reply without gk returns false and leaves the old stars in place.
		assertFalse(arg.refresh_gk(new JSONObject()));
		assertEquals(2, arg.gk[1]);
		// A partial reply returns false but still applies the fields it holds.
		assertFalse(arg.refresh(new JSONObject().put("uname", "other")));
		assertEquals("other", arg.name);
		UiArg full = new UiArg();
		assertTrue(full.refresh(new JSONObject(gk.toString()).put("uname", "n").put("company", "c")
				.put("uid", 1).put("shour", 0).put("score", 0).put("yearScore", 0).put("slval", 1)
				.put("pm", 1).put("cpm", 1).put("jl", 50).put("tjl", 200)));
		assertEquals(50, full.jl);
		assertEquals(3, full.gk[14]);
	}

	@Test
	public void prizeTiersAtTheirEdges() {
		Ajjphb p = new Ajjphb();
		// Prize tiers by place: 0 gets the first prize; 1 to 3 the second; 4 to 17 the third; 18
		// to 107 the encouragement prize; 108 gets nothing.
		int[] edges = { 0, 1, 3, 4, 17, 18, 107, 108 };
		String[] dj = new String[edges.length];
		int[] jq = new int[edges.length];
		for (int i = 0; i < edges.length; i++) {
			dj[i] = p.getjldj(edges[i]);
			jq[i] = p.getjljq(edges[i]);
		}
		assertArrayEquals(new String[] { "一等奖", "二等奖", "二等奖", "三等奖", "三等奖", "鼓励奖", "鼓励奖", "" }, dj);
		assertArrayEquals(new int[] { 1000, 500, 500, 200, 200, 50, 50, 0 }, jq);
		// The organisation award covers places up to 19 and stops at 20.
		assertEquals("优秀组织奖", p.getdwjl(19));
		assertEquals("", p.getdwjl(20));
	}
}
