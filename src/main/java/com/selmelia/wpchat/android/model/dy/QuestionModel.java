/*
 * Looks up a question for the logged-in account in the local store first; on a miss it fetches the
 * question from the server and caches it locally.
 */
package com.selmelia.wpchat.android.model.dy;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.model.https.SesssionAndQuestionModel;
import com.selmelia.wpchat.android.util.LogUtils;

/**
 * question操作model
 */
public class QuestionModel {
    /**
     * 本地不存在就去服务器查，如果服务器也查不到就返回null
     */
    public static Question initQuestionIfNotExist(Context context, String questionId, LoginedUser loginedUser) {
        Question question = null;
        // An empty id returns null at once, without touching the store or the server.
        if (Validators.isEmpty(questionId)) {
            return question;
        }

        try {
            QuestionDao questionDao = new QuestionDao(context);
            question = questionDao.getQuestionById(questionId, loginedUser.getAccountId());
            if (question == null) {
                // loadQuestionById returns its Result directly, so this call waits for it; a
                // failed result leaves question null.
                Result<Question> questionResult = SesssionAndQuestionModel.loadQuestionById(questionId, loginedUser);
                if (questionResult.isSuccess()) {
                    question = questionResult.getValue();
                    questionDao.addQuestionInNotExists(question);
                }
            }
        } catch (Exception e) {
            // Any exception from the store or the fetch is logged and swallowed, and whatever
            // question was found before it, possibly null, is returned.
            LogUtils.error(e);
        }
        return question;
    }

}
