/*
 * Feeds the subject column of the grade-and-subject picker with one text row per QuestionType
 * name. Unlike the grade list, the list field is not final: the notifyDataSetChanged overload
 * swaps in a whole new list and then redraws.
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
 * 年级和学科选择框右边的学科列表，随选中的年级更换
 */
public class SubjectItemAdapter extends MBaseAdapter {
    private final Context context;
    private List<QuestionType> subjectList;

    public SubjectItemAdapter(Context context, List<QuestionType> subjectList) {
        this.context = context;
        this.subjectList = subjectList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so passing null to the overload clears the column.
        return subjectList == null ? 0 : subjectList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_subject, null);// 得到加载view
        TextView nameText = (TextView) view.findViewById(R.id.nameText);

        nameText.setText(subjectList.get(position).getName());

        return view;
    }

    /**
     * 换成新年级的学科列表并刷新
     */
    public void notifyDataSetChanged(List<QuestionType> subjectList) {
        // The new list is kept by reference, so later changes to it show on the next redraw.
        this.subjectList = subjectList;
        super.notifyDataSetChanged();
    }

}
