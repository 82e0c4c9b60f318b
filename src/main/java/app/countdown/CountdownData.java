/*
 * Holds one task row from the server task list and derives its display state. A nonzero
 * receiveType wins first, giving state 2 whatever the counts. Otherwise the task is claimable
 * (state 1) once completions reach the required count.
 */
package app.countdown;

/**
 * 任务数据（收金币页任务列表与气泡），字段取自服务端 task/list 的 JSON
 */
public class CountdownData {
    public int id;
    public String title; //name
    public String desc;
    public int iconRes;
    public int currencyNumber; //奖励金币
    public int completeNumber; //已完成次数
    public int numberCount; //需完成次数
    public int receiveType; //0-未领取, 1-已领取
    public int type;
    public int coolingTime; //冷却时间(秒)
    public int bubbleType;

    /**
     * completeNumber must be positive, so a task needing 0 completions with none done is not
     * claimable; for example, 3 of 3 gives true and 2 of 3 gives false.
     */
    public boolean canClaim() {
        return this.completeNumber > 0 && this.completeNumber >= this.numberCount;
    }

    // 1-可领取, 2-已完成, 0-未完成
    public int getState() {
        if (this.receiveType != 0) {
            return 2;
        }
        return canClaim() ? 1 : 0;
    }

    public boolean isTimed() {
        return this.coolingTime > 0;
    }
}
