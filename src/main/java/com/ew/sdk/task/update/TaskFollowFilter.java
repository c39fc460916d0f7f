/*
 * Caps how many follow tasks per target feature (facebook, youtube, googleplus) a task list may
 * hold, and offers single-task checks. filterFollowTasks passes non-follow tasks through. It
 * admits top and retained follow tasks only while their feature's count stays under the configured
 * maximum, and it counts the other follow tasks. It then draws up to that many replacements from
 * the finished list through followFilterMax, which keeps counting in the same map, so tasks
 * admitted earlier shrink what the draw may add. The remaining public methods each test one task:
 * eligibility, settings permission and expiry.
 */
package com.ew.sdk.task.update;

import com.ew.sdk.task.bean.Task;
import com.ew.sdk.task.bean.TaskBranch;
import com.ew.sdk.task.bean.TaskConfig;
import com.ew.sdk.task.bean.TaskSettings;
import com.ew.sdk.task.data.TaskDataManager;
import com.ew.sdk.task.util.TaskBranchIndexType;
import com.ew.sdk.task.util.TaskGlobals.TimeType;
import com.ew.sdk.task.util.TaskState;
import com.ew.sdk.task.util.TaskUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * follow任务过滤器
 * <br><br>
 */
public class TaskFollowFilter {

    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final TaskFollowFilter instance = new TaskFollowFilter();

    private TaskFollowFilter() {
    }

    public static TaskFollowFilter getInstance() {
        return instance;
    }

    /**
     * 按follow上限过滤任务列表, 普通的follow任务由 finished 中按上限补足
     *
     * @param finished 用于补足的任务列表
     * @param all      需要过滤的任务列表
     * @return
     */
    public ArrayList<Task> filterFollowTasks(ArrayList<Task> finished, ArrayList<Task> all) {
        // A null or empty input list yields null rather than an empty list, and with nothing to
        // draw replacements from the input is returned as is, so no cap is applied at all.
        if (all == null || all.size() <= 0) {
            return null;
        }
        if (finished == null || finished.size() <= 0) {
            return all;
        }
        // Per-feature counts shared by every admission in this call and then by followFilterMax,
        // so both phases spend one budget per feature.
        HashMap<String, Integer> showCountMap = new HashMap<>(all.size());
        final TaskConfig config = TaskDataManager.getInstance().getControl();
        // With no control config the max map is null and is passed on unchanged to
        // TaskUtil.getFollowMax.
        final HashMap<String, Integer> maxMap = config != null ? config.getTaskFollowMaxMap() : null;

        ArrayList<Task> filterList = new ArrayList<>(all.size());

        int count = 0;// count of follow tasks
        // 所有任务
        for (Task task : all) {
            // 空任务
            if (task == null) {
                continue;
            }
            // 非follow任务
            if (!TaskUtil.isFollowTask(task)) {
                filterList.add(task);
                continue;
            }
            if (task.isTopTask()) {
                // 未超出上限才加入
                if (!exceedFollowLimit(showCountMap, maxMap, task)) {
                    filterList.add(task);
                }
                continue;
            }
            if (TaskUtil.isRetainedTask(task)) {
                // 未超出上限才加入
                if (!exceedFollowLimit(showCountMap, maxMap, task)) {
                    filterList.add(task);
                }
                continue;
            }
            // Ordinary follow tasks are not kept; each one only raises the number of replacements
            // later drawn from finished. Example: two ordinary follow tasks in all allow at most
            // two tasks from finished.
            count += 1;
        }

        // Replacements are appended after every kept task, so they always end up at the tail of
        // the result.
        final ArrayList<Task> tempList = followFilterMax(showCountMap, maxMap, finished, count);
        filterList.addAll(tempList);

        filterList.trimToSize();

        return filterList;
    }

    /**
     * 限选上限检测
     *
     * @return 超过最大限选值, 不允许通过
     */
    private boolean exceedFollowLimit(HashMap<String, Integer> showCountMap,
                                      HashMap<String, Integer> maxMap,
                                      Task task) {

        // A feature seen for the first time is admitted and stored as 1 without reading its limit;
        // later tasks compare the stored count with the limit before incrementing. Example: with
        // limit 2 the first two facebook tasks pass (counts 1, 2) and the third is rejected
        // because 2 >= 2.
        int showCurrentCount = 0;

        String feature = TaskUtil.getTargetFeature(task, new String[]{"facebook", "youtube", "googleplus"});
        int value = TaskUtil.getFollowMax(maxMap, feature);

        if (showCountMap.containsKey(feature)) {
            showCurrentCount = showCountMap.get(feature);
            if (showCurrentCount >= value) {
                return true;
            }
            showCurrentCount += 1;
            showCountMap.put(feature, showCurrentCount);
        } else {
            showCurrentCount = 1;
            showCountMap.put(feature, showCurrentCount);
        }

        return false;
    }

