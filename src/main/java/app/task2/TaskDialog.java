/*
 * Builds a full-screen popup over an Activity that shows one task's header and step list, taken
 * from one of two lists: tasks in TYPE_FIRST mode and secondTasks in TYPE_SECOND mode. mode
 * decides which list drives the header and the single shared StepAdapter. taskIndex and stepIndex
 * are cursors into those lists and wrap back to 0 when they run past the end. The next button and
 * tab clicks move a cursor and switch or set mode. show and dismiss slide the content panel in and
 * out over 100 ms while fading the dim overlay. initViews runs before refresh because the update
 * methods write to the views and adapter it creates.
 */
package app.task2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.EventLogger;
import app.util.AndroidUtils;
import app.util.AppConfig;

import com.eltenex.bubbleforfun.R;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class TaskDialog implements View.OnClickListener{
    public static int TYPE_FIRST = 1;
    public static int TYPE_SECOND = 2;
    public Activity activity;
    public View rootView;
    public RelativeLayout dimOverlay;
    public LinearLayout contentPanel;
    public ImageView icon;
    public TextView titleView;
    public TextView rewardView;
    public ListView stepList;
    public TextView claimButton;
    /**
     * Three tab views, indexes 0 to 2. currentTab holds the index last passed to selectTab.
     */
    public TextView[] tabs;
    public int currentTab;
    public RelativeLayout footer;
    public LinearLayout bottomBar;
    public LinearLayout nextButton;
    public LinkedList<TaskInfo> tasks; // first
    public LinkedList<TaskInfo> secondTasks; // second
    public int mode;
    /**
     * These cursors are incremented freely by clicks and may exceed the list size; updateTaskPage
     * and updateStepPage wrap them back to 0 before use.
     */
    public int taskIndex = 0;
    public int stepIndex = 0;
    public StepAdapter stepAdapter = null;
    /**
     * Times of the last show and dismiss, used to ignore repeat calls within one second.
     */
    public long lastShowTime = 0L;
    public long lastHideTime = 0L;
    /**
     * mode starts as TYPE_FIRST, but initViews switches it to TYPE_SECOND when tasks is empty and
     * secondTasks is not.
     */
    public TaskDialog(Activity activity, LinkedList<TaskInfo> tasks, LinkedList<TaskInfo> secondTasks){
        this.activity = activity;
        this.tasks = tasks;
        this.secondTasks = secondTasks;
        mode = TYPE_FIRST;
        initViews();
        refresh();
    }

    /**
     * Null or empty lists leave the page untouched. Example with 3 tasks: taskIndex 3 wraps to 0
     * and the next index is 1; taskIndex 2 gives next index 0.
     */
    public final void updateTaskPage(){
        if (tasks == null){
            return;
        }
        if (tasks.size() == 0){
            return;
        }
        if (taskIndex > tasks.size() - 1){
            taskIndex = 0;
        }
        int nextTaskIndex = taskIndex + 1;
        if (nextTaskIndex > tasks.size() - 1){
            nextTaskIndex = 0;
        }
        TaskInfo task = tasks.get(taskIndex);
        // The header is redrawn only in TYPE_FIRST, so refreshing this list while the other mode
        // is showing does not overwrite the visible header.
        if (mode == TYPE_FIRST){
            updateHeader(task);
        }
        setTaskSteps(task, false);
        // With preview true, setTaskSteps never touches the adapter, so only the current task's
        // steps reach the list.
        setTaskSteps(tasks.get(nextTaskIndex), true);

    }
    public final void updateStepPage(){
        if (secondTasks == null){
            return;
        }
        if (secondTasks.size() == 0){
            return;
        }
        // Same wrapping as updateTaskPage, applied to secondTasks and stepIndex.
        if (stepIndex > secondTasks.size() - 1){
            stepIndex = 0;
        }
        int nextStepIndex = stepIndex + 1;
        if (nextStepIndex > secondTasks.size() - 1){
            nextStepIndex = 0;
        }
        TaskInfo step = secondTasks.get(stepIndex);
        if (mode == TYPE_SECOND){
            updateHeader(step);
        }
        setStepSteps(step, false);
        setStepSteps(secondTasks.get(nextStepIndex), true);
    }
    /**
     * Each list is handled on its own. A null list is replaced by an empty one and not drawn; a
     * non-empty list is updated, but only the list matching mode changes the header and adapter.
     */
    public final void refresh(){
        if (tasks == null || tasks.size() == 0){
            ensureTasks();
        }else {
            updateTaskPage();
        }

        if (secondTasks == null || secondTasks.size() == 0){
            ensureSteps();
        }else {
            updateStepPage();
        }

    }
    public final void ensureTasks(){
        if (tasks == null){
            tasks = new LinkedList<TaskInfo>();
        }
    }

    public final void ensureSteps(){
        if (secondTasks == null){
            secondTasks = new LinkedList<TaskInfo>();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.begintakemoney_shadow:{
                dismiss();
                break;
            }
            case R.id.ly_btnnext:{
                EventLogger.logEvent(activity, AppConfig.ClickEvent.NEXT_BUTTON);
                // In either mode, a next click with tab 0 selected switches to the other list,
                // while any other tab keeps the current list and advances within it. The cursor is
                // incremented before the update, so returning to a list shows its following entry
                // rather than the one shown last.
                if (mode == TYPE_FIRST){
                    if (currentTab == 0){
                        mode = TYPE_SECOND;
                        stepIndex++;
                        updateStepPage();
                    }else {
                        taskIndex++;
                        updateTaskPage();
                    }
                }else if (mode == TYPE_SECOND){
                    if (currentTab == 0){
                        mode = TYPE_FIRST;
                        taskIndex++;
                        updateTaskPage();
                    }else {
                        stepIndex++;
                        updateStepPage();
                    }
                }
                break;
            }
            case R.id.begintakemoney_getbt:{
                EventLogger.logEvent(activity, AppConfig.ClickEvent.GET_BUTTON);
                validateData();
                break;
            }
            case R.id.begintakemoney_tabbar0:{
                EventLogger.logEvent(activity, AppConfig.ClickEvent.FIRST_TAB);
                // selectTab returns false when tab 0 is already selected, so repeated taps do
                // nothing. A real change flips mode to the other list.
                boolean changed = selectTab(0);
                if (changed){
                    if (mode == TYPE_FIRST){
                        mode = TYPE_SECOND;
                        stepIndex++;
                        updateStepPage();
                    }else if (mode == TYPE_SECOND){
                        mode = TYPE_FIRST;
                        taskIndex++;
                        updateTaskPage();
                    }
                }
                break;
            }
            case R.id.begintakemoney_tabbar1:{
                EventLogger.logEvent(activity, AppConfig.ClickEvent.SECOND_TAB);
            // Tab 1 always switches to the first list and tab 2 always to the second, advancing
            // that list's cursor, but only when the tab was not already selected.
            if (selectTab(1)){
                mode = TYPE_FIRST;
                taskIndex++;
                updateTaskPage();
            }
            break;
            }
            case R.id.begintakemoney_tabbar2:{
                EventLogger.logEvent(activity, AppConfig.ClickEvent.THIRD_TAB);
                if (selectTab(2)){
                    mode = TYPE_SECOND;
                    stepIndex++;
                    updateStepPage();
                }
                break;
            }
        }
    }

    public final void initViews(){
        // Inflated without a parent; show attaches it later to the activity's content.
        rootView = activity.getLayoutInflater().inflate(R.layout.popupwindow_begintakemoney, null, false);
        dimOverlay = (RelativeLayout) rootView.findViewById(R.id.begintakemoney_shadow);
        dimOverlay.setOnClickListener(this);
        contentPanel = (LinearLayout) rootView.findViewById(R.id.ll_inside);
        icon = (ImageView) rootView.findViewById(R.id.begintakemoney_taskicon);
        titleView = (TextView) rootView.findViewById(R.id.begintakemoney_taskname);
        rewardView = (TextView) rootView.findViewById(R.id.begintakemoney_grandtotal);
        nextButton = (LinearLayout) rootView.findViewById(R.id.ly_btnnext);
        nextButton.setOnClickListener(this);
        stepList = (ListView) rootView.findViewById(R.id.begintakemoney_listview);
        // The list starts with the first entry's steps from whichever list is non-empty, checking
        // tasks first, or an empty list if both are empty. The adapter shares that task's own
        // LinkedList.
        LinkedList<TaskStep> initialSteps = new LinkedList<TaskStep>();
        if (tasks != null && tasks.size() > 0){
            initialSteps = tasks.get(0).steps;
            mode = TYPE_FIRST;
        }else if (secondTasks != null && secondTasks.size() > 0){
            initialSteps = secondTasks.get(0).steps;
            mode = TYPE_SECOND;
        }
        stepAdapter = new StepAdapter(initialSteps, activity.getLayoutInflater());
        this.stepList.setAdapter(stepAdapter);
        claimButton = (TextView) rootView.findViewById(R.id.begintakemoney_getbt);
        claimButton.setOnClickListener(this);
        tabs = new TextView[3];
        for (int i = 0; i < 3; i++){
            String tabId = "begintakemoney_tabbar" + i;
            // Tab ids are looked up by name, "begintakemoney_tabbar0" to "begintakemoney_tabbar2",
            // so those ids must exist in this layout.
            int tabResId = activity.getResources().getIdentifier(tabId, "id", activity.getPackageName());
            tabs[i] = (TextView) rootView.findViewById(tabResId);
            tabs[i].setOnClickListener(this);
        }
        // Marks tab 0 as selected from the start, which means the first tap on tab 0 reports no
        // change.
        this.selectTab(0);
        footer = (RelativeLayout) rootView.findViewById(R.id.ly_bottom_notice);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.ly_bottombtn);
    }

    public final void dismiss(){
        // Calls within 1000 ms of the previous dismiss are ignored, so several taps on the overlay
        // start only one closing animation.
        if (System.currentTimeMillis() - lastHideTime < 1000){
            return;
        }
        lastHideTime = System.currentTimeMillis();
        final RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) contentPanel.getLayoutParams();
        // The distance covered is the panel height plus 14 dp. For example, with a 600 px panel
        // and 14 dp equal to 28 px, the bottom margin moves down by 628 px from its current value.
        final int bottom = layout.height + AndroidUtils.dpToPx(14.0f, activity);
        final int bottomMargin = layout.bottomMargin;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // The overlay alpha goes from 0.6 down to 0 as f goes from 0 to 1.
                dimOverlay.setAlpha(0.6f - f * 0.6f);
                float toBottom = bottom * f;
                layout.bottomMargin = bottomMargin - (int) toBottom;
                contentPanel.setLayoutParams(layout);
                // The popup is removed on the final frame. The parent check skips removal when the
                // view is no longer attached.
                if (f == 1.0f){
                    ViewGroup parent = (ViewGroup) rootView.getParent();
                    if (parent != null) {
                        parent.removeView(rootView);
                    }
                }
            }
        });
        animator.start();
    }

    public void validateData(){
        if (mode == TYPE_FIRST){
            if (tasks == null || tasks.size() == 0){
                return;
            }

        }else if (mode == TYPE_SECOND){
            if (secondTasks == null || secondTasks.size() == 0){
                return;
            }

        }
    }
    /**
     * Callback run by show once the slide-in animation reaches its end.
     */
    public interface TaskDialogListener{
        public void onFinish();
    }

    /**
     * Only a non-preview call made in the matching mode replaces the adapter's list. A task with a
     * null or empty step list leaves the previously shown steps in place.
     */
    public final void setStepSteps(TaskInfo task, boolean preview){
        if (task.steps != null && task.steps.size() > 0){
            if (!preview && mode == TYPE_SECOND){
                stepAdapter.setSteps(task.steps);
            }
        }
    }
    public final void setTaskSteps(TaskInfo task, boolean preview){
        if (task.steps != null && task.steps.size() > 0){
            if (!preview && mode == TYPE_FIRST){
                stepAdapter.setSteps(task.steps);
            }
        }
    }

    public void show(final TaskDialogListener listener){
        // Same one-second guard as dismiss, applied to repeated show calls.
        if (System.currentTimeMillis() - lastShowTime < 1000){
            return;
        }
        lastShowTime = System.currentTimeMillis();
        ViewGroup.LayoutParams param = new  ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,  ViewGroup.LayoutParams.FILL_PARENT);
        activity.addContentView(rootView, param);
        dimOverlay.setAlpha(0.0f);
        final RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) contentPanel.getLayoutParams();
        // Starts the panel below the bottom edge, with its bottom margin at minus its own height.
        layout.bottomMargin = -layout.height;
        contentPanel.setLayoutParams(layout);
        // It rises by its height plus 14 dp. For example, with a 600 px height and 14 dp equal to
        // 28 px, the margin goes from -600 to 28 px.
        final int bottom = layout.height + AndroidUtils.dpToPx(14.0f, activity);
        final int bottomMargin = layout.bottomMargin;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                dimOverlay.setAlpha(f * 0.6f);
                float toBottom = bottom * f;
                layout.bottomMargin = bottomMargin + (int) toBottom;
                contentPanel.setLayoutParams(layout);
                // The listener is optional and is called once, on the final frame.
                if (f == 1.0f){
                    if (listener != null){
                        listener.onFinish();
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * Sets currentTab even when nothing changes and clears every other tab. Returns true only if
     * the chosen tab was not already selected.
     */
    public final boolean selectTab(int index){
        currentTab = index;
        boolean changed = false;
        for (int i = 0; i < 3; i++){
            if (i == index){
                if (!tabs[i].isSelected()) {
                    tabs[i].setSelected(true);
                    changed = true;
                }
            }else {
                tabs[i].setSelected(false);
            }
        }
        return changed;
    }

    public final void updateHeader(TaskInfo task){
        if (task == null){
            return;
        }
        if (task.imageUrl != null && task.imageUrl.length() != 0){
            Picasso.with(activity).load(task.imageUrl).into(icon);
        }else {
            // When there is no URL, any pending load for this icon is cancelled so that a late
            // download cannot replace the placeholder.
            Picasso.with(activity).cancelRequest(icon);
            icon.setImageResource(task.placeholderRes);
        }
        // Shows the title followed by the task's period number.
        titleView.setText(String.format("%s (第%d期)", task.title, task.period));
        rewardView.setText(String.format("总任务奖励%s", task.getRewardText()));
    }
}
