/*
 * Holds the task module's working data: the total task list, today's subset, the control config,
 * the persona, per-location ad tasks, and records of completed tasks and their rewards, mostly
 * persisted through AppContext.store under fixed keys. The total list is read from its field first
 * and from the store when the field is null or empty, while today's list lives only in memory.
 * updateTodayTasks drives the daily cycle: on a new day it merges today's list back through
 * refreshTasks, then filters the total list with filterTasks and lets TaskListUpdater pick today's
 * tasks up to the daily maximum. Most save methods return early when the store is null, and most
 * getters catch exceptions and return null.
 */
package com.ew.sdk.task.data;

import com.ew.sdk.base.EwLog;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.task.ad.AdTask;
import com.ew.sdk.task.bean.Task;
import com.ew.sdk.task.bean.TaskBranch;
import com.ew.sdk.task.bean.TaskConfig;
import com.ew.sdk.task.bean.TaskSettings;
import com.ew.sdk.task.presenter.TaskPresenter;
import com.ew.sdk.task.presenter.TaskStatePresenter;
import com.ew.sdk.task.update.TaskListUpdater;
import com.ew.sdk.task.update.TaskUpdateHelper;
import com.ew.sdk.task.util.TaskTimeUtils;
import com.ew.sdk.task.util.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Task数据管理器
 */
public class TaskDataManager {
    private static final TaskDataManager instance = new TaskDataManager();
    /**
     * Kept only in memory; saveTodayTasks never writes it to the store, so it is null until
     * saveTodayTasks has run in this process.
     */
    private ArrayList<Task> todayTasks;
    /**
     * Memory copy of the list stored under "totalCacheTaskKey"; getTotalTasks prefers it when it
     * is non-empty.
     */
    private ArrayList<Task> cachedTasks;
    /**
     * Set by savePersona; while it is null, getPersona reads the stored value on each call without
     * keeping it here.
     */
    private TaskSettings persona;
    /**
     * Ad tasks keyed by placement location such as "sdk_inter"; created lazily and kept only in
     * memory.
     */
    private HashMap<String, AdTask> adTaskMap;

    private TaskDataManager() {
    }

    public static TaskDataManager getInstance() {
        return instance;
    }

    // ------------- 任务列表数据 ----------------
    /**
     * 保存总任务集合数据
     */
    public void saveTotalTasks(ArrayList<Task> taskList) {
        // Without a store neither the field nor the stored copy changes, so the previous
        // cachedTasks stays in use.
        if (AppContext.store == null) {
            return;
        }
        if (taskList != null) {
            if (EwLog.isDebug()) {
                EwLog.debug("save total taskList:" + taskList.size());
            }
        }
        // The field and the stored copy are set to the same list, so later reads through
        // getTotalTasks agree.
        cachedTasks = taskList;
        AppContext.store.putObject(
                "totalCacheTaskKey", taskList);
    }

    /**
     * Merges the given list into the current total list, with today's list also passed in, and
     * replaces the total list with the result; the merge rules and the effect of the threshold
     * flag live in TaskListUpdater.merge.
     */
    public void refreshTasks(ArrayList<Task> list, boolean isHighestThreshold) {
        ArrayList<Task> todayTaskParam = getTodayTasks();
        ArrayList<Task> totalTaskParam = getTotalTasks();
        ArrayList<Task> baseTasks = TaskListUpdater.getInstance().merge(list,
                totalTaskParam, todayTaskParam, isHighestThreshold);
        saveTotalTasks(baseTasks);
    }

