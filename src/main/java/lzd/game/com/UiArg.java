/*
 * Keeps the signed-in player's profile, the selected level, and the sound and font helpers in one
 * object. Levels use one 1-based number: each chapter spans 300, split into 20 stages of 15
 * sub-levels, and getCap, getLevel and getSLevel take it apart. refresh loads the profile from a
 * JSON reply and clamps the static selection sellevel to the reached level slevel, and the
 * navigation methods then move it. ctx must be set and init_mplayer called before any sound plays.
 * Background music uses one looping player and effects use another.
 */
package lzd.game.com;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.TextView;

import lzd.game.R;
import lzd.game.tool.Web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiArg {
	
	/**
	 * Shared by every instance; -1 means nothing is selected yet, so the first refresh replaces it
	 * with slevel.
	 */
	private static int sellevel = -1;
	/**
	 * Rank titles, indexed by getDengji from 0 to 16.
	 */
	public static final String[] djName = new String[] {
		"安全小兵",
		"安全副班长",
		"安全正班长",
		"安全副排长",
		"安全正排长",
		"安全副营长",
		"安全正营长",
		"安全副团长",
		"安全正团长",
		"安全副旅长",
		"安全正旅长",
		"安全副师长",
		"安全正师长",
		"安全副军长",
		"安全正军长",
		"安全副司令",
		"安全正司令",
	};

	public static final String[] gcname = new String[] {
		"要我安全", "我要安全",
		"我会安全", "我能安全",
		"将军之路", "南征北战", "戎马一生", "金戈铁马", "久经沙场",
		"鞠躬尽瘁", "赤胆忠心", "知己知彼", "运筹帷幄",
		"破釜沉舟", "调虎离山", "骁勇善战", "视死如归",
		"足智多谋", "能屈能伸", "出奇制胜", "声东击西",
		"暗度陈仓", "博学多才", "雄才大略", "日理万机",
		"攻无不克", "顶天立地", "刀光剑影", "宁死不屈",
		"汗马功劳", "千军万马", "兵不厌诈", "先发制人",
		"后发制人", "居安思危", "警钟长鸣", "曲突徙薪",
		"亡羊补牢", "防微杜渐", "避凶趋吉", "变危为安",
		"转危为安", "去危就安", "百不失一", "万无一失",
		"万全之策", "计出万全", "谋无遗策", "铜墙铁壁",
		"安全第一", "固若金汤", "安然无恙", "安之若素",
		"安如磐石", "国泰民安", "安富尊荣", "安闲自得",
		"安不忘危", "乐道安贫", "安心落意", "安然如故",
		"安心定志", "安若泰山", "安枕而卧", "安国宁家",
		"安危与共", "安安稳稳", "临危不惧", "扶危济困",
		"临危授命", "危言危行", "岌岌可危", "临危不惮",
		"乘人之危", "危言耸听", "临危受命", "安危与共",
		"临危下石", "危如累卵", "济困扶危", "危在旦夕",
		"事危累卵", "人心惟危", "危机四伏", "转危为安",
		"安不忘危", "安室利处", "剥茧抽丝", "擘肌分理",
		"不差毫发", "不遗巨细", "朝秦暮楚", "抽丝剥茧",
		"堤溃蚁孔", "滴水不漏", "睹微知著", "防微杜渐",
		"分寸之末", "毫分缕析", "计出万全", "金石之计",
		"精雕细刻", "精耕细作", "刻画入微", "刻章琢句",
		"秋豪之末", "人人自危", "乳间股脚", "视微知著",
		"丝丝入扣", "条解支劈", "无微不至", "细针密缕",
		"心细如发", "心细于发", "寻幽入微", "一丝不苟",
		"蚁穴坏堤", "猿穴坏山", "贼去关门",
	};
	public static final int[] capRes = new int[] {
		R.drawable.ywaq, R.drawable.wyaq, R.drawable.whaq, R.drawable.wnaq,
		R.drawable.jjzl, R.drawable.nzbz, R.drawable.rmys, R.drawable.jgtm, R.drawable.jjsc,
		R.drawable.jgjc, R.drawable.cdzx, R.drawable.zjzb, R.drawable.ycww, R.drawable.pfcz, R.drawable.dhls,
		R.drawable.xysz, R.drawable.ssrg, R.drawable.zzdm, R.drawable.nqns, R.drawable.cqzs,
		R.drawable.sdjx, R.drawable.adcc, R.drawable.bxdc, R.drawable.xcdl, R.drawable.rlwj,
		R.drawable.gwbk, R.drawable.dtld, R.drawable.djjy, R.drawable.nsbq, R.drawable.hmgl,
		R.drawable.qjwm, R.drawable.bbyz, R.drawable.xfzr, R.drawable.hfzr, R.drawable.jasw,
		R.drawable.jzcm, R.drawable.qttx, R.drawable.wybn, R.drawable.fdjw, R.drawable.bxqj,
		R.drawable.bwwa, R.drawable.zwwa, R.drawable.qwja, R.drawable.bbsy, R.drawable.wwys,
		R.drawable.wqzc, R.drawable.jcwq, R.drawable.mwyc, R.drawable.tqtb, R.drawable.aqdy,
		R.drawable.grjt, R.drawable.arwy, R.drawable.azrt, R.drawable.arps, R.drawable.gtma,
		R.drawable.afzr, R.drawable.axzd, R.drawable.abww,R.drawable.ldap, R.drawable.axly,
		R.drawable.arrg, R.drawable.axdz, R.drawable.arts, R.drawable.azew, R.drawable.agnj,
		R.drawable.awyg, R.drawable.aaww, R.drawable.lwbj, R.drawable.fwjk, R.drawable.lwsm,
		R.drawable.wywx, R.drawable.jjkw, R.drawable.lwbs, R.drawable.crzw, R.drawable.wyst,
		R.drawable.lwsm, R.drawable.awyg, R.drawable.lwxs,R.drawable.wrll, R.drawable.jkfw,
		R.drawable.wzdx, R.drawable.swll, R.drawable.rxww,R.drawable.wjsf, R.drawable.zwwa,
		R.drawable.abww,R.drawable.aslc, R.drawable.bjcs,R.drawable.bjfl, R.drawable.bchf, R.drawable.byjx, R.drawable.zqmc,
		R.drawable.csbj, R.drawable.dkyk,R.drawable.dsbl, R.drawable.zwzz,R.drawable.fdjw, R.drawable.fczm, R.drawable.hflx,
		R.drawable.jcwq, R.drawable.jszj,R.drawable.jdxk, R.drawable.jgxz,R.drawable.khrw, R.drawable.kzzj,R.drawable.qhzm,
		R.drawable.rrzw,R.drawable.rjgj, R.drawable.swzz,R.drawable.ssrk, R.drawable.tjzp, R.drawable.wwbz,
		R.drawable.xzml, R.drawable.xxrf, R.drawable.xxyf, R.drawable.xyrw, R.drawable.ysbg,
		R.drawable.yxht, R.drawable.yxhs, R.drawable.zqgm
	};
	/**
	 * Example for 316: chapter 315/300+1 = 2, stage 315/15 = 21 and 21%20+1 = 2, sub-level
	 * 315%15+1 = 1.
	 */
	public int getCap(int slval) {
		return (slval-1)/300+1;
	}
	public int getLevel(int slval) {
		return (slval-1)/15%20+1;
	}
	public int getSLevel(int slval) {
		return ((slval-1)%15+1);
	}
	public int getCap() {
		return getCap(sellevel);
	}
	public int getLevel() {
		return getLevel(sellevel);
	}
	
	
	public String name;
	public String danwei;
	public int uid;
	
	public int score;
	public int hour;
	
	public int yscore;
	/**
	 * Highest reached level in the same numbering, read from "slval".
	 */
	private int slevel;
	public int pm;
	public int cpm;
	public int jl, tjl;
	
	/**
	 * One value per sub-level position of a stage, filled by refresh_gk.
	 */
	public int[] gk;
	
	public String zhanghao;
	public String pass;
	
	public ViewMgr mgr; 
	public Context ctx;
	public Web web;
	
	/**
	 * index is a position inside the selected stage. For example, sellevel 20 lies in block 1, so
	 * index 3 is enabled when 18 <= slevel.
	 */
	public boolean isEnableGQ(int index) {
		int tc = (sellevel-1)/15;
		return tc*15+index<=slevel;
	}
	
	/**
	 * Clears gk and refills it from the "gk" array, placing each entry by its slid reduced to a
	 * sub-level position, so slid 17 lands in gk[1]. Returns true only when the array exists and
	 * parses; a parse error partway through returns false and leaves gk partly filled.
	 */
	public boolean refresh_gk(JSONObject result) {
		try {
			if (!result.isNull("gk")) {
				for (int i = 0; i < gk.length; ++i)
					gk[i] = 0;
				JSONArray a = result.getJSONArray("gk");
				for (int i = 0; i < a.length(); ++i) {
					JSONObject item = a.getJSONObject(i);
					// A slid of 0 gives -1 here and is skipped by the range check.
					int slid = getSLevel(item.getInt("slid"))-1;
					int rval = item.getInt("rval");
					if (slid < gk.length && slid >= 0)
						gk[slid] = rval;
				}
				return true;
			}
		} catch (JSONException e) {
			return false;
		}
		return false;
	}
	/**
	 * A missing required key stops parsing and returns false, and fields already assigned keep
	 * their new values. jl and tjl default to 0 when absent.
	 */
	public boolean refresh(JSONObject json) {
		try {
			name = json.getString("uname");
			danwei = json.getString("company");
			uid = json.getInt("uid");
			
			hour = json.getInt("shour");
			score = json.getInt("score");
			yscore = json.getInt("yearScore");
			slevel = json.getInt("slval");
			pm = json.getInt("pm");
			cpm = json.getInt("cpm");
			jl = json.has("jl")?json.getInt("jl"):0;
			tjl = json.has("tjl")?json.getInt("tjl"):0;
			
			// getSLevel(15) is 15, one slot per sub-level; the array is made once and then reused.
			if (gk==null)
				gk = new int[getSLevel(15)];
			// The return value is ignored, so a reply without "gk" leaves the previous values.
			refresh_gk(json);
			
			// Keeps the selection within 1..slevel.
			if (sellevel > slevel || sellevel<1)
				sellevel = slevel;
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
	public int getSlevel() {
		return getSLevel(slevel);
	}
	/**
	 * Jumps to the last sub-level of the previous stage, so 20 becomes 15. In the first stage it
	 * returns false and leaves the selection unchanged.
	 */
	public boolean prevLevel() {
		int tc = (sellevel-1)/15;
		if (tc > 0) {
			--tc;
			sellevel = tc*15+15;
			return true;
		}
		return false;
	}
	/**
	 * Steps one sub-level forward but never past slevel; at or above it, the selection is set to
	 * slevel and false is returned.
	 */
	public boolean nextSLevel() {
		if (sellevel < slevel){
			++sellevel;
			return true;
		} else {
			sellevel = slevel;
			return false;
		}
	}
	/**
	 * index is 0-based inside the current stage: sellevel 20 with index 4 gives 15+4+1 = 20.
	 */
	public void selLevel(int index) {
		int tc = (sellevel-1)/15;
		sellevel = tc*15+index+1;
	}

	/**
	 * Moves to the first sub-level of the next stage, limited to gcname.length*20 stages; this
	 * check does not compare with slevel.
	 */
	public boolean nextLevel() {
		int tc = (sellevel-1)/15;
		if (tc+1 < gcname.length*20) {
			++tc;
			sellevel = tc*15+1;
			return true;
		}
		return false;
	}
	
	public String getCaptName(int capt) {
		// Chapters past the named list get a generated name numbered from 1, e.g. with 120 names,
		// chapter 121 gives number 1.
		return capt>0&&capt<=gcname.length?gcname[capt-1]:String.format("将军丰碑%d",capt-gcname.length);
	}

	public String getGuanQiaStr() {
		return String.format("%s(%d)", getCaptName(getCap(sellevel)), getLevel(sellevel));
	}

	/**
	 * Maps a score to a rank index by fixed thresholds, so 250 is under 300 and gives 1.
	 */
	public int getDengji(int score) {
		return score<100?0:score<300?1:score<500?2:score<700?3:score<1000?4:score<2000?5:score<3000?6:
			score<4000?7:score<6000?8:score<8000?9:score<10000?10:score<14000?11:score<20000?12:score<40000?13:
				score<70000?14:score<100000?15:16;
	}
	public int getDengji() {
		return getDengji(score);
	}
	/**
	 * Distance to the next getDengji threshold, so 250 needs 50; the top rank uses 1000000000 as
	 * its bound.
	 */
	public int getScoreForNextDj() {
		return (score<100?100:score<300?300:score<500?500:score<700?700:score<1000?1000:score<2000?2000:score<3000?3000:
			score<4000?4000:score<6000?6000:score<8000?8000:score<10000?10000:score<14000?14000:score<20000?20000:score<40000?40000:
				score<70000?70000:score<100000?100000:1000000000) - score;
	}
	
	
	
	public String getDengjiStr() {
		return djName[getDengji()];
	}

	public String getDengjiStr(int dj) {
		// An index past the title list gives "???".
		return dj<djName.length?djName[dj]:"???";
	}

	public int getQuestLevel() {
		return sellevel;
	}

	// sound
	private AssetManager assets;
	private MediaPlayer mp, mps;
	private String curBgSnd;

	/**
	 * Must run before any playback, since mp_play opens files through assets.
	 */
	public void init_mplayer() {
		assets = ctx.getAssets();
		
		am = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
	}
	
	private Typeface typeFace;
	/**
	 * The font is loaded from assets once and reused for later TextViews.
	 */
	public void setFont(TextView tv) 
	{
		if (null == typeFace)
		{
			typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/font.ttf"); 
		}
			
		tv.setTypeface(typeFace);
	}
	
	/**
	 * Plays "sound/"+resid from assets at the given volume. The descriptor is closed in finally
	 * even if setDataSource throws. Any exception is printed and the player is still returned,
	 * possibly unprepared or unstarted.
	 */
	private MediaPlayer mp_play(String resid, float volume, boolean looping) {
		MediaPlayer p = null;
		try {
			p = new MediaPlayer();

			p.setAudioStreamType(AudioManager.STREAM_SYSTEM); 
			AssetFileDescriptor fd = assets.openFd("sound/" + resid);
			try {
				p.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			} finally {
				fd.close();
			}
			p.setLooping(looping);
			p.prepare();
			p.setVolume(volume, volume);
			p.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
		
	}
	public void playbg(String resid) {
		if (!isSilent())
			_playbg(resid);
	}
	/**
	 * A request for the track already set is ignored, and null stops the current track without
	 * starting another.
	 */
	private void _playbg(String resid) {
		if (curBgSnd == null || !curBgSnd.equals(resid)) {
			try {
				if (mp != null) {
					if (mp.isPlaying())
						mp.stop();
					mp.release();
					mp = null;
				}
			} catch (IllegalStateException e) {
			}
			curBgSnd = resid;
			if (resid != null) {
				playingSound = resid;
				mp = mp_play(resid, 1.0f, true);
			}
		}
	}
	/**
	 * Last non-null background track asked for, kept so setSilent can resume it.
	 */
	String playingSound = null;
	public void play(String resid) {
		play(resid, 1.0f);
	}
	/**
	 * Effects share one player: the previous one is stopped and released first, and the new one
	 * releases itself on completion or error. The catch covers a player that its listener already
	 * released.
	 */
	public void play(String resid, float volume) {
		if (!silent) {
			try {
				if (mps != null) {
					if (mps.isPlaying())
						mps.stop();
					mps.release();
				}
			} catch (IllegalStateException e) {
			}
			mps = mp_play(resid, volume, false);
			mps.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						mp.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mps.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						mp.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		}
	}

	private boolean pause = false;
	
	/**
	 * true stops the background player but keeps curBgSnd. false after a pause clears curBgSnd so
	 * _playbg does not skip the same name, then restarts it.
	 */
	public void play_pause(boolean b) {
		if (b) {
			try {
				if (mp != null && mp.isPlaying()) {
					mp.stop();
					mp.release();
				}
			} catch (IllegalStateException e) {
			}
		} else if (pause && curBgSnd != null) {
			// 继续播放
			String c = curBgSnd;
			curBgSnd = null;
			_playbg(c);
		}
		pause = b;
	}
	
	private boolean silent = false;
	public AudioManager am = null;
	public boolean isSilent() {
		return silent;
	}
	/**
	 * Turning silence on stops the background track; turning it off restarts playingSound.
	 */
	public void setSilent(boolean silent) {
		this.silent = silent;
		_playbg(silent?null:playingSound);
	}
}
