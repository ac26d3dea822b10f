/*
 * Shows the end-of-round result screen. Callers set star and tip on the public fields before
 * onInit, which reads them to choose the background, sound, visible stars and whether the
 * next-level button works. onInit also inflates the layout, fills the score and tip text, starts
 * background music and wires three buttons. Each button reports back through parentFinish, and the
 * next-level button advances the level first. The back key is swallowed.
 */
package lzd.game;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lzd.game.com.IFinishCallback;
import lzd.game.com.MgrView;
import lzd.game.com.UiArg;

/**
 * 奖励管理器
 *
 */
public class Jiangli extends MgrView  {

    /**
     * 要显示的星级
     */
    public int star;
    /**
     * 得分
     */
    private TextView score;
    /**
     * 提示信息
     */
    public String tip;
    /**
     * 星1
     */
    private ImageView star1;
    /**
     * 星2
     */
    private ImageView star2;
    /**
     * 星3
     */
    private ImageView star3;

    @Override
    protected void onFinishCB(Object ok, Object from) {
    }

    @Override
    public void onClick(View v) {

        // Every button ends this screen through parentFinish with ok true. Only the from argument
        // differs: null for the level list, and this screen for both replay buttons.
        switch (v.getId()) {
            case R.id.gklist:
                gotoGuanQia();
                break;
            case R.id.refresh:
                gotoDati();
                break;
            case R.id.newgk:
                gotoNextDati();
                break;
        }
    }

    /**
     * 转到下一关的答题
     */
    private void gotoNextDati() {
        // The level is advanced on arg before reporting, so whatever reacts to the finish callback
        // already sees the next level.
        arg.nextSLevel();
        gotoDati();
    }

    /**
     * 进入答题界面
     */
    private void gotoDati() {
        parentFinish.onFinish(true, this);
    }

    /**
     * 转到关卡选择界面
     */
    private void gotoGuanQia() {
        parentFinish.onFinish(true, null);
    }

    /**
     * Returning true marks the back key as handled, so MainActivity.onKeyDown skips the default
     * back action. This screen can only be left through its buttons.
     */
    @Override
    public boolean goBack() {
        //不允许返回
        return true;
    }

    @Override
    public View onInit(Activity aty, View root, LayoutInflater inflater,
                       ViewGroup container, UiArg arg, IFinishCallback finish) throws IllegalStateException {
        View view = inflater.inflate(R.layout.ajiangli, container, false);
        // super.onInit receives the freshly inflated view instead of the root argument, so later
        // lookups run against this screen's own layout.
        super.onInit(aty, view, inflater, container, arg, finish);

        star1 = (ImageView) view.findViewById(R.id.star1);
        star2 = (ImageView) view.findViewById(R.id.star2);
        star3 = (ImageView) view.findViewById(R.id.star3);
        score = (TextView) view.findViewById(R.id.score);
        score.setText(String.format("得分:%d\r\n距离%s还差%d分", star, arg.getDengjiStr(arg.getDengji() + 1), arg.getScoreForNextDj()));
        arg.setFont(score);
        TextView t = (TextView) view.findViewById(R.id.tip);
        t.setText(tip);
        arg.setFont(t);
        arg.playbg("bg_def.mp3");
        // One star hides the outer two images, leaving star2. Two stars hide only star2, leaving
        // star1 and star3. Any other nonzero value, including negatives, falls to the default and
        // shows all three.
        switch (star) {
            case 0://无星
                View n = view.findViewById(R.id.newgk);
                star1.setVisibility(View.GONE);
                star2.setVisibility(View.GONE);
                star3.setVisibility(View.GONE);
                //无新关可选，只能重新答题
                n.setEnabled(false);
                // Dimming to 0.4 alpha makes the disabled next-level button look unavailable as
                // well as ignoring taps.
                n.setAlpha(0.4f);
                arg.play("lost.mp3");
                view.setBackgroundResource(R.drawable.bgf);
                break;
            case 1://1星
                view.setBackgroundResource(R.drawable.bgt);
                star1.setVisibility(View.GONE);
                star3.setVisibility(View.GONE);
                arg.play("win.mp3");
                break;
            case 2://2星
                view.setBackgroundResource(R.drawable.bgt);
                star2.setVisibility(View.GONE);
                arg.play("win.mp3");
                break;
            default:
                //三星
                arg.play("win.mp3");
                view.setBackgroundResource(R.drawable.bgt);
                break;
        }

        enableClick(R.id.gklist);
        enableClick(R.id.refresh);
        enableClick(R.id.newgk);

        return view;
    }
}
