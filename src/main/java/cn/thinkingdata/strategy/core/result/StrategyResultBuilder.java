/*
 * Builds the push result for a task. The constructor keeps the content object of the first group
 * entry and the channel user parameter list from the task JSON, and buildResult turns them into a
 * TDStrategyResult for one rule context. String content values are expanded first by
 * resolveTemplate, which fills $(...) column placeholders, and then by resolveEventParams, which
 * fills $[...] event-property placeholders; nested objects and arrays get only the second pass.
 * The result also carries the audience push id, the resolved user parameters and receipt
 * properties read from the task's trigger context.
 */
package cn.thinkingdata.strategy.core.result;

import android.text.TextUtils;

import cn.thinkingdata.core.utils.TimeUtil;
import cn.thinkingdata.strategy.core.task.StrategyTask;
import cn.thinkingdata.strategy.rules.api.RuleContext;
import cn.thinkingdata.strategy.utils.CommonUtils;
import cn.thinkingdata.strategy.utils.TimeUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送策略结果构造器
 */
public final class StrategyResultBuilder {
    // 推送任务
    public final StrategyTask task;
    // groupContentList 中第一项的 content
    public JSONObject content;
    // JsonArray 渠道用户参数列表
    public JSONArray channelUserParams;

    /**
     * @param task 推送任务
     * @param json Json数据
     */
    public StrategyResultBuilder(StrategyTask task, JSONObject json) {
        this.task = task;
        // Any exception while reading the JSON is printed and swallowed. content or
        // channelUserParams then stays null, and buildResult produces an empty content or empty
        // user params.
        try {
            // 此处为获取content内容
            JSONArray groupContentList = json.optJSONArray("groupContentList");
            if (groupContentList != null && groupContentList.length() > 0) {
                JSONObject items = groupContentList.optJSONObject(0);
                if (items != null) {
                    this.content = items.optJSONObject("content");
                }
            }
            // 此处为获取channelUserParams字段内容
            this.channelUserParams = json.optJSONArray("channelUserParamsList");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据推送规则数据，资源内容数据，推送策略任务等信息，生成推送内容结果结构
     */
    public final TDStrategyResult buildResult(RuleContext storage) {

        TDStrategyResult strategyResult = new TDStrategyResult(task.appId, task.taskId, task.channelMsgType);

        // 表达式计算
        final JSONObject resultContent = new JSONObject();
        // Each top-level key is resolved on its own. An exception partway through stops the
        // remaining keys but keeps the ones already put into resultContent.
        if (this.content != null) {
            try {
                Iterator<String> crowdKeys = this.content.keys();

                while (crowdKeys.hasNext()) {
                    String crowdKey = crowdKeys.next();
                    //通过事件解析的内容
                    Object o = this.content.opt(crowdKey);
                    Object value = null;
                    if (o instanceof String) {
                        String statement = (String) o;
                        // Templates run first, so a $(...) value that itself contains a $[...]
                        // placeholder is expanded in the second pass. A value that resolves to
                        // blank comes back null and the key is left out of the result.
                        String calculatorStr = resolveTemplate(storage, statement);
                        value = resolveEventParams(storage, calculatorStr);
                        if (value == null) {
                            continue;
                        }

                    } else if (o instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) o;

                        if (jsonObject == null) {
                            value = null;
                        } else {
                            JSONObject tempJsonObject = new JSONObject();
                            try {
                                Iterator<String> iterator = jsonObject.keys();
                                while (iterator.hasNext()) {

                                    String iteratorKey = iterator.next();
                                    //通过事件解析的内容
                                    Object o_ = jsonObject.opt(iteratorKey);
                                    // Only string members are resolved, and only with event
                                    // placeholders, not $(...) templates. Other members, including
                                    // nested objects, are copied as they are. A string member that
                                    // resolves to blank is left out.
                                    if (o_ instanceof String) {
                                        String statement = (String) o_;
                                        o_ = resolveEventParams(storage, statement);
                                        if (o_ == null) {
                                            continue;
                                        }
                                    }
                                    tempJsonObject.put(iteratorKey, o_);
                                }
                            } catch (Exception ex) {

                            }
                            // An object whose every member was dropped is still kept, as an empty
                            // object.
                            value = tempJsonObject;

                        }
                        if (value == null) {
                            continue;
                        }
                    } else if (o instanceof JSONArray) {
                        JSONArray newJSONArray = new JSONArray();
                        JSONArray jsonArray = (JSONArray) o;

                        // Each object element is resolved the same way as a nested object above,
                        // and the new array keeps the original order of the elements it retains.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // An element that is not an object is skipped.
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            if (jsonObject == null) {
                                jsonObject = null;
                            } else {
                                JSONObject tempJsonObject = new JSONObject();
                                try {
                                    Iterator<String> iterator = jsonObject.keys();
                                    while (iterator.hasNext()) {

                                        String iteratorKey = iterator.next();
                                        //通过事件解析的内容
                                        Object o_ = jsonObject.opt(iteratorKey);
                                        if (o_ instanceof String) {
                                            String statement = (String) o_;
                                            o_ = resolveEventParams(storage, statement);
                                            if (o_ == null) {
                                                continue;
                                            }
                                        }
                                        tempJsonObject.put(iteratorKey, o_);
                                    }
                                } catch (Exception ex) {

                                }
                                jsonObject = tempJsonObject;
                            }
                            if (jsonObject != null) {
                                newJSONArray.put(jsonObject);
                            }
                        }
                        value = newJSONArray;
                    } else {
                        // Numbers, booleans and other non-string, non-container values pass
                        // through unchanged.
                        value = o;
                    }
                    resultContent.put(crowdKey, value);
                }
            } catch (Exception ex) {

            }
        }

        // content is set even when it is empty. The push id set next is the task's audience key,
        // which is an empty string when the task has no audience.
        strategyResult.content = resultContent;

        // 设置推送ID
        strategyResult.pushId = task.getAudienceKey();

        // 记录用户参数
        final JSONObject userParams = new JSONObject();
        // For each parameter object, a value that is missing or whose text is "null" in any letter
        // case is replaced by defaultValue. That default in turn gives way to the value resolved
        // from columnName split on ':', when that value is non-null. Non-object entries are
        // skipped, and a later entry with the same key overwrites an earlier one.
        if (channelUserParams != null) {
            try {
                for (int j = 0; j < channelUserParams.length(); j++) {
                    final JSONObject currentJson = channelUserParams.optJSONObject(j);
                    if (currentJson != null) {
                        final String key = currentJson.optString("key");
                        //通用解析
                        Object currentValue = currentJson.opt("value");
                        if (currentValue == null || currentValue.toString().equalsIgnoreCase("null")) {
                            currentValue = currentJson.optString("defaultValue");
                            String columnName = currentJson.optString("columnName");
                            if (columnName != null) {
                                Object value = CommonUtils.resolveColumnValue(storage, columnName.split(":"));
                                if (value != null) {
                                    currentValue = value;
                                }
                            }
                        }
                        userParams.put(key, currentValue);
                    }
                }
            } catch (Exception ex) {

            }
        }

        strategyResult.userParams = userParams;

        // 记录 $Receipt 的 properties 属性
        final JSONObject opsProperties = new JSONObject();
        final JSONObject receiptProperties = new JSONObject();
        // A new random UUID is generated on every call, so each built result gets its own
        // execution detail id. The trigger time is the one checkTriggers stores in the shared
        // trigger context. It is formatted in the zone TimeUtils gives for the app, unlike the
        // device default zone used in resolveTemplate.
        try {
            receiptProperties.put("ops_project_id", task.projectId);
            receiptProperties.put("ops_task_id", task.taskId);
            receiptProperties.put("ops_exp_group_id", task.triggerContext.experimentGroupId);
            receiptProperties.put("ops_trigger_time", TimeUtil.formatDate(task.triggerContext.triggerTime, "yyyy-MM-dd HH:mm:ss.SSS", TimeUtils.getTimeZone(task.appId)));
            receiptProperties.put("ops_task_exec_detail_id", UUID.randomUUID().toString());
            opsProperties.put("#ops_receipt_properties", receiptProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        strategyResult.opsProperties = opsProperties;
        return strategyResult;
    }

    /**
     * Replaces each $[name:event:key:default] placeholder, with the parts split on ':'. A default
     * that itself contains ':' gives five parts and is ignored. A placeholder with fewer than
     * three parts becomes a single space. One whose event differs from the context's #event_name
     * becomes an empty string.
     */
    public static String resolveEventParams(RuleContext properties, String params) {
        //$[name:事件名称:key:默认值]
        Pattern pattern = Pattern.compile("\\$\\[(.*?)\\]");
        Matcher matcher = pattern.matcher(params);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String key = matcher.group(1);
            // The single-space fallback means an unresolved placeholder still leaves text. Only a
            // whole result that is blank after trim is turned into null below.
            Object output = " ";
            if (key != null) {
                String[] keyDefaultArr = key.split(":");
                if (keyDefaultArr.length >= 3) {
                    String eventName = keyDefaultArr[1];
                    if (!TextUtils.equals(eventName, (CharSequence) properties.get("#event_name"))) {
                        output = "";
                    } else {
                        key = keyDefaultArr[2];
                        if (key != null) {
                            Object ruleParams = null;
                            // A key with exactly one dot reads a field of a JSONObject property;
                            // for example, user.level reads level from the user object. More dots,
                            // or a property that is not an object, find nothing and fall back to
                            // the default.
                            if (key.contains(".")) {
                                String[] keyModels = key.split("\\.");
                                if (keyModels.length == 2) {
                                    Object rule = properties.get(keyModels[0]);
                                    if (rule instanceof JSONObject) {
                                        ruleParams = ((JSONObject) rule).opt(keyModels[1]);
                                    }
                                }
                            } else {
                                ruleParams = properties.get(key);
                            }
                            if (ruleParams == null) {
                                // 取不到值时使用默认值
                                if (keyDefaultArr.length == 4) {
                                    key = keyDefaultArr[3];
                                    output = key == null ? output : key;
                                }
                            } else {
                                output = ruleParams;
                            }
                            output = output.toString();
                        }
                    }
                }
            }

            // quoteReplacement keeps '$' and '\' in values literal instead of letting them be read
            // as group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement((String) output));
        }
        matcher.appendTail(sb);

        String result = sb.toString();
        // A string with no placeholders comes back unchanged unless it is blank. Blank results
        // return null, which buildResult uses to drop the field.
        result = TextUtils.isEmpty(result.trim()) ? null : result;
        return result;
    }

    //解析表达式content
    public static String resolveTemplate(RuleContext properties, String statement) {
        // Replaces each $(...) placeholder with the value CommonUtils.resolveColumnValue finds for
        // its ':'-split parts. If none is found, the third part is used when there are exactly
        // three parts, and otherwise the empty string. Dates are formatted as yyyy-MM-dd HH:mm:ss
        // in the device default time zone. Unlike resolveEventParams, this method never returns
        // null, even for blank output.
        Pattern pattern = Pattern.compile("\\$\\((.*?)\\)");
        Matcher matcher = pattern.matcher(statement);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String key = matcher.group(1);
            if (key == null) {
                matcher.appendReplacement(sb, "");
                continue;
            }

            String[] keyDefaultArr = key.split(":");

            Object value = CommonUtils.resolveColumnValue(properties, keyDefaultArr);
            if (value == null) {
                if (keyDefaultArr.length == 3) {
                    value = keyDefaultArr[2];
                } else {
                    value = "";
                }
            }
            value = (value instanceof Date) ? TimeUtil.formatDate((Date) value, "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault()) : value.toString();
            matcher.appendReplacement(sb, Matcher.quoteReplacement((String) value));
        }

        matcher.appendTail(sb);

        return sb.toString();
    }

}
