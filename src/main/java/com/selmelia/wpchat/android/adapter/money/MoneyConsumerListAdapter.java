/*
 * Renders each fund record as a row with a description, its creation time and an HTML-formatted
 * amount. The description and amount come from the QaConsumeEnum constant looked up by the
 * record's type. When the lookup gives no constant, both text cells are blank but the time is
 * still shown. Rows use the same layout as the score records list.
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
import com.selmelia.wpchat.android.entity.QaConsume;
import com.selmelia.wpchat.android.enums.QaConsumeEnum;

import java.util.List;

/**
 * 朋币资金流水列表：描述、时间、金额(加钱绿色，扣费红色)
 */
public class MoneyConsumerListAdapter extends MBaseAdapter {
    private final Context context;
    private List<QaConsume> qaConsumeList;

    public MoneyConsumerListAdapter(Context context, List<QaConsume> qaConsumeList) {
        this.context = context;
        this.qaConsumeList = qaConsumeList;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so no rows are requested.
        return qaConsumeList == null ? 0 : qaConsumeList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.listview_score_consumer_item, null);// 得到加载view

        TextView content = (TextView) view.findViewById(R.id.content);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView consumerScore = (TextView) view.findViewById(R.id.consumerScore);

        QaConsume qaConsume = qaConsumeList.get(position);

        // 未知类型显示为空
        QaConsumeEnum consumeEnum = QaConsumeEnum.valueOf(qaConsume.getType());
        if (consumeEnum != null) {
            content.setText(consumeEnum.getDescription(qaConsume));
            // The amount text goes through Html.fromHtml, so markup returned by getConsumerDetail,
            // such as colouring, is rendered rather than shown as tags.
            consumerScore.setText(Html.fromHtml(consumeEnum.getConsumerDetail(qaConsume.getAmount())));
        } else {
            content.setText("");
            consumerScore.setText("");
        }
        // The creation time is set outside the lookup branch, so it appears even for records of an
        // unknown type.
        time.setText(qaConsume.getCreationTime());

        return view;
    }

    /**
     * 换成新的流水列表并刷新
     */
    public void notifyDataSetChanged(List<QaConsume> qaConsumeList) {
        // The new list is stored before notifying, so the redraw reads the new records.
        this.qaConsumeList = qaConsumeList;
        super.notifyDataSetChanged();
    }

}
