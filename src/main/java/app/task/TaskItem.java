/*
 * Holds one reward task's progress toward a target and gives its unit suffix and completion state.
 */
package app.task;

public class TaskItem {
    public String title;
    public double reward;
    public int sequence;
    public int type;
    public double progress;
    public int target;
    public boolean claimed;

    /**
     * Types 3 and 4 share one suffix; unknown types get an empty string.
     */
    public String unitSuffix() {
        switch (this.type) {
            case 1:
                return "次";
            case 2:
                return "个";
            case 3:
            case 4:
                return "元";
            default:
                return "";
        }
    }

    public boolean isCompleted() {
        return this.progress > 0.0d && this.progress >= this.target;
    }
}
