package app.records;

public class CashItem {
    public double amount; //提现金额
    public int status; //提现状态
    public String note;
}
