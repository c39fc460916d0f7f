/*
 * Merges task lists, maintains the day's task list and serializes tasks to JSON. merge replaces
 * cached tasks by id with remote ones and can then reconcile the result with the in-memory list by
 * version and save time. updateTodayTasks takes one of four paths: build a fresh list when no
 * local list exists, rebuild after a date change, rebuild while the global allComplete flag is
 * set, or otherwise prune the local list. The rebuild paths share beyondFollowMax, which counts
 * follow tasks per target feature against TaskDataManager's follow maxima. TaskGlobals.allComplete
 * and the date stored under markNowDateKey are state carried across calls.
 */
package com.ew.sdk.task.update;

import com.ew.sdk.log.EwLog;
import com.ew.sdk.task.bean.Task;
import com.ew.sdk.task.bean.TaskConfig;
import com.ew.sdk.task.bean.TaskSettings;
import com.ew.sdk.task.data.TaskCache;
import com.ew.sdk.task.data.TaskDataManager;
import com.ew.sdk.task.data.TaskJsonParser;
import com.ew.sdk.task.data.TaskParser;
import com.ew.sdk.task.presenter.TaskExpirePresenter;
import com.ew.sdk.task.presenter.TaskPresenterCache;
import com.ew.sdk.task.presenter.TaskStatePresenter;
import com.ew.sdk.task.util.TaskGlobals;
import com.ew.sdk.task.util.TaskGlobals.TimeType;
import com.ew.sdk.task.util.TaskUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务列表的合并, 今日任务列表的更新, 以及任务的JSON转换
 */
public class TaskListUpdater {

    private static final TaskListUpdater instance = new TaskListUpdater();

    private TaskListUpdater() {
    }

    public static TaskListUpdater getInstance() {
        return instance;
    }

    /**
     * update 当前任务列表
     *
     * @param sdkTaskList 当前sdk的内存任务列表
     * @param cacheList   当前的任务列表
     * @param remoteList  用于替换的任务列表
     * @param needReplace 是否再与 sdkTaskList 按版本/保存时间合并
     * @return 更新后的 任务列表
     */
    public ArrayList<Task> merge(ArrayList<Task> sdkTaskList, ArrayList<Task> cacheList, ArrayList<Task> remoteList, boolean needReplace) {
        // replaceById runs first, so mergeByVersion compares the in-memory tasks against cache
        // entries already refreshed from remote.
        ArrayList<Task> tempTaskList = replaceById(cacheList, remoteList);
        if (needReplace) {
            tempTaskList = mergeByVersion(sdkTaskList, tempTaskList);
        }
        return tempTaskList;
    }

    /**
     * 用 remote列表中id相同的任务替换当前列表中的任务
     *
     * @param currentTaskList
     * @param remoteList
     * @return
     */
    private ArrayList<Task> replaceById(ArrayList<Task> currentTaskList, ArrayList<Task> remoteList) {
        // Without remote tasks the current list is returned unchanged, while an empty current list
        // yields null, so tasks found only in the remote list are never added.
        if (remoteList == null || remoteList.size() <= 0) {
            return currentTaskList;
        }
        if (currentTaskList == null || currentTaskList.size() <= 0) {
            return null;
        }
        ArrayList<Task> tempList = new ArrayList<>(currentTaskList.size());
        HashMap<String, Task> remoteMap = TaskUtil.toIdMap(remoteList);
        for (Task task : currentTaskList) {
            if (task == null) {
                continue;
            }
            String taskId = task.getId();
            // Order and length follow the current list minus null entries. Example: current [A1,
            // B1] and remote [B2, C2] give [A1, B2]; C2 is dropped.
            if (remoteMap.keySet().contains(taskId)) {
                tempList.add(remoteMap.get(taskId));
            } else {
                tempList.add(task);
            }
        }
        tempList.trimToSize();
        return tempList;
    }

