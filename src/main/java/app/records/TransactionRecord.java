/*
 * Holds one withdrawal record and turns its fields into display text: a status label, the later of
 * its two times, and an amount whose format depends on type.
 */
package app.records;

import app.util.AndroidUtils;

public class TransactionRecord {
    public String type; //提现类型  "金币"，"元"
    public long amount;
    public double yuanAmount;
    public int status;
    public long createdAt;
    public long updatedAt;

    // 提现状态含义：
    // 0-已提交申请,1-已审核,2-失败, 3-拒绝, 4-审核中, 5-已到账
    public TransactionRecord() {
        this.amount = 0;
        // -1 matches no status case, so a record whose status is never set reads as unknown.
        this.status = -1;
        this.createdAt = 0;
        this.updatedAt = 0;
        this.yuanAmount = 0;
    }

    public String statusText() {
        // type must be set before this call. Coin records use their own two codes, 0 for success
        // and 1 for failure; any other coin status falls through to the general table.
        if (type.equals("金币")) {
            if (status == 0) {
                return "成功";
            } else if (status == 1) {
                return "失败";
            }
        }

        switch (status) {
            case 0: return "已提交申请";
            case 1: return "已审核";
            case 2: return "失败";
            case 3: return "拒绝";
            case 4: return "审核中";
            case 5: return "已到账";

        }
        return "未知";
    }

    public String timeText() {
        // Shows whichever second-based timestamp is later, multiplied by 1000 to get milliseconds;
        // for example, created 100 and updated 0 gives 100000.
        if (updatedAt > createdAt) {
            return AndroidUtils.formatDateTime(updatedAt * 1000);
        } else {
            return AndroidUtils.formatDateTime(createdAt * 1000);
        }
    }

    public String amountText() {
        // Yuan records show yuanAmount to two decimals; every other type shows the whole-number
        // amount.
        if (type.equals("元")) {
            return String.format("%.02f", this.yuanAmount);
        } else {
            return String.valueOf(this.amount);
        }
    }
}
