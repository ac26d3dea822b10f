/*
 * Drives the home screen. onInit inflates it, wires the login, register and blinking about-us
 * buttons, and starts loading the sponsor title. Each button builds another screen on the same
 * inflater and container and pushes it through arg.mgr, so the home screen stays beneath it in the
 * stack. The sponsor title shows a placeholder at once and is replaced by notice text fetched in
 * the background; tapping it opens the notice screen. onShowView tags this screen whenever it is
 * shown, and onFinishCB restores it when a callback arrives.
 */
package lzd.game;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lzd.game.com.IFinishCallback;
import lzd.game.com.MgrView;
import lzd.game.com.UiArg;
import lzd.game.dat.GetNoticeTask;
import lzd.game.tool.NetworkImageGetter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序首页控制台
 *
 */
public class Main extends MgrView {

    @Override
    protected void onFinishCB(Object ok, Object from) {
        // Restores whatever tagCurrentView recorded the last time this screen was shown.
        restoreCurrentView();
    }

    @Override
    public void onShowView(boolean en) {
        if (en) {
            tagCurrentView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us:
                onAboutUS();
                break;
            case R.id.reg:
                onreg();
                break;
            case R.id.login:
                onlogin();
                break;
        }
    }

    /**
     * 跳转到关于我们界面
     */
    private void onAboutUS() {
        Aboutus abs = new Aboutus();
        arg.mgr.pushView(abs.onInit(maty, root, inflater, container, arg, finish));
    }

    /**
     * 跳转到注册
     */
    private void onreg() {
        Reg reg = new Reg();
        arg.mgr.pushView(reg.onInit(maty, root, inflater, container, arg, parentFinish));
    }

    /**
     * 跳转到用户登录
     */
    private void onlogin() {
        Login login = new Login();
        arg.mgr.pushView(login.onInit(maty, root, inflater, container, arg, parentFinish));
    }

    /**
     * 显示赞助单位联系信息
     */
    private void onShowZanZhuDanWei() {
        AgetNotice mgr = new AgetNotice();
        // type is set before onInit, so the notice screen is created with type 3 in place, unlike
        // the type 2 request used for the sponsor title.
        mgr.type = 3;
        arg.mgr.pushView(mgr.onInit(maty, root, inflater, container, arg, parentFinish));
    }

    @Override
    public View onInit(Activity aty, View root, LayoutInflater inflater,
                       ViewGroup container, UiArg arg, IFinishCallback finish) throws IllegalStateException {
        View view = inflater.inflate(R.layout.ahome, container, false);
        super.onInit(aty, view, inflater, container, arg, finish);
        enableClick(R.id.login);
        enableClick(R.id.reg);
        View v = view.findViewById(R.id.about_us);
        // The animator is loaded from the button's own context and bound to it before starting, so
        // only the about-us button blinks.
        Animator an = AnimatorInflater.loadAnimator(v.getContext(), R.animator.sa_blink);
        an.setTarget(v);
        an.start();
        v.setOnClickListener(this);
        arg.playbg("bg_def.mp3");

        showZhanZhu();

        // The sponsor title doubles as a button that opens the notice screen.
        view.findViewById(R.id.textView2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowZanZhuDanWei();
            }
        });

        return view;
    }

    /**
     * 设置赞助单位标题
     *
     * @param html 标题的HTML内容
     */
    void setZanZhuTitle(String html) {
        TextView v = (TextView) root.findViewById(R.id.textView2);
        // NetworkImageGetter resolves any img tags in the HTML, and the null tag handler leaves
        // tags that Html does not know unhandled.
        v.setText(Html.fromHtml(html, new NetworkImageGetter(), null));
    }

    /**
     * 显示赞助单位
     */
    private void showZhanZhu() {
        // The placeholder is set first so the title is never empty while the request runs; a
        // successful reply overwrites it.
        setZanZhuTitle("<font color='#FF8888'>+荣誉赞助单位</font><br/>正在招募中.....");
        try {
            JSONObject params = new JSONObject();
            params.put("type", 2);
            new GetNoticeTask(arg.web) {

                @Override
                protected void onPostExecute(JSONObject result) {
                    super.onPostExecute(result);
                    // On a null result only an error is shown, and the placeholder title stays.
                    if (result == null) {
                        showError("发生了错误");
                    } else {
                        try {
                            String notice = result.getString("notice");
                            // The text update is posted through root so it runs on that view's
                            // thread; notice is captured as an effectively final local.
                            root.post(new Runnable() {
                                @Override
                                public void run() {
                                    setZanZhuTitle(notice);
                                }
                            });
                        } catch (JSONException e1) {
                            // A reply with no notice string makes this screen call goBack, also
                            // posted through root.
                            root.post(new Runnable() {
                                @Override
                                public void run() {
                                    goBack();
                                }
                            });
                        }
                    }
                }

            }.execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