    /**
     * 合并两个列表的任务:
     * 1. 当前的 SDK任务数据列表 按version比较
     * 2. 当前的 SDK任务数据列表 按save time比较
     * weight <= 0 的任务被丢弃
     *
     * @param currentList 当前的任务列表
     * @param remoteList  需要合并的任务列表
     * @return 合并后的任务列表
     */
    private ArrayList<Task> mergeByVersion(final ArrayList<Task> currentList, ArrayList<Task> remoteList) {
        // Only ids from currentList are iterated, so ids present only in the other list are
        // dropped, and the output follows HashMap key order rather than list order.
        if (remoteList == null || remoteList.size() <= 0) {
            return currentList;
        }
        ArrayList<Task> tempList = new ArrayList<>();
        HashMap<String, Task> currentMap = TaskUtil.toIdMap(currentList);// 当前任务
        HashMap<String, Task> newMap = TaskUtil.toIdMap(remoteList);// 需要合并的任务

        for (String key : currentMap.keySet()) {
            if (newMap.containsKey(key)) {
                Task currentTask = currentMap.get(key);
                Task newTask = newMap.get(key);
                // A current task with weight zero or below is dropped, whether or not the other
                // list also holds its id.
                if (currentTask.getWeight() <= 0) {
                    continue;
                }
                // 当前任务版本高于新任务
                if (isNewerVersion(currentTask, newTask)) {
                    tempList.add(currentTask);
                    if (EwLog.isDebug()) {
                        EwLog.debug("TaskDataManager add new version task:" + key + " weight:" + currentTask.getWeight() + " state:" + currentTask.getTaskState());
                    }
                } else if (isNewerSaveTime(currentTask, newTask)) {// 对比保存时间
                    tempList.add(currentTask);
                    if (EwLog.isDebug()) {
                        EwLog.debug("TaskDataManager add new task save time task:" + key + " weight:" + currentTask.getWeight() + " state:" + currentTask.getTaskState());
                    }
                } else {
                    // The weight of the task taken from the other list is not checked here, only
                    // the current task's.
                    tempList.add(newTask);
                    if (EwLog.isDebug()) {
                        EwLog.debug("TaskDataManager add cache task:" + key + " weight:" + newTask.getWeight() + " state:" + newTask.getTaskState());
                    }
                }
            } else {
                Task currentTask = currentMap.get(key);
                if (currentTask.getWeight() <= 0) {
                    continue;
                }
                tempList.add(currentTask);
                if (EwLog.isDebug()) {
                    EwLog.debug("TaskDataManager add new task:" + key + " weight:" + currentTask.getWeight() + " state:" + currentTask.getTaskState());
                }
            }
        }

        return tempList;
    }

    private boolean isNewerVersion(Task currentTask, Task newTask) {
        return currentTask.getVersion() > newTask.getVersion();
    }

    private boolean isNewerSaveTime(Task currentTask, Task newTask) {
        return currentTask.getTaskSaveTime() > newTask.getTaskSaveTime();
    }