    /**
     * 获取总任务列表
     *
     * @return
     */
    public ArrayList<Task> getTotalTasks() {
        // The catch turns a null store, or a stored value that is not an ArrayList, into a null
        // result.
        try {
            // An empty cached list is treated like no cache, and the stored copy is read instead.
            if (cachedTasks != null && cachedTasks.size() > 0) {
                return cachedTasks;
            }
            return (ArrayList<Task>) AppContext.store
                    .getObject("totalCacheTaskKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存最终的每日任务列表
     */
    public void saveTodayTasks(ArrayList<Task> tasks) {
        if (AppContext.store == null) {
            return;
        }
        // Unlike saveTotalTasks this writes nothing to the store, yet it still does nothing when
        // the store is null.
        todayTasks = tasks;
        if (tasks != null) {
            if (EwLog.isDebug()) {
                EwLog.debug("task mTodayTaskList:" + tasks.size());
            }
        }
    }

    /**
     * 保存最终的每日任务列表
     */
    public void updateTodayTasks() {
        // Read before the new-day refresh so that refreshTasks merges the previous day's picks
        // into the total list.
        ArrayList<Task> todayTaskParam = getTodayTasks();
        //每日更新
        if (TaskUtils.isNewDay()) {
            // On a new day the current today list is merged back into the total list before
            // selection, with the threshold flag off.
            refreshTasks(todayTaskParam, false);
        }
        // Filtering works on the total list as it stands after any refresh.
        ArrayList<Task> filterTaskParam = getInstance().filterTasks(getTotalTasks());
        // The TaskTimeUtils default applies only when no control config is stored; for example, a
        // stored config whose daily maximum is 5 passes 5 to the updater instead of the default.
        int dailyMax = TaskTimeUtils.taskMaxDaily;
        TaskConfig config = getInstance().getControl();
        if (config != null) {
            dailyMax = config.getTaskMaxDaily();
        }
        //任务筛选
        if (filterTaskParam != null && filterTaskParam.size() > 0) {
            ArrayList<Task> tasks = TaskListUpdater.getInstance().updateTodayTasks(
                    filterTaskParam, todayTaskParam, dailyMax);
            saveTodayTasks(tasks);
        }
    }

    /**
     * Replaces a task, matched by id, in today's list and in the total list, then merges today's
     * list into the total list again; it does nothing when the task is not in today's list or
     * TaskUtils.toTaskMap gives no map.
     */
    public void updateTask(Task updated) {
        if (updated == null) {
            return;
        }
        ArrayList<Task> todayTaskParam = getTodayTasks();
        HashMap<String, Task> map = TaskUtils.toTaskMap(todayTaskParam);
        if (map == null) {
            return;
        }
        String newId = updated.getId();
        boolean containsKey = map.containsKey(newId);
        if (containsKey) {
            Task task = map.get(newId);
            // Removing the old instance and appending the new one moves the task to the end of the
            // list instead of keeping its position.
            todayTaskParam.remove(task);
            todayTaskParam.add(updated);
            saveTodayTasks(todayTaskParam);
            // The total list is edited in place, so cachedTasks sees the swap before refreshTasks
            // merges and saves.
            ArrayList<Task> totalTaskParam = getTotalTasks();
            totalTaskParam.remove(task);
            totalTaskParam.add(updated);
            refreshTasks(todayTaskParam, false);
        }
    }

    /**
     * Returns the same list, edited in place, with the task of the same id swapped for updated and
     * moved to the end; the list comes back unchanged when the id is absent, and null when either
     * argument is null or no id map can be built.
     */
    private ArrayList<Task> replaceTaskInList(ArrayList<Task> list, Task updated) {
        if (list != null && updated != null) {
            HashMap<String, Task> map = TaskUtils.toTaskMap(list);
            if (map == null) {
                return null;
            }
            String key = updated.getId();
            boolean containsKey = map.containsKey(key);
            if (containsKey) {
                Task task = map.get(key);
                list.remove(task);
                list.add(updated);
            }
            return list;
        }
        return null;
    }

    /**
     * 获取每日的任务列表
     */
    public ArrayList<Task> getTodayTasks() {
        return todayTasks;
    }

    //------------- 展示任务数据 ----------------
    public void saveShowTasks(HashMap<String, Object> map) {
        if (AppContext.store == null) {
            return;
        }
        AppContext.store.putObject(
                "showTaskKey", map);
    }

    /**
     * Reads the whole map from the store on each call; a missing map or field, a null store or a
     * stored value of another type all yield null.
     */
    public Object getShowTaskField(String field) {
        try {
            HashMap<String, Object> map = (HashMap<String, Object>) AppContext.store
                    .getObject("showTaskKey");
            if (map != null) {
                return map.get(field);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Swaps the matching task into the stored display list and saves the map back, but only when
     * the map is non-empty and has a "list" key; the list itself is fetched again through
     * getShowTaskField, a second store read.
     */
    public void updateShowTask(Task updated) {
        if (AppContext.store == null) {
            return;
        }
        Object object = AppContext.store
                .getObject("showTaskKey");
        if (object == null) {
            return;
        }
        try {
            HashMap<String, Object> map = (HashMap<String, Object>) object;
            if (map.size() > 0) {
                String part = "list";
                if (map.containsKey(part)) {
                    if (part.equals("list")) {
                        ArrayList<Task> fieldParam = (ArrayList<Task>) getShowTaskField(
                                "list");
                        // When replaceTaskInList returns null, for example because updated is
                        // null, the "list" entry is stored as null.
                        fieldParam = replaceTaskInList(fieldParam, updated);
                        map.put("list", fieldParam);
                    }
                    saveShowTasks(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //------------- 广告任务 ----------------
    public void putAdTask(String location, AdTask adTask) {
        // Created on the first put, with an initial capacity of 6.
        if (adTaskMap == null) {
            adTaskMap = new HashMap<String, AdTask>(6);
        }
        adTaskMap.put(location, adTask);
    }

    /**
     * Returns null for an unknown location or before any putAdTask call.
     */
    public AdTask getAdTask(String location) {
        if (adTaskMap != null && adTaskMap.size() > 0) {
            return adTaskMap.get(location);
        }
        return null;
    }

    /**
     * 保存最控制单元
     */
    public void saveControl(TaskConfig control) {
        if (AppContext.store == null) {
            return;
        }
        AppContext.store.putObject(
                "controlKey", control);
    }

    /**
     * Read from the store on each call with no field copy; a null store or a stored value of
     * another type gives null.
     */
    public TaskConfig getControl() {
        try {
            return (TaskConfig) AppContext.store
                    .getObject("controlKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 任务筛选器
     */
    public ArrayList<Task> filterTasks(ArrayList<Task> totalTaskParam) {
        if (totalTaskParam != null && totalTaskParam.size() != 0) {
            int size = totalTaskParam.size();
            ArrayList<Task> tasks = new ArrayList<Task>(size);
            for (int i = 0; i < size; i++) {
                try {
                    Task task = totalTaskParam.get(i);
                    boolean isShowTask = TaskStatePresenter.getInstance().isShowable(
                            task, task.getTaskState());
                    if (isShowTask || TaskUtils.canInclude(task)) {
                        tasks.add(task);
                    }
                } catch (Exception e) {
                    // An exception on one task ends the loop; tasks kept so far are still returned
                    // and the rest are dropped.
                    EwLog.error(e);
                    break;
                }
            }
            return tasks;
        }
        return null;
    }

    public String buildTaskString(boolean isSpecifyList, Object totalTasksObject) {
        // A fresh TaskRemoteParser is handed to TaskListUpdater.toJsonString on each call.
        TaskRemoteParser parser = new TaskRemoteParser();
        return TaskListUpdater.getInstance().toJsonString(
                parser, isSpecifyList, totalTasksObject);
    }

    /**
     * Looks up the id in the "list" entry of the cached task data from TaskPresenter; any
     * exception, including a value of the wrong type, gives null.
     */
    public Task findCachedTask(String taskId) {
        TaskPresenter presenter = TaskPresenter.getInstance();
        try {
            ArrayList<Task> totalTaskParam =
                    (ArrayList<Task>) presenter.getTaskData(true,
                            TaskTimeUtils.cacheType, "list");
            return findTaskById(totalTaskParam, taskId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an id map from the list and returns the matching task, or null when there is no map
     * or no match.
     */
    public Task findTaskById(ArrayList<Task> totalTaskParam, String taskId) {
        HashMap<String, Task> map = TaskUtils.toTaskMap(totalTaskParam);
        if (map == null) {
            return null;
        }
        boolean containsKey = map.containsKey(taskId);
        if (containsKey) {
            return map.get(taskId);
        }
        return null;
    }

    // ------------- 公共数据保存 -----------
    /**
     * 保存最公共的请求参数
     */
    public void saveTaskListHead(HashMap<String, String> paramsMap) {
        if (AppContext.store == null) {
            return;
        }
        AppContext.store.putObject(
                "taskListHeadKey", paramsMap);
    }

    public HashMap<String, String> getTaskListHead() {
        try {
            return (HashMap<String, String>) AppContext.store
                    .getObject("taskListHeadKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns the ad task registered for a placement into display JSON, first stamping the task with
     * that location; for "sdk_inter" the task also goes through TaskUpdateHelper.update with true.
     * Returns null when no ad task is registered for the location.
     */
    public String loadTaskForLocation(String location) {
        AdTask adTask = getAdTask(location);
        if (adTask == null) {
            return null;
        }
        Task task = adTask.getTask();
        task.setShowLocationType(location);
        if ("sdk_inter".equals(location)) {
            TaskUpdateHelper.getInstance().update(task, true);
        }
        if (EwLog.isDebug()) {
            EwLog.debug("TaskDataImpl load task data，taskId:" + task.getId() + " locationType:" + location);
        }
        return TaskPresenter.getInstance().toTaskJson(false, task);
    }

    // ----------- 公共缓存操作 ------------
    /**
     * 保存已完成的任务
     */
    public void addCompleteTask(Task task) {
        if (AppContext.store == null) {
            return;
        }
        // The whole list is read, appended to and written back, so it keeps every completed task,
        // duplicates included, until clearCompleteTasks runs.
        ArrayList<Task> list = getCompleteTasks();
        if (list == null) {
            list = new ArrayList<Task>();
        }
        list.add(task);
        // The reward tally is updated before the task list is stored.
        saveCompleteRewardsMsg(task);                                  //保存提示信息
        AppContext.store.putObject("completeTaskKey", list);
    }

    /**
     * 累计保存已完成任务的奖励数量
     */
    private void saveCompleteRewardsMsg(Task task) {
        try {
            HashMap<String, Integer> rewardsMap = (HashMap<String, Integer>)
                    AppContext.store.getObject("completeTaskRewardsMsg");
            if (rewardsMap == null) {
                rewardsMap = new HashMap<String, Integer>(5);
            }
            TaskBranch branch = TaskUtils.getRewardBranch(task);
            if (branch == null) {
                return;
            }
            String name = branch.getRewardsName();
            TaskConfig control = getInstance().getControl();
            // The count comes from TaskUtils using the task, its reward branch and the current
            // control config.
            int dailyTaskCount = TaskUtils.getRewardCount(task, branch, control);
            if (rewardsMap.size() > 0 && rewardsMap.containsKey(name)) {
                int count = rewardsMap.get(name) + dailyTaskCount;
                rewardsMap.put(name, count);
            } else {
                rewardsMap.put(name, dailyTaskCount);
            }
            if (EwLog.isDebug()) {
                EwLog.debug("task saveCompleteTaskRewardsMsg count:" + dailyTaskCount);
            }
            AppContext.store.putObject("completeTaskRewardsMsg", rewardsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, Integer> getCompleteRewardsMsg() {
        try {
            return (HashMap<String, Integer>) AppContext.store
                    .getObject("completeTaskRewardsMsg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearCompleteRewardsMsg() {
        removeCacheKey("completeTaskRewardsMsg");
    }

    public ArrayList<Task> getCompleteTasks() {
        try {
            return (ArrayList<Task>) AppContext.store
                    .getObject("completeTaskKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearCompleteTasks() {
        removeCacheKey("completeTaskKey");
    }

    /**
     * Clears a key by writing null under it rather than deleting it, so later getters read null.
     */
    private void removeCacheKey(String key) {
        if (AppContext.store == null) {
            return;
        }
        AppContext.store.putObject(key, null);
    }

    /**
     * 保存用户习惯人设
     */
    public void savePersona(TaskSettings persona) {
        if (AppContext.store == null) {
            return;
        }
        this.persona = persona;
        AppContext.store.putObject("taskPersonaKey", persona);
    }

    /**
     * The field wins when it is set; otherwise the stored value is returned on each call while the
     * field stays null.
     */
    public TaskSettings getPersona() {
        try {
            if (persona == null) {
                if (EwLog.isDebug()) {
                    EwLog.debug("task persona is null");
                }
                return (TaskSettings) AppContext.store
                        .getObject("taskPersonaKey");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return persona;
    }

    /**
     * 任务样式选择
     *
     * @param location
     * @return
     */
    public int getTaskTypeForLocation(String location) {
        TaskConfig control = getInstance().getControl();
        if (control == null) {
            return 0;
        }
        int type = 0;
        switch (location) {
            case "sdk_native":
                type = control.getNativeTaskType();
                break;
            case "sdk_banner":
                type = control.getBannerTaskType();
                break;
            case "sdk_inter":
                type = control.getInterstitialTaskType();
                break;
        }
        if (type < 0) {
            type = 0;
        }
        return type;
    }

    // ---------- 任务记录 -------------
    /**
     * 缓存版本，不对数据进行检查
     */
    public void saveSpecifyRewardsTasks(ArrayList<Task> taskList) {
        if (AppContext.store == null) {
            return;
        }
        // Read back by TaskRemoteParser.loadLastAppTasks, which builds the id map passed to branch
        // parsing.
        AppContext.store.putObject(
                "specifyRewardsTaskKey", taskList);
    }

    public ArrayList<Task> getSpecifyRewardsTasks() {
        if (AppContext.store == null) {
            return null;
        }
        Object cache = AppContext.store.getObject(
                "specifyRewardsTaskKey");
        if (cache != null) {
            try {
                return (ArrayList<Task>) cache;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 存储需要校验的execute任务
     */
    public void saveExecuteTask(Task executeTask) {
        if (AppContext.store == null) {
            return;
        }
        // A null argument is stored as an empty Task, so getExecuteTask returns an object rather
        // than null after any save.
        if (executeTask == null) {
            executeTask = new Task();
        }
        AppContext.store.putObject("executeTask", executeTask);
    }

    /**
     * 存储需要校验的安装任务
     */
    public void saveInstallTask(Task installTask) {
        if (AppContext.store == null) {
            return;
        }
        // Unlike saveExecuteTask, a null argument is stored as given.
        AppContext.store.putObject("installTask", installTask);
    }

    /**
     * Only a stored Task instance is returned; anything else, or a null store, gives null.
     */
    public Task getInstallTask() {
        if (AppContext.store == null) {
            return null;
        }
        Object cache = AppContext.store.getObject("installTask");
        if (cache != null && cache instanceof Task) {
            return (Task) cache ;
        }
        return null;
    }

    public Task getExecuteTask() {
        if (AppContext.store == null) {
            return null;
        }
        Object cache = AppContext.store.getObject("executeTask");
        if (cache != null && cache instanceof Task) {
            return (Task) cache ;
        }
        return null;
    }

    /**
     * Taken from the stored control config; null when none is stored.
     */
    public HashMap<String, Integer> getTaskFollowMaxMap() {
        TaskConfig config = getInstance().getControl();
        if (config != null) {
            return config.getTaskFollowMaxMap();
        }
        return null;
    }
}
