/*
 * Base for task parsers: each package-level parse method forwards one JSON section of a task to
 * the shared TaskJsonParser singleton, so a subclass such as TaskRemoteParser assembles a Task
 * from parseTask, parseContent, parseTactics and parseBranches. toJson goes the other way, and
 * saveJson hands JSON to TaskJsonParser together with the TaskCache singleton.
 */
package com.ew.sdk.task.data;

import com.ew.sdk.task.bean.Task;
import com.ew.sdk.task.bean.TaskBranch;
import com.ew.sdk.task.bean.TaskConfig;
import com.ew.sdk.task.bean.TaskContent;
import com.ew.sdk.task.bean.TaskTactics;
import com.ew.sdk.task.update.TaskJsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 处理信息
 * 解析Java对象
 */
abstract class TaskDataParser {

    TaskDataParser() {
    }

    /**
     * 返回Task对象
     * 生成一个基础任务
     */
    Task parseTask(JSONObject taskJson) {
        return TaskJsonParser.getInstance().parseTask(taskJson);
    }

    TaskContent parseContent(JSONObject taskJson, HashMap<String, String> languageMap, String defaultLanguage) {
        return TaskJsonParser.getInstance().parseContent(taskJson, languageMap, defaultLanguage);
    }

    /**
     * The map passed in reaches TaskJsonParser along with the task id; TaskRemoteParser passes
     * tasks keyed from the specify-rewards list.
     */
    ArrayList<TaskBranch> parseBranches(HashMap<String, Task> map, JSONObject taskJson,
                                        HashMap<String, String> languageMap, String defaultLanguage, String taskId) {
        return TaskJsonParser.getInstance().
                parseBranches(map, taskJson, languageMap, defaultLanguage, taskId);
    }

    TaskTactics parseTactics(JSONObject taskJson) {
        return TaskJsonParser.getInstance().parseTactics(taskJson);
    }

    /**
     * 将任务转换为JSON
     */
    public JSONObject toJson(Task task, TaskConfig config) {
        return TaskJsonParser.getInstance().toJson(task, config);
    }

    public void saveJson(JSONObject json) {
        TaskCache cache = TaskCache.getInstance();
        TaskJsonParser.getInstance().saveJson(cache, json);
    }
}
