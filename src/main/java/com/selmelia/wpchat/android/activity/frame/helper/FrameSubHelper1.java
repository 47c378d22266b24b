/*
 * Builds the rows of the question session lists from the local database. Each method clears the
 * caller's list and fills it with DySessionItem objects: kind 1 for message-list rows, 2 for
 * questions picked by state, and 3 for a single new-questions summary. Question and account ids
 * are first collected into sets, and then each kind is fetched in one batch lookup and matched
 * back to the rows. The ask and answer tab methods return the summed unread count, and the ask
 * lists are sorted newest first.
 */
package com.selmelia.wpchat.android.activity.frame.helper;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.DySessionItem;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.entity.dy.QuestionType;
import com.selmelia.wpchat.android.model.dy.QuestionTypeModel;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.ArrayUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FrameSubHelper1 {

    //获取来自于同学的问题列表 (对方 --> 我)
    public static List<Question> getFromStudentQuestionList(final Context context, final LoginedUser loginedUser) {
        //从本地数据库得到问题
        QuestionDao questionDao = new QuestionDao(context);
        // Reads this account's questions in states 20 and 21, the same states the answer tab
        // counts for its new-questions row.
        return questionDao.getQuestionListByState(loginedUser.getAccountId(), 20, 21); //状态为20、21的问题
    }

    /**
     *
     * 提问列表（tab0 提问和问题）
     */
    public static int getAskSessionItemByAccountId(Context context, List<DySessionItem> dySessionItemList,
            LoginedUser loginedUser) {
        QuestionDao questionDao = new QuestionDao(context);
        // The caller's list is refilled in place, so any adapter holding it sees the new rows.
        dySessionItemList.clear();

        // Only message-list rows add to the total; the state-picked questions added later carry no
        // unread count.
        int tatolUnread = 0;
        //通过userID得到所有自己发问出去的
        List<MsgListDy> msgListDyList = new MsgListDyDao(context).getMsgListDysByFromAccountId(loginedUser
                .getAccountId());
        // Sets remove duplicate ids so each question and account is looked up once in a single
        // batch.
        Set<String> questionId2Set = new HashSet<String>();
        Set<String> accountId2Set = new HashSet<String>();
        //初始化问题列表
        for (MsgListDy m : msgListDyList) {
            tatolUnread += m.getUnreadedNum();
            DySessionItem dySessionItem = new DySessionItem(1);
            dySessionItem.setUnreadNum(m.getUnreadedNum());
            dySessionItem.setMsgListDy(m);
            dySessionItem.setTime(m.getModifyTime()); //问题最后修改时间

            dySessionItemList.add(dySessionItem);

            if (!Validators.isEmpty(m.getQuestionId())) {
                questionId2Set.add(m.getQuestionId());
            }
            if (!Validators.isEmpty(m.getToId())) {
                accountId2Set.add(m.getToId());
            }
        }

        //具体的问题
        Map<String, Question> id2QuestionMap = questionDao.getId2QuestionMapByIds(loginedUser.getAccountId(),
                ArrayUtils.toArray(questionId2Set));

        //accountId : account
        Map<String, Account> accountId2AccountMap = AccountModel.instance(context).getAccountUserMap(
                ArrayUtils.toArray(accountId2Set));

        for (DySessionItem dsi : dySessionItemList) {
            // A row whose question or account is not found keeps a null question. Its name falls
            // back to the unknown label when the account is missing or has an empty real name.
            Question q = id2QuestionMap.get(dsi.getMsgListDy().getQuestionId());
            Account toAccount = accountId2AccountMap.get(dsi.getMsgListDy().getToId());

            dsi.setQuestion(q);
            dsi.setName("回答者：" + StringUtils.defaultIfEmpty(toAccount == null ? "" : toAccount.getRealName(), "未知"));
        }
        // Questions in states 0, 1 and 12 are added as kind 2 rows timed by creation time. The
        // account set is cleared and reused for their target accounts.
        List<Question> questionList = questionDao.getQuestionListByState(loginedUser.getAccountId(), 0, 1, 12); //状态为0、1、12的问题
        accountId2Set.clear(); //集合清空
        for (Question q : questionList) {
            DySessionItem dySessionItem = new DySessionItem(2);
            dySessionItem.setQuestion(q);
            dySessionItem.setTime(q.getCreationTime());
            dySessionItemList.add(dySessionItem);
            accountId2Set.add(q.getToAccountId());
        }

        accountId2AccountMap = AccountModel.instance(context).getAccountUserMap(ArrayUtils.toArray(accountId2Set));

        for (Question q : questionList) {
            Account toAccount = accountId2AccountMap.get(q.getToAccountId());
            // When no account is found, the question's target name is left as it was.
            if (toAccount != null) {
                q.setToAccountName(StringUtils.defaultIfEmpty(toAccount.getRealName(), "未知"));
            }
        }

        // 按时间降序排列
        Collections.sort(dySessionItemList, new Comparator<DySessionItem>() {
            @Override
            public int compare(DySessionItem object1, DySessionItem object2) {
                // Sorts by time, newest first; every item must have a non-null time or compareTo
                // fails.
                return object2.getTime().compareTo(object1.getTime());
            }
        });
        return tatolUnread;
    }

    // 回答列表 (tab0 回答和回答)
    public static int getAnswerSessionItemByAccountId(Context context, List<DySessionItem> dySessionItemList,
            LoginedUser loginedUser) {
        QuestionDao questionDao = new QuestionDao(context);
        dySessionItemList.clear();

        int tatolUnread = 0;

        // Same flow as the ask tab, but it starts from rows addressed to this account.
        List<MsgListDy> msgListDyList = new MsgListDyDao(context).getMsgListDysByToAccountId(loginedUser
                .getAccountId());

        Set<String> questionId2Set = new HashSet<String>();
        Set<String> accountId2Set = new HashSet<String>();

        // 创建回答者的问题列表
        for (MsgListDy m : msgListDyList) {
            tatolUnread += m.getUnreadedNum();
            DySessionItem dySessionItem = new DySessionItem(1);
            dySessionItem.setUnreadNum(m.getUnreadedNum());
            dySessionItem.setMsgListDy(m);
            dySessionItem.setTime(m.getModifyTime());
            dySessionItemList.add(dySessionItem);

            if (!Validators.isEmpty(m.getQuestionId())) {
                questionId2Set.add(m.getQuestionId());
            }
            if (!Validators.isEmpty(m.getToId())) {
                accountId2Set.add(m.getToId());
            }
        }

        Map<String, Question> id2QuestionMap = questionDao.getId2QuestionMapByIds(loginedUser.getAccountId(),
                ArrayUtils.toArray(questionId2Set));

        // 通过QuestionID-获取Question对象 ， 获取accountid获取accountObject对象

        Map<String, Account> accountId2AccountMap = AccountModel.instance(context).getAccountUserMap(
                ArrayUtils.toArray(accountId2Set));

        for (DySessionItem dsi : dySessionItemList) {
            Question q = id2QuestionMap.get(dsi.getMsgListDy().getQuestionId());
            // The asker label is taken from the row's toId account, the same field the ask tab
            // uses for the answerer.
            Account fromAccount = accountId2AccountMap.get(dsi.getMsgListDy().getToId());
            dsi.setQuestion(q);
            dsi.setName("提问者：" + StringUtils.defaultIfEmpty(fromAccount == null ? "" : fromAccount.getRealName(),
                    "未知")); // 设置提问者
        }

        Map<String, QuestionType> id2QuestionTypeMap = QuestionTypeModel.getGradeAndSubjectMap(context);

        if (!id2QuestionTypeMap.isEmpty()) {
            for (DySessionItem dySessionItem : dySessionItemList) {
                Question question = dySessionItem.getQuestion();
                if (question != null) {
                    // When the type map is not empty, every question's typeId must be in it, since
                    // get returning null would make getName fail.
                    question.setTypeName(id2QuestionTypeMap.get(question.getTypeId())
                            .getName());
                }
            }
        }

        // 获取新问题
        DySessionItem dySessionItem = new DySessionItem(3);
        // 未读问题
        List<Question> unreadQuestionList = questionDao.getQuestionListByState(loginedUser.getAccountId(), 20); //未读
        // 已读问题
        List<Question> readedQuestionList = questionDao.getQuestionListByState(loginedUser.getAccountId(), 21); //已读
        // The summary row is added only if any question is in state 20 or 21, and only state 20
        // counts as unread. For example, 2 unread and 3 read questions give one row with 2 unread
        // and add 2 to the total. This method does not sort, so the row stays first and the
        // message rows keep the DAO's order.
        if (unreadQuestionList.size() + readedQuestionList.size() > 0) {
            tatolUnread += unreadQuestionList.size();

            dySessionItem.setUnreadNum(unreadQuestionList.size());
            dySessionItemList.add(0, dySessionItem); //放在列表最前面
        }
        return tatolUnread;
    }

    // 我提出的问题列表，按类型过滤
    public static void getAskSessionItem(Context context, String typeId, List<DySessionItem> dySessionItemList,
            LoginedUser loginedUser) {
        //数据库Dao
        QuestionDao questionDao = new QuestionDao(context);
        // Unlike the tab methods, this one sets no names and returns no unread total.
        dySessionItemList.clear();
        List<MsgListDy> msgListDyList = new MsgListDyDao(context).getMsgListDysByFromAccountId(loginedUser
                .getAccountId()); //我发送的消息，或提出去的问题的
        // With no message rows the batch question lookup is skipped, and only state-picked
        // questions are listed.
        if (!Validators.isEmpty(msgListDyList)) {
            Set<String> questionId2Set = new HashSet<String>();
            for (MsgListDy msgListDy : msgListDyList) {
                DySessionItem dySessionItem = new DySessionItem(1);
                dySessionItem.setUnreadNum(msgListDy.getUnreadedNum());
                dySessionItem.setMsgListDy(msgListDy);
                dySessionItem.setTime(msgListDy.getModifyTime());
                dySessionItemList.add(dySessionItem);
                if (!Validators.isEmpty(msgListDy.getQuestionId())) {
                    questionId2Set.add(msgListDy.getQuestionId());
                }
            }
            Map<String, Question> id2QuestionMap = questionDao.getId2QuestionMapByIds(loginedUser.getAccountId(),
                    ArrayUtils.toArray(questionId2Set)); //QuestionId : Question
            for (DySessionItem dySessionItem : dySessionItemList) {
                Question question = id2QuestionMap.get(dySessionItem.getMsgListDy().getQuestionId());
                dySessionItem.setQuestion(question);
            }

        }

        // This uses the from-account query for states 0, 1 and 12, not the state-only query used
        // by getAskSessionItemByAccountId.
        List<Question> questionList = questionDao.getQuestionListByFromAccountIdAndState(loginedUser.getAccountId(), 0,
                1, 12); //状态为0、1、12的问题
        for (Question question : questionList) {
            DySessionItem dySessionItem = new DySessionItem(2);
            dySessionItem.setQuestion(question);
            dySessionItem.setTime(question.getCreationTime());
            dySessionItemList.add(dySessionItem);
        }

        // The same rule applies: every typeId must be in a non-empty type map.
        Map<String, QuestionType> id2QuestionTypeMap = QuestionTypeModel.getGradeAndSubjectMap(context);
        if (!id2QuestionTypeMap.isEmpty()) {
            for (DySessionItem dySessionItem : dySessionItemList) {
                Question question = dySessionItem.getQuestion();
                if (question != null) {
                    question.setTypeName(id2QuestionTypeMap.get(question.getTypeId())
                            .getName());
                }
            }
        }

        Collections.sort(dySessionItemList, new Comparator<DySessionItem>() {
            @Override
            public int compare(DySessionItem object1, DySessionItem object2) {
                return object2.getTime().compareTo(object1.getTime());
            }
        });

        //非全部科目时，只保留指定类型的问题
        if (!"00000000000000000000000000000000".equals(typeId)) {
            // Filtering runs after the sort, so the remaining items stay newest first. typeId must
            // not be null. Items without a question are dropped, because they match no type.
            Iterator<DySessionItem> ite = dySessionItemList.iterator();
            while (ite.hasNext()) {
                DySessionItem temp = ite.next();
                Question question = temp.getQuestion();
                // typeId is compared with each row's question type id, and rows that don't match
                // are removed through the iterator while the list is being walked.
                if (question == null || !typeId.equals(question.getTypeId())) {
                    ite.remove();
                }
            }
        }

    }

}
