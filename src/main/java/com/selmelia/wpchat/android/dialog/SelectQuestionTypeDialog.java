/*
 * A drop-down grade-and-subject picker inflated from the question-type layout. A header row with
 * an arrow sits over two lists: the grades, and the subjects of the chosen grade. Callers supply
 * grade2SubjectMap, and optionally a saved pick and listeners, through setters before the first
 * show(); onCreate reads them once. A grade click refreshes the subject list. A subject click
 * stores the single grade-to-subject pair, sets the header and forwards the click to the caller.
 * dismiss() animates the panel away and closes the window half a second later.
 */
package com.selmelia.wpchat.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.dialog.adapter.GradeItemAdapter;
import com.selmelia.wpchat.android.dialog.adapter.SubjectItemAdapter;
import com.selmelia.wpchat.android.entity.dy.QuestionType;
import com.selmelia.wpchat.android.util.ContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectQuestionTypeDialog extends Dialog {
    private final Activity activity;

    // 年级选项列表
    private final List<QuestionType> gradeList = new ArrayList<QuestionType>();
    /**
     * onCreate reads this once, so it must be set before the first show(); its keys become the
     * grade list.
     */
    private Map<QuestionType, List<QuestionType>> grade2SubjectMap;
    private ListView gradeListView;
    private GradeItemAdapter gradeListAdapter;
    /**
     * The grade currently on screen; a grade click changes it without touching the saved pick.
     */
    private QuestionType selectGradeItem;
    private ListView subjectListView;
    private SubjectItemAdapter subjectListAdapter;

    // key:grade value:subject
    private Map<QuestionType, QuestionType> selectGradeAndSubjectMap = new HashMap<QuestionType, QuestionType>();

    private TextView selectText;
    private ImageView selectImage;
    private RelativeLayout selectLayout;
    private LinearLayout gradeAndSubejctLayout;

    private Animation listviewUpAnimation;
    private Animation listviewDownAnimation;
    private Animation arrowUpAnimation;
    private Animation arrowDownAnimation;

    private AdapterView.OnItemClickListener subjectItemListener;
    private View.OnClickListener selectLayoutListener;

    /**
     * Set while the closing animation plays and cleared just before the real dismiss, so any
     * dismiss call in between does nothing.
     */
    private boolean onDismissing = false;

    public SelectQuestionTypeDialog(Context context) {
        super(context, R.style.dialog);
        // Requires an Activity context; the cast throws ClassCastException for any other Context.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_question_type);
        initWidgits();
    }

    private void initWidgits() {
        // Grades appear in the map's key iteration order.
        for (Iterator<QuestionType> it = grade2SubjectMap.keySet().iterator(); it.hasNext();) {
            QuestionType questionType = it.next();
            gradeList.add(questionType);
        }

        // The last key seen wins. Subject clicks keep the map at one entry, so that entry's grade
        // is the one restored.
        if (selectGradeAndSubjectMap.size() != 0) {
            for (Iterator<QuestionType> it = selectGradeAndSubjectMap.keySet().iterator(); it.hasNext();) {
                QuestionType questionType = it.next();
                selectGradeItem = questionType;
            }
        } else {
            // Without a saved pick the first grade is selected, so grade2SubjectMap needs at least
            // one key at this point.
            selectGradeItem = gradeList.get(0);
        }

        selectText = (TextView) this.findViewById(R.id.selectText);
        // Only a saved pick changes the header, to the grade name, a space and the subject name.
        if (selectGradeAndSubjectMap.size() != 0) {
            selectText.setText(selectGradeItem.getName() + " " + selectGradeAndSubjectMap.get(selectGradeItem).getName());
        }
        selectImage = (ImageView) this.findViewById(R.id.selectImage);
        selectLayout = (RelativeLayout) this.findViewById(R.id.selectLayout);

        gradeListView = (ListView) this.findViewById(R.id.gradeListView);
        subjectListView = (ListView) this.findViewById(R.id.subjectListView);
        gradeAndSubejctLayout = (LinearLayout) this.findViewById(R.id.gradeAndSubejctLayout);

        gradeListView.setDividerHeight(0);
        gradeListAdapter = new GradeItemAdapter(getContext(), gradeList, selectGradeItem);
        gradeListView.setAdapter(gradeListAdapter);

        subjectListView.setDividerHeight(0);
        // The subject list shown first belongs to the selected grade.
        subjectListAdapter = new SubjectItemAdapter(getContext(), grade2SubjectMap.get(selectGradeItem));
        subjectListView.setAdapter(subjectListAdapter);

        arrowUpAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowUpAnimation.setInterpolator(new LinearInterpolator());
        arrowUpAnimation.setDuration(250);
        arrowUpAnimation.setFillAfter(true);
        // Started here and again in show(); the call in show() restarts it once the dialog is on
        // screen.
        selectImage.startAnimation(arrowUpAnimation);

        arrowDownAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowDownAnimation.setInterpolator(new LinearInterpolator());
        arrowDownAnimation.setDuration(250);
        arrowDownAnimation.setFillAfter(true);

        // space is how far the panel slides. It enters from space pixels above its final spot in
        // 400 ms and leaves by the same distance, and fillAfter holds each end position.
        int space = ContextUtils.dip2px(240, activity);
        listviewDownAnimation = new TranslateAnimation(0F, 0F, -space, 0F);
        listviewDownAnimation.setInterpolator(new LinearInterpolator());
        listviewDownAnimation.setDuration(400);
        listviewDownAnimation.setFillAfter(true);

        listviewUpAnimation = new TranslateAnimation(0F, 0F, 0F, -space);
        listviewUpAnimation.setInterpolator(new LinearInterpolator());
        listviewUpAnimation.setDuration(400);
        listviewUpAnimation.setFillAfter(true);

        // selectLayout添加点击事件
        if (selectLayoutListener != null) {
            // Attached only when the listener exists at onCreate; the wrapper reads the field at
            // the moment of the click.
            selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLayoutListener.onClick(v);
                }
            });
        }

        gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with gradeList because the same list backs the grade adapter.
                selectGradeItem = gradeList.get(position);
                gradeListAdapter.notifyDataSetChanged(selectGradeItem);
                subjectListAdapter.notifyDataSetChanged(grade2SubjectMap.get(selectGradeItem));
            }
        });

        // With no subjectItemListener the subject list gets no click handler, so no pick is
        // recorded.
        if (subjectItemListener != null) {
            subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clearing before putting leaves one pair in the map. The map is shared with
                    // whoever passed it in or reads it through the getter.
                    selectGradeAndSubjectMap.clear();
                    selectGradeAndSubjectMap.put(selectGradeItem, grade2SubjectMap.get(selectGradeItem).get(position));
                    selectText.setText(selectGradeItem.getName() + " " + grade2SubjectMap.get(selectGradeItem).get(position).getName());

                    subjectItemListener.onItemClick(parent, view, position, id);
                }
            });
        }
    }

    @Override
    public void show() {
        // On the first call super.show() creates the dialog through onCreate; the views and
        // animations used below exist only after that.
        super.show();
        // Touching outside cancels the dialog, and cancelling ends in dismiss(), so the slide-up
        // still plays.
        this.setCanceledOnTouchOutside(true);
        selectImage.startAnimation(arrowUpAnimation);
        gradeAndSubejctLayout.startAnimation(listviewDownAnimation);

        WindowManager wm = this.activity.getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // A 720-pixel-wide display, for example, gives a 710-pixel dialog.
        lp.width = d.getWidth() - 10;
        this.getWindow().setAttributes(lp);
    }

    /**
     * 重写dismiss()，让其在消失时开始listview收起动画，并在动画结束后执行super.dismiss()。
     */
    @Override
    public void dismiss() {
        if (!onDismissing) {
            onDismissing = true;
            selectImage.startAnimation(arrowDownAnimation);
            gradeAndSubejctLayout.startAnimation(listviewUpAnimation);
            Handler handler = new Handler();
            // The 500 ms delay is longer than the 400 ms slide and the 250 ms arrow turn, so both
            // end before the window closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDismissing = false;
                    // Goes straight to Dialog's dismiss; calling this override again would only
                    // start another animation cycle.
                    SelectQuestionTypeDialog.super.dismiss();
                }
            }, 500);
        }
    }

    public Map<QuestionType, List<QuestionType>> getGrade2SubjectMap() {
        return grade2SubjectMap;
    }

    public void setGrade2SubjectMap(Map<QuestionType, List<QuestionType>> grade2SubjectMap) {
        this.grade2SubjectMap = grade2SubjectMap;
    }

    /**
     * The live map that subject clicks write to. It stays empty until a pick is made, unless a
     * saved pick was supplied.
     */
    public Map<QuestionType, QuestionType> getSelectGradeAndSubjectMap() {
        return selectGradeAndSubjectMap;
    }

    public void setSelectGradeAndSubjectMap(Map<QuestionType, QuestionType> selectGradeAndSubjectMap) {
        this.selectGradeAndSubjectMap = selectGradeAndSubjectMap;
    }

    public AdapterView.OnItemClickListener getSubjectItemListener() {
        return subjectItemListener;
    }

    public void setSubjectItemListener(AdapterView.OnItemClickListener subjectItemListener) {
        this.subjectItemListener = subjectItemListener;
    }

    public View.OnClickListener getSelectLayoutListener() {
        return selectLayoutListener;
    }

    public void setSelectLayoutListener(View.OnClickListener selectLayoutListener) {
        this.selectLayoutListener = selectLayoutListener;
    }

}
