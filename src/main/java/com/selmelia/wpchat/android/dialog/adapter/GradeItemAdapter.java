/*
 * Feeds the grade column of the grade-and-subject picker with one text row per QuestionType and
 * marks the row that equals the current selection. The list is held by reference and never
 * replaced. The selection changes through the notifyDataSetChanged overload, which stores the new
 * selection and then asks the list view to redraw.
 */
package com.selmelia.wpchat.android.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.android.entity.dy.QuestionType;

import java.util.List;

/**
 * 年级和学科选择框左边的年级列表，选中的年级高亮
 */
public class GradeItemAdapter extends MBaseAdapter {
    private final Context context;
    private final List<QuestionType> gradeList;
    private QuestionType selectGrade;

    public GradeItemAdapter(Context context, List<QuestionType> gradeList, QuestionType selectGrade) {
        this.context = context;
        this.gradeList = gradeList;
        this.selectGrade = selectGrade;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return gradeList == null ? 0 : gradeList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_grade, null);// 得到加载view
        TextView nameText = (TextView) view.findViewById(R.id.nameText);

        QuestionType grade = gradeList.get(position);
        nameText.setText(grade.getName());

        // 选中：白底橙字；未选中：灰底深色字
        if (grade.equals(selectGrade)) {
            view.setBackgroundColor(0xffffffff);
            nameText.setTextColor(0xffff8400);
        } else {
            view.setBackgroundColor(0xffeeeeee);
            nameText.setTextColor(0xff333333);
        }

        return view;
    }

    /**
     * 改变选中的年级并刷新
     */
    public void notifyDataSetChanged(QuestionType selectGrade) {
        // The selection must be stored first, because the redraw that super triggers reads
        // selectGrade in getView.
        this.selectGrade = selectGrade;
        super.notifyDataSetChanged();
    }

}