    /**
     * 更新今日任务列表
     *
     * @param totalTaskList  需要更新的任务列表
     * @param localTaskList  本地任务列表
     * @param todayShowMax   今日显示的最大值
     * @return 更新后的任务列表
     */
    public ArrayList<Task> updateTodayTasks(ArrayList<Task> totalTaskList, ArrayList<Task> localTaskList, int todayShowMax) {
        // Any exception on any path is printed and turns the result into null.
        try {
            totalTaskList = TaskUtil.filterTasks(totalTaskList);
            if (localTaskList == null || localTaskList.size() <= 0) {
                if (EwLog.isDebug()) {
                    EwLog.debug("task todayTaskList is null, update");
                }
                ArrayList<Task> initList = buildInitialTodayTasks(totalTaskList, todayShowMax);
                // The flag is set only when the fresh list is non-empty, every entry is complete
                // and it holds fewer than todayShowMax tasks. Example: todayShowMax 5 with 3
                // complete tasks sets it, 5 complete tasks do not, and an empty list never does
                // even though isAllComplete reports true for it.
                if (isAllComplete(initList) && initList != null) {
                    final int size = initList.size();
                    if (size > 0 && size < todayShowMax) {
                        TaskGlobals.allComplete = true;
                    }
                }
                return initList;
            }

            // 日期变化
            if (TaskUtil.isDateChanged()) {
                if (EwLog.isDebug()) {
                    EwLog.debug("task date change update todayTaskList");
                }
                long nowTime = TaskUtil.getCurrentTime(TimeType.DATE);
                // 替换今日时间戳
                TaskCache.getInstance().putLong("markNowDateKey", nowTime);
                return updateTodayTaskDateChange(totalTaskList, localTaskList, todayShowMax);
            }

            // 检测 全部完成状态
            if (TaskGlobals.allComplete) {
                if (EwLog.isDebug()) {
                    EwLog.debug("task all complete task, update");
                }
                ArrayList<Task> initList = buildInitialTodayTasks(totalTaskList, todayShowMax);
                if (!isAllComplete(initList)) {
                    TaskGlobals.allComplete = false;
                }
                return initList;
            }

            // 更新今日任务列表
            return updateTodayTaskCommon(localTaskList, todayShowMax);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isAllComplete(ArrayList<Task> todayList) {
        // Null or empty counts as all complete; otherwise the result is true only when every task
        // passes TaskUtil.isCompleteTask, stopping at the first that does not.
        if (todayList == null || todayList.size() <= 0) {
            return true;
        }
        boolean ret = false;
        for (Task item : todayList) {
            if (TaskUtil.isCompleteTask(item)) {
                ret = true;
            } else {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * 筛选出用于初始化当天任务列表的容器
     *  加上 follow类型 上限检查
     */
    private ArrayList<Task> buildInitialTodayTasks(ArrayList<Task> taskList, int todayShowMax) {
        // The first pass keeps tasks that are both complete and retained, with follow caps but no
        // size limit, so this pass alone may exceed todayShowMax. The second pass adds incomplete
        // marked tasks only while the size is below todayShowMax.
        ArrayList<Task> initTaskList = new ArrayList<>(todayShowMax);
        final TaskPresenterCache cache = TaskPresenterCache.getInstance();
        final TaskSettings settings = TaskSettingsManager.getInstance().getSettings();
        // follow check
        final String[] features = new String[]{"facebook", "youtube", "googleplus"};
        // One count map spans both passes, so follow tasks kept in the first pass use up the same
        // feature budget as tasks added later.
        HashMap<String, Integer> showCountMap = new HashMap<>(todayShowMax);
        HashMap<String, Integer> maxMap = TaskDataManager.getInstance().getTaskFollowMaxMap();
        for (Task task : taskList) {
            if (task == null) {
                continue;
            }
            // 跳过未完成任务
            if (!TaskUtil.isCompleteTask(task)) {
                continue;
            }
            if (!TaskUtil.isRetainedTask(task)) {
                continue;
            }
            // follow max check state:
            if (TaskUtil.isFollowTask(task)) {
                if (beyondFollowMax(showCountMap, maxMap, features, task)) {
                    // beyond max
                    continue;
                }
            }

            initTaskList.add(task);
        }

        // The second pass draws only from tasks TaskUtil.isMarkedTask accepts, in taskList order.
        ArrayList<Task> currentTaskList = selectMarkedTasks(taskList);
        if (currentTaskList != null && currentTaskList.size() > 0) {
            if (EwLog.isDebug()) {
                EwLog.debug("task updateTodayTaskInit: currentTaskList size:" + currentTaskList.size());
            }
            for (Task task : currentTaskList) {
                if (task == null) {
                    continue;
                }
                // 当前容器已经达到 todayShowMax
                if (initTaskList.size() >= todayShowMax) {
                    if (EwLog.isDebug()) {
                        EwLog.debug("task updateTodayTaskInit container.size() >= todayShowMax,taskId:" + task.getId() + " weight:" + task.getWeight());
                    }
                    continue;
                }
                // 当日任务列表包含当前判断的任务
                if (TaskUtil.containsTask(initTaskList, task)) {
                    if (EwLog.isDebug()) {
                        EwLog.debug("task updateTodayTaskInit containTask,taskId:" + task.getId() + " weight:" + task.getWeight());
                    }
                    continue;
                }
                // 完成的任务
                if (TaskUtil.isCompleteTask(task)) {
                    if (EwLog.isDebug()) {
                        EwLog.debug("task updateTodayTaskInit isCompleteTask,taskId:" + task.getId() + " weight:" + task.getWeight());
                    }
                    continue;
                }
                // Tasks already cached, locked or showing in TaskPresenterCache are skipped.
                if (cache.isCached(task) || cache.isLocked(task) || cache.isShowing(task)) {
                    continue;
                }
                if (cache.isAllowed(task, settings)) {
                    continue;
                }
                if (TaskUtil.isLimitedTask(task)) {
                    continue;
                }
                // follow max check state:
                if (TaskUtil.isFollowTask(task)) {
                    if (beyondFollowMax(showCountMap, maxMap, features, task)) {
                        // beyond max
                        continue;
                    }
                }

                initTaskList.add(task);
            }

            if (EwLog.isDebug()) {
                EwLog.debug("task updateTodayTaskInit: container init size:" + initTaskList.size() + " todayMax:" + todayShowMax);
            }

            // Follow candidates are gathered from all marked tasks by checks that include neither
            // follow caps nor todayShowMax; the final size and order come from
            // TaskPresenterCache.merge.
            ArrayList<Task> latestCacheFollow = buildFollowContainer(currentTaskList, cache, settings);
            initTaskList = cache.merge(latestCacheFollow, initTaskList);

            if (EwLog.isDebug()) {
                EwLog.debug("Task_PeiQiPig updateTodayTaskInit cache today task size:" + initTaskList.size());
            }
        }

        return initTaskList;
    }

    /**
     * follow上限检查, 未超出时计数加一
     *
     * @return 超过最大值返回true
     */
    private boolean beyondFollowMax(HashMap<String, Integer> showCountMap, HashMap<String, Integer> maxMap,
                                    String[] features, Task task) {
        // A feature's first task is accepted and stored as 1 without reading the limit. After
        // that, a stored count at or above the limit rejects the task and leaves the map
        // unchanged; otherwise the count rises by one. Example: limit 1 accepts the first youtube
        // task and rejects every later one.
        String feature = TaskUtil.getTargetFeature(task, features);
        int followMax = TaskUtil.getFollowMax(maxMap, feature);
        boolean containsKey = showCountMap.containsKey(feature);
        int count = 1;
        if (containsKey) {
            int showCount = showCountMap.get(feature).intValue();
            if (showCount >= followMax) {
                if (EwLog.isDebug()) {
                    EwLog.debug("task beyondFollowMax,taskId:" + task.getId() + " targetFeature:" + feature + " showCount:" + showCount);
                }
                return true;
            }
            count = 1 + showCount;
        }
        showCountMap.put(feature, count);
        return false;
    }

    /**
     * follow任务容器
     */
    private ArrayList<Task> buildFollowContainer(final ArrayList<Task> currentTaskList,
                                                 final TaskPresenterCache cache,
                                                 final TaskSettings settings) {
        // Keeps currentTaskList order. Unlike the second pass of buildInitialTodayTasks, top tasks
        // are excluded and locked state is not checked.
        final ArrayList<Task> result = new ArrayList<>(currentTaskList.size());
        for (final Task task : currentTaskList) {
            if (task == null) {
                continue;
            }
            if (task.isTopTask()) {
                if (EwLog.isDebug()) {
                    EwLog.debug("task is top task, not add to follow container," + task.getId());
                }
                continue;
            }
            if (!TaskUtil.isFollowTask(task)) {
                if (EwLog.isDebug()) {
                    EwLog.debug("task is not follow task, not add to follow container," + task.getId());
                }
                continue;
            }

            if (TaskUtil.isCompleteTask(task)) {// complete
                continue;
            }
            if (cache.isCached(task)) {
                continue;
            }
            if (cache.isShowing(task)) {
                continue;
            }
            if (TaskUtil.isLimitedTask(task)) {
                continue;
            }

            if (cache.isAllowed(task, settings)) {
                continue;
            }

            result.add(task);
        }
        if (result.size() > 0) {
            result.trimToSize();
        }

        return result;
    }

    /**
     * 日期变化, 更新任务容器
     */
    private ArrayList<Task> updateTodayTaskDateChange(ArrayList<Task> totalTaskList, ArrayList<Task> localTaskList, int todayShowMax) {

        // Keeps local tasks that pass the state, expiry, settings and out-of-date checks, with
        // follow caps, and tops up from totalTaskList only when fewer than todayShowMax remain.
        final ArrayList<Task> container = new ArrayList<>();
        final TaskStatePresenter statePresenter = TaskStatePresenter.getInstance();
        final TaskExpirePresenter expirePresenter = TaskExpirePresenter.getInstance();
        final TaskSettings settings = TaskSettingsManager.getInstance().getSettings();

        ArrayList<Task> frequency = new ArrayList<>(totalTaskList.size());

        // follow check
        final String[] features = new String[]{"facebook", "youtube", "googleplus"};
        HashMap<String, Integer> showCountMap = new HashMap<>(todayShowMax);
        HashMap<String, Integer> maxMap = TaskDataManager.getInstance().getTaskFollowMaxMap();

        for (Task localTask : localTaskList) {
            if (localTask == null) {
                continue;
            }

            //  状态检查
            if (!statePresenter.isStateValid(localTask, localTask.getTaskState())) {
                // 跳过任务
                continue;
            }
            // 过期检查
            if (expirePresenter.isExpired(localTask)) {
                continue;
            }
            if (expirePresenter.isSettingsLimited(localTask, settings)) {
                continue;
            }
            if (expirePresenter.isOutOfDate(localTask)) {
                continue;
            }

            // follow max check state:
            if (TaskUtil.isFollowTask(localTask)) {
                if (beyondFollowMax(showCountMap, maxMap, features, localTask)) {
                    // beyond max
                    continue;
                }
            }

            container.add(localTask);
        }

        if (EwLog.isDebug()) {
            EwLog.debug("checkContainerSize updateTodayTaskDateChange，container:" + container.size() + " frequency:" + frequency.size());
        }

        // 今日任务列表 < todayMax
        if (container.size() < todayShowMax) {
            // fillTodayTasks starts its own count map, so follow tasks kept from the local list
            // here do not count against the caps while topping up.
            return fillTodayTasks(totalTaskList, container, todayShowMax, expirePresenter, statePresenter, settings, frequency);
        } else {
            return container;
        }
    }

    /**
     * 通用更新 任务列表
     */
    private ArrayList<Task> updateTodayTaskCommon(ArrayList<Task> localTaskList, int todayShowMax) {

        ArrayList<Task> container = new ArrayList<>(localTaskList.size());
        final TaskStatePresenter statePresenter = TaskStatePresenter.getInstance();
        final TaskExpirePresenter expirePresenter = TaskExpirePresenter.getInstance();
        final TaskSettings settings = TaskSettingsManager.getInstance().getSettings();

        for (Task localTask : localTaskList) {
            if (localTask == null) {
                continue;
            }
            // 状态检查, 结果不影响筛选
            statePresenter.isStateValid(localTask, localTask.getTaskState());
            // 过期检查
            if (expirePresenter.isExpired(localTask)) {
                continue;
            }
            if (expirePresenter.isSettingsLimited(localTask, settings)) {
                continue;
            }
            container.add(localTask);
        }

        if (EwLog.isDebug()) {
            EwLog.debug("checkContainerSize updateTodayTaskCommon,size:" + container.size() + " todayTaskList:" + localTaskList.size());
        }

        // The pruned list is pushed to TaskDataManager before it is returned; this is the only
        // path here that calls refreshTasks.
        TaskDataManager.getInstance().refreshTasks(container, false);// 更新TaskDataManager数据列表
        return container;
    }

    private ArrayList<Task> fillTodayTasks(ArrayList<Task> totalTaskList, ArrayList<Task> container, int todayShowMax, TaskExpirePresenter expirePresenter, TaskStatePresenter statePresenter, TaskSettings settings, ArrayList<Task> frequency) {
        // Ids already in the container, built once before the loop and used to skip tasks it
        // already holds.
        HashMap<String, Task> map = TaskUtil.toIdMap(container);

        // follow check
        final String[] features = new String[]{"facebook", "youtube", "googleplus"};
        HashMap<String, Integer> showCountMap = new HashMap<>(todayShowMax);
        HashMap<String, Integer> maxMap = TaskDataManager.getInstance().getTaskFollowMaxMap();

        final ArrayList<Task> currentTaskList = selectMarkedTasks(totalTaskList);
        if (currentTaskList != null && currentTaskList.size() > 0) {
            for (Task task : currentTaskList) {
                if (task == null) {
                    continue;
                }
                // Stops at todayShowMax, though the follow merge below can still change the final
                // size.
                if (container.size() >= todayShowMax) {
                    break;
                }
                if (map.containsKey(task.getId())) {
                    // 跳过 重复任务
                    continue;
                }
                //  状态检查
                if (!statePresenter.isStateValid(task, task.getTaskState())) {
                    // 跳过任务
                    continue;
                }
                // 过期检查
                if (expirePresenter.isExpired(task)) {
                    continue;
                }
                if (expirePresenter.isSettingsLimited(task, settings)) {
                    continue;
                }
                if (expirePresenter.isOutOfDate(task)) {
                    continue;
                }

                // follow max check state:
                if (TaskUtil.isFollowTask(task)) {
                    if (beyondFollowMax(showCountMap, maxMap, features, task)) {
                        // beyond max
                        continue;
                    }
                }

                container.add(task);

            }

            final TaskPresenterCache cache = TaskPresenterCache.getInstance();
            final ArrayList<Task> followCacheList = buildFollowContainer(currentTaskList, cache, settings);
            // The container is replaced by the merge result, so the caller receives the list built
            // by TaskPresenterCache.merge.
            container = cache.merge(followCacheList, container);
        }

        return container;
    }

    /**
     * @param localTaskList
     * @return
     */
    private ArrayList<Task> selectMarkedTasks(ArrayList<Task> localTaskList) {
        // Keeps input order and returns an empty list, never null, when nothing is marked; a null
        // input list throws on the size call.
        ArrayList<Task> currentTaskList = new ArrayList<>(localTaskList.size());
        for (Task task : localTaskList) {
            // 标记任务
            if (TaskUtil.isMarkedTask(task)) {
                currentTaskList.add(task);
            }
        }
        return currentTaskList;
    }

    /**
     * 将单个任务或任务列表转换为JSON字符串
     */
    public String toJsonString(TaskParser parser, boolean isList, Object data) {
        // data must be an ArrayList of Task when isList is true and a Task otherwise, and parser
        // must be a TaskJsonParser, since both helpers cast it.
        if (isList) {
            return listToJson(parser, data);
        } else {
            return singleToJson(parser, data);
        }
    }

    /**
     * 单个任务转JSON
     */
    private String singleToJson(TaskParser parser, Object data) {
        // A data object that is not a Task throws ClassCastException here, which is not caught.
        final Task task = (Task) data;
        final JSONObject json = ((TaskJsonParser) parser).toJson(task, TaskDataManager.getInstance().getControl());

        return json != null ? json.toString() : null;
    }

    /**
     * 任务列表转JSON, 完成的任务排在最后
     */
    private String listToJson(TaskParser parser, Object data) {
        ArrayList<Task> list;

        try {
            // The element type is not checked by this cast, so the catch covers only data that is
            // not an ArrayList; elements are checked only when used.
            list = (ArrayList<Task>) data;
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }

        list = TaskUtil.filterTasks(list);
        if (list == null || list.size() <= 0) {
            return null;
        }

        final JSONArray array = new JSONArray();

        // Complete tasks are held back and appended after all others, keeping their relative order
        // within each group. Example: [A done, B, C done] serializes as B, A, C.
        ArrayList<Task> tempComplete = new ArrayList<>(list.size());
        final TaskConfig config = TaskDataManager.getInstance().getControl();
        for (Task localTask : list) {
            if (TaskUtil.isCompleteTask(localTask)) {
                tempComplete.add(localTask);
            } else {
                array.put(((TaskJsonParser) parser).toJson(localTask, config));
            }
        }

        if (tempComplete.size() > 0) {
            for (Task task : tempComplete) {
                array.put(((TaskJsonParser) parser).toJson(task, config));
            }
        }

        try {
            // The result is an object with a single list key holding the array.
            final JSONObject root = new JSONObject();
            root.put("list", array);
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
