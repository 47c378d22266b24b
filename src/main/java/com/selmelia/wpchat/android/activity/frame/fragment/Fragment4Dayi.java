/*
 * Shows the logged-in user's questions from local question storage, with pull-to-refresh and a
 * grade and subject selector in the title. The grade-to-subject map is built from stored question
 * types, or fetched asynchronously when none are stored. The last chosen grade and subject are
 * kept in preferences keyed by account and restored when the view is created. Picking a subject in
 * the dialog updates the title, saves the choice and triggers a list refresh. Tapping a row opens
 * the question detail, and the list is reloaded on every resume.
 */
package com.selmelia.wpchat.android.activity.frame.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.dy.QuestionDetailActivity;
import com.selmelia.wpchat.android.activity.frame.helper.FrameSubHelper0;
import com.selmelia.wpchat.android.adapter.dy.QuestionListAdapter;
import com.selmelia.wpchat.android.asynctask.dy.message2.GetQuestionSubjectTask;
import com.selmelia.wpchat.android.db.QuestionTypeDao;
import com.selmelia.wpchat.android.db.dy.QuestionTempDao;
import com.selmelia.wpchat.android.dialog.SelectQuestionTypeDialog;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.entity.dy.QuestionType;
import com.selmelia.wpchat.android.interfaces.Callback2;
import com.selmelia.wpchat.android.model.dy.QuestionTypeModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 答疑界面
 */
