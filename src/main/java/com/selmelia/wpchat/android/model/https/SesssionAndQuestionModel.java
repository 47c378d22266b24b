/*
 * Posts lookups to the web server configured for the logged-in user and maps the JSON reply onto
 * local chat entities. Both methods send accountId plus a session or question id, pass the account
 * id as the third HttpUtils argument, and accept a reply only when its "success" field is the
 * string "1". An empty reply, a server refusal and any thrown exception (network, parse or missing
 * JSON key) each become a failed Result carrying a message, so no exception escapes to the caller.
 */
package com.selmelia.wpchat.android.model.https;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.JsonUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.HashMap;

import net.quatenex.weixinserver.entity.ToType;

import org.json.JSONObject;

/**
 * 处理session和question 的HTTPS请求
 */
public abstract class SesssionAndQuestionModel{
    
    /**
     * 根据sessionId查找消息
     * 
     * @param sessionId
     * @param currentUser
     * @return
     */
    public static Result<MsgListDy> loadSessionById(String sessionId, LoginedUser currentUser){
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", currentUser.getAccountId());
        paramsMap.put("sessionId", sessionId);
        try{
            String retStr = HttpUtils.requestURLPost(currentUser.getWebsiteConfig().getWebServerUrl() + "/api/loadSessionById.htm", paramsMap, currentUser.getAccountId());
            LogUtils.debug(retStr);
            // An empty or missing body is reported as a failed Result rather than being handed to
            // the JSON parser.
            if(!Validators.isEmpty(retStr)){
                JSONObject retObj = new JSONObject(retStr);
                if("1".equals(retObj.getString("success"))){
                    MsgListDy msgListDy = new MsgListDy();
                    JSONObject qaSessionObj = retObj.getJSONObject("qaSession");
                    // Without a "sessionId" the result is still successful but carries an empty
                    // MsgListDy, so callers must check its fields.
                    if(qaSessionObj.has("sessionId")){
                        msgListDy.setSeesionId(JsonUtils.getString(qaSessionObj, "sessionId"));
                        String fromAccountId = JsonUtils.getString(qaSessionObj, "fromAccountId");
                        String toId = JsonUtils.getString(qaSessionObj, "toAccountId");
                        // toId is always the other party. If the current user is A and the session
                        // runs from A to B, toId is B. If it runs from B to A, toId is B as well,
                        // taken from fromAccountId.
                        if(fromAccountId.equals(currentUser.getAccountId())){
                            msgListDy.setToId(toId);
                        }else{
                            msgListDy.setToId(fromAccountId);
                        }
                        msgListDy.setToType(ToType.USER.getValue());
                        msgListDy.setAccountId(currentUser.getAccountId());
                        msgListDy.setFromAccountId(fromAccountId);
                        msgListDy.setModifyTime(DateUtils.string2Date(JsonUtils.getString(qaSessionObj, "startTime")));
                        msgListDy.setTitle(JsonUtils.getString(qaSessionObj, "content"));
                        // The session's "isEnd" value is stored as the MsgListDy state.
                        msgListDy.setState(JsonUtils.getInt(qaSessionObj, "isEnd"));
                        
                        // Only the question id is stored on msgListDy; a session with no
                        // "question" object leaves it unset.
                        if(qaSessionObj.has("question")){
                            JSONObject questionObj = qaSessionObj.getJSONObject("question");
                            msgListDy.setQuestionId(questionObj.getString("id"));
                            
                            Question question = new Question();
                            question.setId(questionObj.getString("id"));
                            question.setAccountId(currentUser.getAccountId());
                            // Unlike the JsonUtils reads, JSONObject.getString and getInt throw
                            // when a key is absent, which sends the whole call to the catch and
                            // returns a failed Result.
                            question.setFromAccountId(questionObj.getString("fromAccountId"));
                            question.setToAccountId(questionObj.getString("toAccountId"));
                            question.setText(JsonUtils.getString(questionObj, "content"));
                            question.setPicUrl(questionObj.getString("picUrl"));
                            // creationTime and expiredTime are parsed as date-times, whereas the
                            // session startTime above is parsed with string2Date.
                            question.setCreationTime(DateUtils.string2DateTime(questionObj.getString("creationTime")));
                            question.setExpiredTime(DateUtils.string2DateTime(questionObj.getString("expiredTime")));
                            question.setTypeId(questionObj.getString("typeId"));
                            question.setState(questionObj.getInt("state"));
                            question.setPicCount(questionObj.getInt("picCount"));
                            question.setAccountCode(questionObj.getString("accountCode"));
                            question.setType(questionObj.getInt("type"));
                            question.setToAgencyId(questionObj.getString("toAgencyId"));
                            question.setAmount(JsonUtils.getInt(questionObj, "amount"));
                            question.setScore(JsonUtils.getInt(questionObj, "score"));
                        }
                    }
                    return new Result<MsgListDy>(true, null, msgListDy);
                }else{
                    return new Result<MsgListDy>(false, retObj.getString("message"));
                }
            }else{
                return new Result<MsgListDy>(false, "请求错误");
            }
        }catch(Exception e){
            LogUtils.error(e);
            return new Result<MsgListDy>(false, "请求异常");
        }
    }
    
