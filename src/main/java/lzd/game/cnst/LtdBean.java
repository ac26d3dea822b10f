/*
 * Groups four fixed string keys for company data into public constants that other code can
 * reference.
 */
package lzd.game.cnst;

//company,score,num,pm
//公司代码(company),本季度(score),公司人数(num),本季度生猪生产平均百公斤利润(pm)
public class LtdBean {
    public final static String Company="company";
    public final static String Pm="pm";
    public final static String Score="score";
    public final static String Num="num";
}