public class Fragment4Dayi extends BaseFragment {
    @InjectView(R.id.selectLayout)
    private RelativeLayout selectLayout;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.arrowImage)
    private ImageView arrowImage;
    @InjectView(R.id.noMessageTipLayout)
    private RelativeLayout noMessageTipLayout;
    @InjectView(R.id.questionListView)
    private PullToRefreshListView questionListView;

    private QuestionListAdapter questionListAdapter;
    private List<Question> questionList;

    /**
     * Rotate the arrow from 0 to 180 degrees when the dialog opens and back when it closes, both
     * around the image centre over 250 ms, keeping the final angle.
     */
    private Animation arrowUpAnimation;
    private Animation arrowDownAnimation;

    /**
     * Stays null until stored types exist or loadQuestionType succeeds; both the restore step and
     * the title click check for that.
     */
    private Map<QuestionType, List<QuestionType>> grade2SubjectMap;//年级和学科Map
    private QuestionType selectGrade;//选择的年级
    private QuestionType selectSubject;//选择的学科

    /**
     * Holds the chosen grade mapped to its subject. It is handed to the dialog, which returns the
     * updated map.
     */
    private Map<QuestionType, QuestionType> selectGradeAndSubjectMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so it already exists when initWidgets restores the saved choice into it.
        selectGradeAndSubjectMap = new HashMap<QuestionType, QuestionType>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_4_dayi, container, false);
        ViewUtils.inject(this, parentView);

        initWidgets();
        return parentView;
    }

    /**
     * 初始化组件
     */
    private void initWidgets() {
        arrowUpAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        arrowUpAnimation.setInterpolator(new LinearInterpolator());
        arrowUpAnimation.setDuration(250);
        arrowUpAnimation.setFillAfter(true);

        arrowDownAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        arrowDownAnimation.setInterpolator(new LinearInterpolator());
        arrowDownAnimation.setDuration(250);
        arrowDownAnimation.setFillAfter(true);

        QuestionTypeDao questionTypeDao = new QuestionTypeDao(getActivity());
        List<QuestionType> questionTypeList = questionTypeDao.getAllQuestionTypes();
        // With no question types stored, the map is fetched asynchronously and stays null for now,
        // so the restore below is skipped on this pass.
        if (Validators.isEmpty(questionTypeList)) {
            loadQuestionType();
        } else {
            grade2SubjectMap = QuestionTypeModel.getAllQuestionTypeMap(getActivity());
        }

        // Keys join a fixed prefix with the account id; for account id "1001" the grade key is
        // "get.question.type.grade1001", so each account keeps its own choice.
        String selectedGradeId = (String) PreferenceModel.instance(getActivity()).getSystemProperties(
                "get.question.type.grade" + getLoginedUser().getAccountId(), null, Types.STRING);
        String selectedSubjectId = (String) PreferenceModel.instance(getActivity()).getSystemProperties(
                "get.question.type.subject" + getLoginedUser().getAccountId(), null, Types.STRING);

        // 年级学科尚未加载完成时不恢复上次的选择
        if (selectedGradeId != null && selectedSubjectId != null && grade2SubjectMap != null
                && !grade2SubjectMap.isEmpty()) {
            // A grade matches on id and is copied into a new QuestionType carrying id, name and
            // level code; a matching subject is copied the same way. If no subject id matches,
            // selectSubject stays as it was, and the pair is stored only when it is non-null.
            for (QuestionType grade : grade2SubjectMap.keySet()) {
                if (selectedGradeId.equals(grade.getId())) {
                    QuestionType tempGrade = new QuestionType();
                    tempGrade.setId(grade.getId());
                    tempGrade.setName(grade.getName());
                    tempGrade.setLevelCode(grade.getLevelCode());

                    selectGrade = tempGrade;
                    QuestionType tempSubject = new QuestionType();

                    for (QuestionType subject : grade2SubjectMap.get(grade)) {
                        if (selectedSubjectId.equals(subject.getId())) {
                            tempSubject.setId(subject.getId());
                            tempSubject.setName(subject.getName());
                            tempSubject.setLevelCode(subject.getLevelCode());

                            selectSubject = tempSubject;
                        }
                    }
                    if (selectSubject != null) {
                        selectGradeAndSubjectMap.put(selectGrade, selectSubject);
                    }
                }
            }
        }

        // The title changes only when a saved pair was restored; otherwise the layout's own text
        // stays.
        if (!selectGradeAndSubjectMap.isEmpty()) {
            title.setText(selectGrade.getName() + " " + selectSubject.getName());
        }

        selectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // While the grade and subject data is missing, a tap starts loading it instead of
                // opening the dialog, so the user has to tap again once loading finishes.
                if (grade2SubjectMap == null || grade2SubjectMap.isEmpty()) {
                    loadQuestionType();
                } else {
                    arrowImage.startAnimation(arrowUpAnimation);
                    final SelectQuestionTypeDialog selectQuestionTypeDialog = new SelectQuestionTypeDialog(
                            getActivity());

                    selectQuestionTypeDialog.setGrade2SubjectMap(grade2SubjectMap);
                    selectQuestionTypeDialog.setSelectGradeAndSubjectMap(selectGradeAndSubjectMap);
                    selectQuestionTypeDialog.setSubjectItemListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectQuestionTypeDialog.dismiss();

                            // The dialog's map replaces the field. If it holds several entries,
                            // the pair visited last in the loop becomes the selection.
                            selectGradeAndSubjectMap = selectQuestionTypeDialog.getSelectGradeAndSubjectMap();
                            if (null != selectGradeAndSubjectMap && selectGradeAndSubjectMap.size() != 0) {
                                for (QuestionType questionType : selectGradeAndSubjectMap.keySet()) {
                                    selectGrade = questionType;
                                    selectSubject = selectGradeAndSubjectMap.get(questionType);
                                }
                            }
                            title.setText(selectGrade.getName() + " " + selectSubject.getName());
                            arrowImage.startAnimation(arrowDownAnimation);

                            // The chosen ids are saved under the per-account keys read on startup,
                            // and the list is then refreshed through the pull-to-refresh view.
                            PreferenceModel.instance(getActivity()).saveSystemProperties(
                                    "get.question.type.grade" + getLoginedUser().getAccountId(),
                                    selectGrade.getId(), Types.STRING);
                            PreferenceModel.instance(getActivity()).saveSystemProperties(
                                    "get.question.type.subject" + getLoginedUser().getAccountId(),
                                    selectSubject.getId(), Types.STRING);

                            questionListView.clickRefresh();
                        }
                    });

                    // Tapping the selection bar inside the dialog closes it and turns the arrow
                    // back.
                    selectQuestionTypeDialog.setSelectLayoutListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            arrowImage.startAnimation(arrowDownAnimation);
                            selectQuestionTypeDialog.dismiss();
                        }
                    });

                    Window dialogWindow = selectQuestionTypeDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    // Pins the dialog to the top of the window with no vertical offset.
                    dialogWindow.setGravity(Gravity.TOP);
                    lp.y = 0;
                    dialogWindow.setAttributes(lp);

                    // A cancel, such as back or an outside touch, also rotates the arrow back,
                    // since the item listener is not called then.
                    selectQuestionTypeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(android.content.DialogInterface arg0) {
                            arrowImage.startAnimation(arrowDownAnimation);
                        }
                    });
                    selectQuestionTypeDialog.show();
                }
            }
        });

        QuestionTempDao questionTempDao = new QuestionTempDao(getActivity());
        // The list is first read from local storage, and the same list is handed to both the
        // adapter and FrameSubHelper0.
        questionList = questionTempDao.getQuestionListByAccountId(getLoginedUser().getAccountId());
        checkQuestionListIsEmpty(questionList);

        questionListAdapter = new QuestionListAdapter(getActivity(), questionList);
        questionListView.setAdapter(questionListAdapter);
        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Questions sit at positions 1 to size, so position 3 opens questionList.get(2).
                // Position 0 and position size + 1 lie outside the questions and are ignored.
                if (position > 0 && position - 1 != questionList.size()) {
                    Intent questionDetailIntent = new Intent();
                    questionDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    questionDetailIntent.setClass(getActivity(), QuestionDetailActivity.class);
                    // Besides the question id, the detail screen receives a type extra of 2.
                    questionDetailIntent.putExtra("type", 2);
                    questionDetailIntent.putExtra("param.question", questionList.get(position - 1).getId());

                    startActivity(questionDetailIntent);
                }
            }
        });

        // The callback given to FrameSubHelper0 reloads the list from local storage through
        // refreshQuestionList.
        FrameSubHelper0.initPullToRefreshListView(getActivity(), getLoginedUser(), questionListView,
                new Callback2() {

                    @Override
                    public void callback(Object... args) {
                        refreshQuestionList();
                    }
                }, questionList);
    }

    private void checkQuestionListIsEmpty(List<Question> questionList) {
        if (Validators.isEmpty(questionList)) {
            noMessageTipLayout.setVisibility(View.VISIBLE);
        } else {
            noMessageTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The field is replaced so row clicks index the new list, and the adapter receives the same
     * list through its notifyDataSetChanged overload.
     */
    private void refreshQuestionList() {
        QuestionTempDao questionTempDao = new QuestionTempDao(getActivity());
        List<Question> temp = questionTempDao.getQuestionListByAccountId(getLoginedUser().getAccountId());
        questionList = temp;
        questionListAdapter.notifyDataSetChanged(temp);
        checkQuestionListIsEmpty(temp);
    }

    //异步获取所有年级和学科
    private void loadQuestionType() {
        GetQuestionSubjectTask getQuestionSubjectTask = new GetQuestionSubjectTask(getActivity());
        // On success the map is rebuilt from the freshly stored types. On failure nothing changes
        // and the map keeps its old value, so the next title tap tries again.
        getQuestionSubjectTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

            @Override
            public void successCallback(Result<String> result) {
                grade2SubjectMap = QuestionTypeModel.getAllQuestionTypeMap(getActivity());
            }
        });
        getQuestionSubjectTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

            @Override
            public void failCallback(Result<String> result) {
            }
        });
        getQuestionSubjectTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume shows questions stored while the fragment was not visible.
        refreshQuestionList();
    }
}
