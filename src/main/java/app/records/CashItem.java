/*
 * Data for one cash row: selected is 1 when highlighted, and note feeds the badge.
 */
package app.records;

public class CashItem {
    public double amount; //提现金额
    public int selected; //选中为 1
    public String note;
}
