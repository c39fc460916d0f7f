/*
 * Rebuilds task objects from the JSON text stored under "last_app_task". The text is an array of
 * groups, each with an "ad_pubid" and a "tasks" array; each task gets a language map, base fields,
 * content, tactics and branches through the TaskDataParser helpers. Branch parsing also receives
 * an id map of the stored specify-rewards tasks from TaskDataManager. Tasks whose weight is 0 or
 * less, or whose content or branches fail to parse, are left out.
 */
package com.ew.sdk.task.data;

import android.text.TextUtils;

import com.ew.sdk.base.EwLog;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.task.bean.Task;
import com.ew.sdk.task.bean.TaskBranch;
import com.ew.sdk.task.bean.TaskContent;
import com.ew.sdk.task.bean.TaskTactics;
import com.ew.sdk.task.update.TaskJsonParser;
import com.ew.sdk.task.update.TaskLanguageHelper;
import com.ew.sdk.task.util.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地任务解析器
 */
public class TaskRemoteParser extends TaskDataParser {

    /**
     * 上一个App的任务列表
     * 数据来源为本地存储
     *
     * @return
     */
    public ArrayList<Task> loadLastAppTasks() {
        if (AppContext.store == null) {
            return null;
        }
        String field = "last_app_task";
        String cache = AppContext.store.getString(field);
        if (TextUtils.isEmpty(cache)) {
            return null;
        }
        // Called once per load, before any task in the text is parsed.
        TaskJsonParser.getInstance().prepare();
        TaskDataManager manager = TaskDataManager.getInstance();
        ArrayList<Task> specifyRewardsTasks = manager.getSpecifyRewardsTasks();
        HashMap<String, Task> specifyTaskMap = TaskUtils.toTaskMap(specifyRewardsTasks);
        return parseTaskArray(specifyTaskMap, cache);
    }

    /**
     * Returns null when the text is not a JSON array, the array is empty or no task survives;
     * otherwise the accepted tasks in input order with spare capacity trimmed.
     */
    private ArrayList<Task> parseTaskArray(HashMap<String, Task> specifyTaskMap,
                                           String cache) {
        ArrayList<Task> tasks = null;
        JSONArray totalArray = null;
        try {
            totalArray = new JSONArray(cache);
        } catch (JSONException e) {
            EwLog.error(e);
        }
        if (totalArray == null) {
            return null;
        }
        int tasksBigCount = totalArray.length();
        if (tasksBigCount <= 0) {
            return null;
        }
        HashMap<String, String> languageMap;
        String defaultLanguage = TaskUtils.getLanguage();
        for (int u = 0; u < tasksBigCount; u++) {
            JSONObject item = totalArray.optJSONObject(u);
            if (item == null) {
                continue;
            }
            JSONArray jsonArray = item.optJSONArray("tasks");
            // Each accepted task in this group is tagged with this value.
            String ad_pubid = item.optString("ad_pubid");
            if (jsonArray == null) {
                continue;
            }
            int size = jsonArray.length();
            if (size <= 0) {
                continue;
            }
            for (int i = 0; i < size; i++) {
                JSONObject taskJson = jsonArray.optJSONObject(i);
                if (taskJson == null) {
                    continue;
                }
                //语言分析
                String language = taskJson.optString("lang_str");
                // Built per task from its own "lang_str" and used, with the device default
                // language, for both content and branches.
                languageMap = TaskLanguageHelper.getInstance().
                        parseLanguage(language);
                Task task = parseTask(taskJson);
                // Only tasks with a positive weight are kept; the rest are skipped before content
                // parsing.
                if (task != null && task.getWeight() > 0) {
                    task.setAdPubId(ad_pubid);
                    TaskContent content = parseContent(taskJson,
                            languageMap, defaultLanguage);
                    if (content == null) {
                        continue;
                    }
                    TaskTactics tactics = parseTactics(taskJson);
                    ArrayList<TaskBranch> branches = parseBranches(specifyTaskMap,
                            taskJson, languageMap, defaultLanguage, task.getId());
                    if (branches == null) {
                        continue;
                    }
                    setBranchExperience(content, branches);
                    content.setTaskBranch(branches);
                    task.setTaskContentBean(content);
                    task.setTaskTacticsBean(tactics);
                    if (tasks == null) {
                        // The capacity estimate multiplies the group count by the size of the
                        // first group that yields a task; for example 3 groups with 4 tasks in
                        // that group reserve 12 slots, and trimToSize later drops the unused room.
                        int capacity = (tasksBigCount) * size;
                        tasks = new ArrayList<Task>(capacity);
                    }
                    tasks.add(task);
                    if (EwLog.isDebug()) {
                        String taskId = task.getId();
                        int weight = task.getWeight();
                        String taskType = content.getTaskType();
                        EwLog.debug("remoteTask,taskId:" + taskId + " weight:" +
                                weight + " taskType:" + taskType);
                    }
                }
            }
        }
        if (tasks != null && tasks.size() > 0) {
            tasks.trimToSize();
        }
        return tasks;
    }

    /**
     * For "share" tasks every branch gets an experience time of 10, replacing the parsed value;
     * other task types are left as parsed.
     */
    private void setBranchExperience(TaskContent content, ArrayList<TaskBranch> branches) {
        if (content == null) {
            return;
        }
        if ("share".equals(content.getTaskType())
                && branches != null && branches.size() > 0) {
            long time = 10;
            for (TaskBranch branch : branches) {
                branch.setExperienceTime(time);
            }
        }
    }
}
