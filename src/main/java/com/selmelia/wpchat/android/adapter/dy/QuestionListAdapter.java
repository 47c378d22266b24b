/*
 * Renders each question as a row showing its subject, text, optional thumbnail, asker, friendly
 * creation time and reward. The subject name comes from the question itself. When that is empty,
 * it comes from an id-to-type map that QuestionTypeDao reads at construction and again whenever
 * the list is replaced. The reward cell shows points for type 1 and an amount divided by 100 for
 * type 4, and stays hidden for other types. A null list counts as empty.
 */
package com.selmelia.wpchat.android.adapter.dy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.android.db.QuestionTypeDao;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.entity.dy.QuestionType;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.FriendlyTimeUtils;

import java.util.List;
import java.util.Map;

/**
 * 答疑页的新问题列表(可抢答的问题)，点击由列表的OnItemClickListener处理
 */
public class QuestionListAdapter extends MBaseAdapter {
    private final Context context;
    /**
     * This list may be null, in which case getCount reports zero rows.
     */
    private List<Question> questionList;

    // 科目id -> 科目
    private Map<String, QuestionType> id2QuestionTypeMap;

    public QuestionListAdapter(Context context, List<Question> questionList) {
        this.context = context;
        this.questionList = questionList;
        // The subject map is loaded once here rather than once per row. getView checks it for null
        // before using it.
        this.id2QuestionTypeMap = new QuestionTypeDao(context).getId2QuestionTypeMap();
    }

    @Override
    public int getCount() {
        return questionList == null ? 0 : questionList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.listview_question_item, null);// 得到加载view

        TextView subjectName = (TextView) view.findViewById(R.id.subjectName);
        TextView questionTitle = (TextView) view.findViewById(R.id.questionTitle);
        ImageView questionPicImageView = (ImageView) view.findViewById(R.id.questionPicImageView);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView money = (TextView) view.findViewById(R.id.money);
        TextView score = (TextView) view.findViewById(R.id.score);

        Question question = questionList.get(position);

        //科目
        String typeName = question.getTypeName();
        // The map is consulted only when the question carries no type name. If the type id is not
        // in the map, the subject text keeps the question's own empty name.
        if (Validators.isEmpty(typeName) && id2QuestionTypeMap != null) {
            QuestionType questionType = id2QuestionTypeMap.get(question.getTypeId());
            if (questionType != null) {
                typeName = questionType.getName();
            }
        }
        subjectName.setText(typeName);

        //标题
        questionTitle.setText(question.getText());

        //图片
        if (question.getPicCount() > 0) {
            // The thumbnail is loaded only when the question reports at least one picture.
            // Otherwise the view is GONE, so the row reserves no space for it.
            questionPicImageView.setVisibility(View.VISIBLE);
            BitmapUtils.loadSmallImg4QuestionUrl(context, questionPicImageView, question.getRealPicUrl(), false);
        } else {
            questionPicImageView.setVisibility(View.GONE);
        }

        //提问者
        if (Validators.isEmpty(question.getFromAccountName())) {
            name.setText("提问者：未知");
        } else {
            name.setText("提问者：" + question.getFromAccountName());
        }

        time.setText(FriendlyTimeUtils.friendlyTime2(question.getCreationTime()));

        // 悬赏：类型1为积分，类型4为朋币(分转元)
        money.setVisibility(View.GONE);
        score.setVisibility(View.GONE);
        switch (question.getType()) {
            case 1:
                // For type 1, a score of 20 is shown as "20" followed by the points label string.
                if (0L != question.getScore()) {
                    score.setVisibility(View.VISIBLE);
                    score.setText(String.valueOf(question.getScore()) + context.getString(R.string.ji_fen));
                }
                break;
            case 4:
                // For type 4, the amount is divided by 100 before display, so an amount of 500 is
                // shown as 5 followed by the currency label string.
                if (0L != question.getAmount()) {
                    money.setVisibility(View.VISIBLE);
                    money.setText(String.valueOf(question.getAmount() / 100) + context.getString(R.string.peng_b));
                }
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * 换成新的问题列表并刷新，科目名称也重新读取
     */
    public void notifyDataSetChanged(List<Question> questionList) {
        // The list is replaced and the subject map reloaded before the base adapter is told to
        // redraw. This lets subjects stored since construction be resolved.
        this.questionList = questionList;
        this.id2QuestionTypeMap = new QuestionTypeDao(context).getId2QuestionTypeMap();
        super.notifyDataSetChanged();
    }

}
