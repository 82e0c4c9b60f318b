/*
 * Holds one task's display data and its ordered steps, with helpers that format the time left
 * until endTime and a cached reward label.
 */
package app.task2;

import java.util.LinkedList;

public class TaskInfo {
    public String title;
    public String subtitle;
    public int type;
    public int placeholderRes;
    public int level;
    public long endTime;
    public double reward;
    public String imageUrl;
    public int period;
    public String rewardText;
    public LinkedList<TaskStep> steps = new LinkedList<TaskStep>();
    public String getRemainingText(){
        // endTime is compared against the current time in epoch seconds. Only the largest non-zero
        // unit is shown, rounded down; for example, 7500 s left gives 0 days and then 2 hours.
        long remainingSeconds = endTime - System.currentTimeMillis() / 1000;
        if (remainingSeconds <= 0){
            return "已结束";
        }
        int remainingDays = (int) (remainingSeconds / (24 * 60 * 60));
        if (remainingDays == 0){
            int remainingHours = (int) (remainingSeconds / (60 * 60));
            if (remainingHours == 0){
                int remainingMinutes = (int) (remainingSeconds / (60));
                if (remainingMinutes == 0){
                    return String.format("剩余%d秒", remainingSeconds);
                }
                return String.format("剩余%d分钟", remainingMinutes);
            }
            return String.format("剩余%d小时", remainingHours);
        }else {
            return String.format("剩余%d天", remainingDays);
        }
    }
    public String getRewardText(){
        if (rewardText != null && rewardText.length() > 0){
            return rewardText;
        }
        // Built once and cached, so later changes to reward are not shown while rewardText is
        // non-empty. For example, reward 3.5 gives "+3.50元".
        rewardText =  String.format("+%.02f元", reward);
        return rewardText;
    }
}
