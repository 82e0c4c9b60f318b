/*
 * Holds one task's display data and derives its action label from status, its unit label from
 * type, and whether progress has reached the target.
 */
package app.task;

public class TaskDetail {
    public String summary;
    public String description;
    public String unit;
    public int target;
    public int total;
    public double progress;
    public int type;
    public int status;
    public String actionLabel;
    public int rank;

    /**
     * Statuses 5 and 7 each get their own label; statuses 3, 4, 6 and any other value all end with
     * the same default label.
     */
    public void updateActionLabel() {
        int i = this.status;
        if (i != 3 && i != 4) {
            if (i == 5) {
                this.actionLabel = "立即完成";
                return;
            } else if (i == 6) {
                this.actionLabel = "立即试玩";
                return;
            } else if (i != 7) {
                this.actionLabel = "立即试玩";
                return;
            } else {
                this.actionLabel = "立即邀请";
                return;
            }
        }
        this.actionLabel = "立即试玩";
    }

    /**
     * Types 1 to 5 each map to a unit label; any other type reuses the label of type 1.
     */
    public void updateUnit() {
        switch (this.type) {
            case 1:
                this.unit = "次";
                return;
            case 2:
                this.unit = "个";
                return;
            case 3:
                this.unit = "金币";
                return;
            case 4:
                this.unit = "元";
                return;
            case 5:
                this.unit = "位";
                return;
            default:
                this.unit = "次";
                return;
        }
    }

    /**
     * Progress of zero or below never counts, so a target of 0 is reached only once some progress
     * is recorded.
     */
    public boolean isReached() {
        return this.progress > 0.0d && this.progress >= this.target;
    }
}
