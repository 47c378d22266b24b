/*
 * Renders each points record as a row with a description, its creation time and an HTML-formatted
 * points value. Both texts are produced by the QaScoreConsumeEnum constant looked up by the
 * record's type. When that lookup gives null, the description and points cells are left blank
 * while the time is still filled in. A null list yields no rows.
 */
package com.selmelia.wpchat.android.adapter.money;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.android.entity.QaScoreConsume;
import com.selmelia.wpchat.android.enums.QaScoreConsumeEnum;

import java.util.List;

/**
 * 积分流水列表：描述、时间、积分(加分绿色，扣分红色)
 */
public class ScoreConsumerListAdapter extends MBaseAdapter {
    private final Context context;
    private List<QaScoreConsume> qaScoreConsumeList;

    public ScoreConsumerListAdapter(Context context, List<QaScoreConsume> qaScoreConsumeList) {
        this.context = context;
        this.qaScoreConsumeList = qaScoreConsumeList;
    }

    @Override
    public int getCount() {
        // A null list reports a count of zero, so getView is not called on it through this count.
        return qaScoreConsumeList == null ? 0 : qaScoreConsumeList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.listview_score_consumer_item, null);// 得到加载view

        TextView content = (TextView) view.findViewById(R.id.content);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView consumerScore = (TextView) view.findViewById(R.id.consumerScore);

        QaScoreConsume qaScoreConsume = qaScoreConsumeList.get(position);

        // 未知类型显示为空
        QaScoreConsumeEnum consumeEnum = QaScoreConsumeEnum.valueOf(qaScoreConsume.getType());
        if (consumeEnum != null) {
            content.setText(consumeEnum.getConsumeContent(qaScoreConsume));
            // The points text is parsed as HTML, so markup returned by getConsumeScore, such as
            // colouring, is rendered instead of shown literally.
            consumerScore.setText(Html.fromHtml(consumeEnum.getConsumeScore(qaScoreConsume)));
        } else {
            content.setText("");
            consumerScore.setText("");
        }
        // The time is set after the branch, so a record with an unmatched type still shows when it
        // happened.
        time.setText(qaScoreConsume.getCreationTime());

        return view;
    }

    /**
     * 换成新的流水列表并刷新
     */
    public void notifyDataSetChanged(List<QaScoreConsume> qaScoreConsumeList) {
        // The list reference is swapped before the base adapter's notifyDataSetChanged runs, so
        // the redraw reads the new records.
        this.qaScoreConsumeList = qaScoreConsumeList;
        super.notifyDataSetChanged();
    }

}
