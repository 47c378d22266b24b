/*
 * Shows a drop-down panel of grades and their subjects under a header row with a rotating arrow,
 * and records one grade-to-subject pick. The caller fills grade2SubjectMap through the setters
 * before the first show(), and can also supply a previous pick and listeners there; onCreate then
 * builds both lists from that state. Clicking a grade only swaps the subject list. Clicking a
 * subject stores the pair in selectGradeAndSubjectMap, updates the header text and forwards the
 * click. dismiss() plays the slide-up first and closes the window after a 500 ms delay.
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

import com.selmelia.andframe.bigapple.utils.Validators;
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

public class SelectGradeAndSubjectDialog extends Dialog {
    private final Activity activity;

    // 年级选项列表
    private final List<QuestionType> gradeList = new ArrayList<QuestionType>();
    /**
     * Grades as keys, each mapped to its subject list. onCreate reads it, so it must be set before
     * the first show().
     */
    private Map<QuestionType, List<QuestionType>> grade2SubjectMap;
    private ListView gradeListView;
    private GradeItemAdapter gradeListAdapter;
    /**
     * The grade whose subjects are listed now. It changes on each grade click, whether or not a
     * subject has been chosen.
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
     * True from the start of the closing animation until the delayed real dismiss runs, so
     * repeated dismiss calls in that window are ignored.
     */
    private boolean onDismissing = false;

    public SelectGradeAndSubjectDialog(Context context) {
        super(context, R.style.dialog);
        // The cast means the constructor accepts only an Activity; any other Context throws
        // ClassCastException. The activity supplies the WindowManager in show() and the context
        // for the dp conversion.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_grade_and_subject);
        initWidgits();
    }

    private void initWidgits() {
        // Grade order follows the map's key iteration order, e.g. insertion order for a
        // LinkedHashMap and no fixed order for a HashMap.
        for (Iterator<QuestionType> it = grade2SubjectMap.keySet().iterator(); it.hasNext();) {
            QuestionType questionType = it.next();
            gradeList.add(questionType);
        }

        // The loop keeps the last key it sees. A subject click clears the map before putting, so
        // the map normally holds one entry, and that grade becomes the initial one.
        if (selectGradeAndSubjectMap.size() != 0) {
            for (Iterator<QuestionType> it = selectGradeAndSubjectMap.keySet().iterator(); it.hasNext();) {
                QuestionType questionType = it.next();
                selectGradeItem = questionType;
            }
        } else {
            // With no saved pick, the first grade is shown. An empty grade map gets a new blank
            // QuestionType, so the adapters still receive a non-null selection.
            if (!Validators.isEmpty(gradeList)) {
                selectGradeItem = gradeList.get(0);
            } else {
                selectGradeItem = new QuestionType();
            }
        }

        selectText = (TextView) this.findViewById(R.id.selectText);
        // The header keeps its layout text until a pick exists; it then shows the grade name, a
        // space and the subject name.
        if (selectGradeAndSubjectMap.size() != 0 && !Validators.isEmpty(gradeList)) {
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
        // A grade with no entry in the map, such as the blank placeholder, gets an empty list
        // instead of null.
        subjectListAdapter = new SubjectItemAdapter(getContext(), grade2SubjectMap.get(selectGradeItem) == null ? new ArrayList<QuestionType>()
                : grade2SubjectMap.get(selectGradeItem));
        subjectListView.setAdapter(subjectListAdapter);

        // The arrow turns half a turn about its own centre in 250 ms. fillAfter keeps it at the
        // end angle once the animation finishes, so it stays pointing the other way.
        arrowUpAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowUpAnimation.setInterpolator(new LinearInterpolator());
        arrowUpAnimation.setDuration(250);
        arrowUpAnimation.setFillAfter(true);

        arrowDownAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowDownAnimation.setInterpolator(new LinearInterpolator());
        arrowDownAnimation.setDuration(250);
        arrowDownAnimation.setFillAfter(true);

        // space is the slide distance in pixels. The panel starts space pixels above its place and
        // slides down in 400 ms, and the reverse slide moves it back up by the same amount.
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
            // Attached only when a listener was set before onCreate. The wrapper reads the field
            // at click time, so a later setter call can replace the callback but cannot add one.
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
                // Only the shown grade changes; the stored pick stays as it was until a subject is
                // clicked.
                selectGradeItem = gradeList.get(position);
                gradeListAdapter.notifyDataSetChanged(selectGradeItem);
                subjectListAdapter.notifyDataSetChanged(grade2SubjectMap.get(selectGradeItem));
            }
        });

        // Without subjectItemListener no item listener is set, so subject clicks neither record a
        // pick nor update the header.
        if (subjectItemListener != null) {
            subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clearing first keeps at most one grade-subject pair, which the startup loop
                    // above relies on. The map is changed in place, so a map handed in through the
                    // setter sees the new pick.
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
        // On the first call super.show() runs onCreate, which creates selectImage and the
        // animations used next, so it must come first.
        super.show();
        // An outside touch cancels the dialog, and Dialog cancellation ends in dismiss(), so that
        // path also gets the closing animation.
        this.setCanceledOnTouchOutside(true);
        selectImage.startAnimation(arrowUpAnimation);
        gradeAndSubejctLayout.startAnimation(listviewDownAnimation);

        WindowManager wm = this.activity.getWindowManager();
        @SuppressWarnings("deprecation")
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The width is the display width in pixels less 10; for example, 1080 gives 1070.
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
            // The 500 ms delay is longer than the 400 ms slide-up and the 250 ms arrow turn, so
            // both finish before the window closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDismissing = false;
                    // Calls Dialog's own dismiss and skips this override, which would only start
                    // the animation again.
                    SelectGradeAndSubjectDialog.super.dismiss();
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
     * Returns the live map that subject clicks update; after a pick it holds exactly one entry.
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