    /**
     * 根据questionId查找消息
     * 
     * @param questionId
     * @param currentUser
     * @return
     */
    public static Result<Question> loadQuestionById(String questionId, LoginedUser currentUser){
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", currentUser.getAccountId());
        paramsMap.put("questionId", questionId);
        try{
            String retStr = HttpUtils.requestURLPost(currentUser.getWebsiteConfig().getWebServerUrl() + "/api/loadQuestionById.htm", paramsMap, currentUser.getAccountId());
            LogUtils.debug(retStr);
            if(!Validators.isEmpty(retStr)){
                JSONObject retObj = new JSONObject(retStr);
                if("1".equals(retObj.getString("success"))){
                    Question question = new Question();
                    JSONObject qaQuestionObj = retObj.getJSONObject("qaQuestion");
                    // Without an "id" the call still succeeds, returning a Question with no fields
                    // set.
                    if(qaQuestionObj.has("id")){
                        question.setId(qaQuestionObj.getString("id"));
                        question.setAccountId(currentUser.getAccountId());
                        question.setFromAccountId(qaQuestionObj.getString("fromAccountId"));
                        question.setToAccountId(qaQuestionObj.getString("toAccountId"));
                        // content is read through JsonUtils while most other fields use the strict
                        // JSONObject getters, so only the strict ones make the lookup fail when
                        // their key is absent.
                        question.setText(JsonUtils.getString(qaQuestionObj, "content"));
                        question.setPicUrl(qaQuestionObj.getString("picUrl"));
                        question.setCreationTime(DateUtils.string2DateTime(qaQuestionObj.getString("creationTime")));
                        question.setExpiredTime(DateUtils.string2DateTime(qaQuestionObj.getString("expiredTime")));
                        question.setTypeId(qaQuestionObj.getString("typeId"));
                        question.setState(qaQuestionObj.getInt("state"));
                        question.setPicCount(qaQuestionObj.getInt("picCount"));
                        question.setAccountCode(qaQuestionObj.getString("accountCode"));
                        question.setType(qaQuestionObj.getInt("type"));
                        question.setToAgencyId(qaQuestionObj.getString("toAgencyId"));
                        question.setAmount(JsonUtils.getInt(qaQuestionObj, "amount"));
                        question.setScore(JsonUtils.getInt(qaQuestionObj, "score"));
                    }
                    // A null message marks success; the failure branches below carry either the
                    // server's message or a fixed text.
                    return new Result<Question>(true, null, question);
                }else{
                    return new Result<Question>(false, retObj.getString("message"));
                }
            }else{
                return new Result<Question>(false, "请求错误");
            }
        }catch(Exception e){
            LogUtils.error(e);
            return new Result<Question>(false, "请求异常");
        }
    }
}
