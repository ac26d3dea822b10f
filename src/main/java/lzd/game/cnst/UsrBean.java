/*
 * Collects the string keys for user record fields as public constants, so code that reads or
 * writes those fields shares one spelling.
 */
package lzd.game.cnst;

//uname,upass,npass,uid,score,gcval,shour,glval,slval,yearScore,uzh,company
///用户姓名 用户密码 新用户密码 用户ID 用户积分 上次猪场建设价值 上次饲养员工作时数 管理水平 饲料加工质量 用户自行筹建的年累计成功分数
public class UsrBean {
    public static final String Uname="uname";
    public static final String Upass="upass";
    /**
     * The constant name differs from its value: the key string is npass.
     */
    public static final String Newpass="npass";
    public static final String Uid="uid";
    public static final String Score="score";

    public static final String gcval="gcval";
    public static final String Shour="shour";
    public static final String glval="glval";
    public static final String Slval="slval";
    public static final String Uzh="uzh";
    public static final String Company="company";
    /**
     * PmScore maps to the key yearScore, not to pmScore.
     */
    public static final String PmScore="yearScore";


}