    /**
     * 从任务列表中依次挑选任务, 未超出follow上限的加入, 最多 maxSize 个
     *
     * @param showCountMap 各follow类型的 已计数
     * @param followMaxMap 最大限选值
     * @param remoteTasks
     * @param maxSize      最多挑选的数量
     * @return
     */
    private ArrayList<Task> followFilterMax(HashMap<String, Integer> showCountMap,
                                            HashMap<String, Integer> followMaxMap,
                                            ArrayList<Task> remoteTasks,
                                            final int maxSize) {
        ArrayList<Task> pickList = new ArrayList<>();
        ArrayList<Task> initList = new ArrayList<>(maxSize);

        // Working copy that drawn tasks are removed from, so the caller's finished list is not
        // modified.
        pickList.addAll(remoteTasks);
        String[] filterArr = new String[]{"facebook", "youtube", "googleplus"};
        String feature;
        int limitMax;
        int showCurrentCount;
        // The loop makes at most remoteTasks.size() draws. A draw rejected by the cap is also
        // removed from pickList, so it is not drawn again.
        for (int i = 0; i < remoteTasks.size(); i++) {
            // Ends once maxSize tasks are kept; a maxSize of zero returns an empty list before any
            // draw.
            if (initList.size() >= maxSize) {
                break;
            }
            // The choice is left to TaskUtil.pickTask; the loop relies only on each drawn task
            // then being removed from pickList.
            Task task = TaskUtil.pickTask(pickList);

            feature = TaskUtil.getTargetFeature(task, filterArr);
            limitMax = TaskUtil.getFollowMax(followMaxMap, feature);

            // Same counting rule as exceedFollowLimit: a first sighting is stored as 1, otherwise
            // a count at or above the limit rejects the draw.
            if (showCountMap.containsKey(feature)) {
                showCurrentCount = showCountMap.get(feature);
                if (showCurrentCount >= limitMax) {
                    pickList.remove(task);
                    continue;
                }
                showCurrentCount += 1;
                showCountMap.put(feature, showCurrentCount);
            } else {
                showCurrentCount = 1;
                showCountMap.put(feature, showCurrentCount);
            }

            // Accepted draws are removed as well, so no task can be kept twice.
            pickList.remove(task);
            if (task == null) {
                continue;
            }

            initList.add(task);
        }

        return initList;
    }

    /**
     * app类型, 非运行中, 分支为 INDEX_ONE 且目标id有效的任务
     */
    public boolean isEligible(Task task) {
        // Returns false at the first failed test; the task and its content must be non-null
        // because both are dereferenced before the later checks.
        if (!"app".equals(task.getTaskContent().getTaskType())) {
            return false;
        }
        if (TaskState.RUNNING.equals(task.getTaskState())) {
            return false;
        }
        if (TaskUtil.isInvalidTask(task)) {
            return false;
        }
        if (!isBranchOne(task)) {
            return false;
        }
        return hasTargetId(task);
    }

    private boolean isBranchOne(Task task) {
        // A task with no branch counts as not being on branch one.
        TaskBranch branch = TaskUtil.getBranch(task);
        if (branch != null) {
            TaskBranchIndexType index = branch.getBranchIndex();
            if (TaskBranchIndexType.INDEX_ONE.equals(index)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasTargetId(Task task) {
        // targetId
        return TaskUtil.checkTargetId(task.getTaskContent().getTargetId());
    }

    public boolean isAllowed(Task task, TaskSettings settings) {
        // Delegates entirely to TaskSettingsManager.checkTask with the given settings.
        return TaskSettingsManager.getInstance().checkTask(task, settings);
    }

    /**
     * 过期时间为0时返回false, 否则当前时间达到过期时间返回true
     *
     * @return
     */
    public boolean isExpireSoon(Task task) {
        // The parsed value is compared directly with the current time in TimeType.MINUTES, so the
        // two share that unit; a parsed zero means the task never counts as expiring.
        long expireTime = TaskUtil.parseExpireTime(task.getExpireTime());
        if (expireTime == 0) {
            return false;
        } else {
            return TaskUtil.getCurrentTime(TimeType.MINUTES) >= expireTime;
        }
    }

}
