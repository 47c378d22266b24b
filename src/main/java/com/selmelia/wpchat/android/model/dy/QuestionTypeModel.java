/*
 * Groups question types read from a local DAO into grades and their subjects by level code. A code
 * ending in six zeros marks a grade, and the first half of that code is the prefix its subjects
 * share. When the store is empty, the map getters start a background server load whose success
 * callback rebuilds the shared static map, so the current call returns the map held before the
 * load. The builders change level codes and names on the loaded objects themselves.
 */
package com.selmelia.wpchat.android.model.dy;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.asynctask.dy.message2.GetQuestionSubjectTask;
import com.selmelia.wpchat.android.db.QuestionTypeDao;
import com.selmelia.wpchat.android.entity.dy.QuestionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class QuestionTypeModel {
    /**
     * Starts as an empty map and is replaced by each build, including builds run from the load
     * callbacks.
     */
    private static volatile Map<QuestionType, List<QuestionType>> grade2SubjectMap = new LinkedHashMap<QuestionType, List<QuestionType>>();


    public static Map<QuestionType, List<QuestionType>> getAllGrade2SubjectMap(final Context context) {
        List<QuestionType> questionTypeList =  new QuestionTypeDao(context).getAllQuestionTypes();
        if(Validators.isEmpty(questionTypeList)){
            // 本地没有数据时从服务器加载，加载成功后再刷新
            GetQuestionSubjectTask getQuestionSubject = new GetQuestionSubjectTask(context);
            getQuestionSubject.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

                @Override
                public void successCallback(Result<String> result) {
                    grade2SubjectMap = getAllQuestionTypeMap(context);
                }
            });

            getQuestionSubject.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>(){

                @Override
                public void failCallback(Result<String> result) {

                }
            });
            getQuestionSubject.execute();
        }else {
            //有值返回
            grade2SubjectMap = getAllQuestionTypeMap(context);
        }

        return grade2SubjectMap;
    }

    /**
     * 把全部去掉
     */
    public static Map<QuestionType, List<QuestionType>> getGrade2SubjectMapNotAll(final Context context) {
        List<QuestionType> questionTypeList =  new QuestionTypeDao(context).getAllQuestionTypes();
        if(Validators.isEmpty(questionTypeList)){
            GetQuestionSubjectTask getQuestionSubject = new GetQuestionSubjectTask(context);
            getQuestionSubject.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

                @Override
                public void successCallback(Result<String> result) {
                    grade2SubjectMap = getAllQuestionTypeMap(context);
                }
            });

            getQuestionSubject.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

                @Override
                public void failCallback(Result<String> result) {

                }
            });
            getQuestionSubject.execute();
        } else {
            grade2SubjectMap = getAllQuestionTypeMap(context);
        }

        // Removes only the first key whose code ends in six zeros and then stops. After a build
        // each key holds just its prefix, so a grade coded "000000000000" is matched through its
        // prefix "000000". The removal changes the shared map in place.
        Iterator<Entry<QuestionType, List<QuestionType>>> ite = grade2SubjectMap.entrySet().iterator();
        while (ite.hasNext()){
            QuestionType questionType = ite.next().getKey();
            if(questionType.getLevelCode().endsWith("000000")){
                ite.remove();
                break;
            }
        }

        return grade2SubjectMap;
    }

    /**
     * Returns null when the store has no types; otherwise returns a map ordered by the digit each
     * grade carries.
     */
    public static Map<QuestionType, List<QuestionType>> getAllQuestionTypeMap(Context context){
        Map<QuestionType, List<QuestionType>> grade2SubjectMap = null;
        List<QuestionType> questionTypeList = new QuestionTypeDao(context).getAllQuestionTypes();
        if (Validators.isEmpty(questionTypeList)) {
        } else {
            List<QuestionType> gradeList = new ArrayList<QuestionType>();
            grade2SubjectMap = new LinkedHashMap<QuestionType, List<QuestionType>>();
            for (QuestionType questionType : questionTypeList) {
                if (questionType.getLevelCode().endsWith("000000")) {
                    // The last character of the first half must be a digit and sets the grade's
                    // list position; add(index, ...) requires that digit to be no larger than the
                    // number of grades added so far. Example: "000001000000" has prefix "000001"
                    // and goes to position 1.
                    String startStr = questionType.getLevelCode().substring(0, questionType.getLevelCode().length() / 2);
                    char c = startStr.charAt(startStr.length() - 1);
                    int index = Integer.parseInt(String.valueOf(c));
                    gradeList.add(index, questionType);
                }
            }
            for (QuestionType grade : gradeList) {
                String startStr = grade.getLevelCode().substring(0, grade.getLevelCode().length() / 2);
                List<QuestionType> subjectList = new ArrayList<QuestionType>();

                // A subject must have the same code length as the grade, start with its prefix and
                // not equal the grade; its code is then cut to the second half, e.g.
                // "000001000102" becomes "000102".
                for (QuestionType Subject : questionTypeList) {
                    if (Subject.getLevelCode().length() == grade.getLevelCode().length()
                            && Subject.getLevelCode().startsWith(startStr) && !Subject.equals(grade)) {
                        Subject.setLevelCode(Subject.getLevelCode().substring(Subject.getLevelCode().length() / 2, Subject.getLevelCode().length()));
                        subjectList.add(Subject);
                    }
                }


                // A grade with no subjects gets one synthetic subject that copies its id and name
                // and takes the second half of its code, so every key maps to a non-empty list.
                if (Validators.isEmpty(subjectList)) {
                    QuestionType Subject = new QuestionType();
                    Subject.setId(grade.getId());
                    Subject.setLevelCode(grade.getLevelCode().substring(grade.getLevelCode().length() / 2, grade.getLevelCode().length()));
                    Subject.setName(grade.getName());
                    subjectList.add(Subject);
                }
                // Shortened only after the subject scan and the synthetic subject, both of which
                // read the grade's full code.
                grade.setLevelCode(startStr);
                grade2SubjectMap.put(grade, subjectList);
            }
        }
        return grade2SubjectMap;
    }


    /**
     * 当选择学科时把年级拼接到学科上
     */
    public static Map<String, QuestionType> getGradeAndSubjectMap(Context context) {
        // Grades are ordered as in getAllQuestionTypeMap, but subjects here match on the grade
        // prefix alone with no length check, and each match gets the grade name put in front of
        // its own name.
        List<QuestionType> questionTypeList = new QuestionTypeDao(context).getAllQuestionTypes();
        List<QuestionType> gradeList = new ArrayList<QuestionType>();

        for (QuestionType questionType : questionTypeList) {
            if (questionType.getLevelCode().endsWith("000000")) {
                String startStr = questionType.getLevelCode().substring(0, questionType.getLevelCode().length() / 2);
                char c = startStr.charAt(startStr.length() - 1);
                int index = Integer.parseInt(String.valueOf(c));
                gradeList.add(index, questionType);
            }
        }
        for (QuestionType grade : gradeList) {
            String startStr = grade.getLevelCode().substring(0, grade.getLevelCode().length() / 2);
            for (QuestionType Subject : questionTypeList) {
                if (Subject.getLevelCode().startsWith(startStr) && !Subject.equals(grade)) {
                    Subject.setName(grade.getName() + Subject.getName());
                }
            }
        }

        // Keys every type, grades included, by id; for a repeated id the later type in the list
        // wins.
        Map<String, QuestionType> id2QuestionTypeMap = new HashMap<String, QuestionType>();
        for(QuestionType questionType :  questionTypeList){
            id2QuestionTypeMap.put(questionType.getId(), questionType);
        }

        return id2QuestionTypeMap;
    }


}
