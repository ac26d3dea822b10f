/*
 * Hosts every screen in one ViewFlipper used as a stack. viewMgr pushes, pops and replaces child
 * views, and tells each view's Bview, found under the tag_mgr tag, when it is shown, hidden or
 * destroyed. The shared UiArg hands viewMgr, the web helper, this context and the media player to
 * each screen. Screens report completion through finish, which picks the next screen from the
 * reporter's class and the ok flag. The back key is first offered to the top screen, and the sound
 * button toggles silent mode.
 */
package lzd.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import lzd.game.com.Bview;
import lzd.game.com.IFinishCallback;
import lzd.game.com.UiArg;
import lzd.game.com.ViewMgr;
import lzd.game.tool.Web;

/**
 * MainActivity管理类
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * 总图层控制容器
     */
    private ViewFlipper body;
    /**
     * 整体参数信息
     */
    private UiArg arg;
    /**
     * 完成回调处理
     */
    private IFinishCallback finish = new IFinishCallback() {

        @Override
        public void onFinish(Object ok, Object from) {
            // ok is unboxed from Boolean, so every caller must pass a Boolean. A successful report
            // from any class not listed below triggers no navigation.
            if ((Boolean) ok) {//操作成功
                if (Aqdby.class.isInstance(from)//请登陆
                        || Dati.class.isInstance(from)//答题结束
                        || from == null) {//初始化
                    gotoGuanQia();//转到关卡
                } else if (Reg.class.isInstance(from)
                        || Login.class.isInstance(from)) {//注册或者登陆成功
                    gotoDby();//转去答辩页面
                } else if (GuanQia.class.isInstance(from)) {//当前关卡完成
                    gotoDati();
                } else if (AgetNotice.class.isInstance(from)) {//显示赞助单位或者公告信息
                    gotoMain();
                } else if (UsrChg.class.isInstance(from)) {//当前账号修改关闭
                    viewMgr.popView(((UsrChg) from).getRootView());
                }

            } else {//操作失败
                // On failure only GuanQia returns to the home screen; every other failure behaves
                // like the back key.
                if (GuanQia.class.isInstance(from)) {//当前关卡下载失败
                    gotoMain();
                } else {
                    MainActivity.this.onBackPressed();
                }
            }
        }
    };
    /**
     * 提交Viewmgr
     */
    private ViewMgr viewMgr = new ViewMgr() {

        @Override
        public void pushView(View v) {
            if (body.isFlipping()) {
                body.stopFlipping();
            }
            body.clearAnimation();
            body.addView(v);
            // After addView the count is at least one, so this branch always runs.
            // getDisplayedChild still points at the previous screen because the new view was
            // appended at the end. On the first push that index is 0, the new view itself, so it
            // gets a hide call just before the show call.
            int cnum = body.getChildCount();
            if (cnum > 0) {
                int i = body.getDisplayedChild();
                View ov = body.getChildAt(i);//原先的view设置为不显示
                this.onShowView(ov, false);
            }
            int index = body.getChildCount() - 1;
            body.setDisplayedChild(index);
            this.onShowView(v, true);

        }

        @Override
        public void popView(View v) {
            // v must be the top child. With 3 children, index 1 is displayed, then v is destroyed
            // and removed.
            int index = body.getChildCount() - 2;
            if (body.isFlipping()) {
                body.stopFlipping();
            }
            body.clearAnimation();
            body.setDisplayedChild(index);
            onDestoryView(v);
            body.removeView(v);
            int cnum = body.getChildCount();
            // The hide call comes after removal and still reaches v's Bview, because the tag stays
            // on the detached view.
            onShowView(v, false);
            if (cnum > 0) {
                int i = body.getDisplayedChild();
                onShowView(body.getChildAt(i), true);
            }
        }

        private void onDestoryView(View v) {
            Object tag = v.getTag(R.id.tag_mgr);
            if (tag != null && tag instanceof Bview) {
                ((Bview) tag).onDestory();
            }
        }

        private void onShowView(View v, boolean bshow) {
            Object tag = v.getTag(R.id.tag_mgr);
            if (tag != null && tag instanceof Bview) {
                ((Bview) tag).onShowView(bshow);
            }
        }

        @Override
        public ViewGroup getRoot() {
            return body;
        }

        @Override
        public void replaceView(View oldView, View newView) {
            // Only replaced views get this 20, 30, 20, 0 pixel padding. The new view is displayed
            // before the old one is destroyed and removed.
            newView.setPadding(20, 30, 20, 0);
            if (body.isFlipping()) {
                body.stopFlipping();
            }
            body.clearAnimation();
            body.addView(newView);
            int index = body.getChildCount() - 1;
            body.setDisplayedChild(index);
            onDestoryView(oldView);
            body.removeView(oldView);
        }

        @Override
        public void popView(int num) {
            int cnum = body.getChildCount();
            // With cnum 4 and num 2, child 1 is displayed, children 2 and 3 are destroyed, and
            // removeViews(2, 2) drops them. When num is not below the child count nothing is
            // removed, but the input method is still closed and the current screen is shown again.
            if (cnum > num) {
                View v = body.getChildAt(cnum - 1);
                onShowView(v, false);
                body.clearAnimation();
                body.setDisplayedChild(cnum - num - 1);
                //释放不需要的view
                for (int i = cnum - num; i < cnum; i++) {
                    View v1 = body.getChildAt(i);
                    onDestoryView(v1);
                }
                body.removeViews(cnum - num, num);
            }

            Bview.closeInputMethod(MainActivity.this, body);

            if (body.getChildCount() > 0) {
                int i = body.getDisplayedChild();
                View v = body.getChildAt(i);
                onShowView(v, true);
            }
        }

    };
    /**
     * 静音按钮状态
     */
    private ImageView sound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.amain);
        // arg is filled in and body is looked up before gotoNotice, because the first screen's
        // onInit receives arg and pushView works on body.
        arg = new UiArg();
        arg.mgr = this.viewMgr;
        arg.web = new Web(this);
        arg.ctx = this;
        arg.init_mplayer();
        body = (ViewFlipper) findViewById(R.id.root);
        body.setInAnimation(this, android.R.anim.fade_in);
        body.setOutAnimation(this, android.R.anim.fade_out);
        gotoNotice();
        sound = (ImageView) findViewById(R.id.sound);
        sound.setOnClickListener(this);
    }

    /**
     * 进入公告页面
     */
    private void gotoNotice() {
        AgetNotice mgr = new AgetNotice();
        viewMgr.pushView(mgr.onInit(this, body, getLayoutInflater(), body, arg, finish));
    }

    /**
     * 进入答辩题首页
     */
    private void gotoMain() {
        Main mgr = new Main();
        viewMgr.pushView(mgr.onInit(this, body, getLayoutInflater(), body, arg, finish));
    }

    @Override
    protected void onResume() {
        // play_pause receives false when the activity resumes and true when it pauses.
        arg.play_pause(false);
        super.onResume();
    }

    @Override
    protected void onPause() {
        arg.play_pause(true);
        super.onPause();
    }

    /**
     * 转到答辩页面
     */
    protected void gotoDby() {
        Aqdby gk = new Aqdby();
        viewMgr.pushView(gk.onInit(this, body, getLayoutInflater(), body, arg, finish));
    }

    /**
     * 转到关卡选择界面
     */
    protected void gotoGuanQia() {
        GuanQia gk = new GuanQia();
        viewMgr.pushView(gk.onInit(this, body, getLayoutInflater(), body, arg, finish));
    }

    /**
     * 转到答题界面
     */
    protected void gotoDati() {
        Dati dt = new Dati();
        viewMgr.pushView(dt.onInit(this, body, getLayoutInflater(), body, arg, finish));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is offered to the top screen, whose Bview comes
        // from Bview.getMgr. If goBack returns true the key is consumed; otherwise default
        // handling follows.
        if (body.getChildCount() > 0 && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            View v = body.getChildAt(body.getDisplayedChild());
            Bview c = (Bview) Bview.getMgr(v);
            if (c.goBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sound:
                switchSilent();
                break;
        }
    }

    /**
     * 静音状态切换
     */
    private void switchSilent() {
        // The new state is the opposite of arg's current flag, and the icon is switched to match
        // before the flag is stored.
        boolean silent = !arg.isSilent();
        sound.setImageResource(silent ? R.drawable.i_silent : R.drawable.i_sound);
        arg.setSilent(silent);
    }
}
