/*
 * Shows the signed-in user's question list in a ListView without row dividers, with a back button
 * that closes the screen, then marks the user's unread questions as read in the database once the
 * list has been built.
 */
package com.selmelia.wpchat.android.activity.dy;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.frame.helper.FrameSubHelper1;
import com.selmelia.wpchat.android.adapter.dy.FromStudentQuestionAdapter;
import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.entity.dy.Question;

import java.util.List;

public class FromStudentQuestionActivity extends BaseTitleActivity
{
    @InjectView(R.id.listView)
    private ListView listView;

    private FromStudentQuestionAdapter fromStudentQuestionAdapter;

    private List<Question> questionList;

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("新的问题", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.from_student_question);

        // The same list object goes to the adapter on the next line, so the adapter shows exactly
        // what the helper returned; both calls use the logged-in user.
        this.questionList = FrameSubHelper1.getFromStudentQuestionList(FromStudentQuestionActivity.this, getLoginedUser());
        fromStudentQuestionAdapter = new FromStudentQuestionAdapter(FromStudentQuestionActivity.this, questionList, getLoginedUser());

        // A divider height of 0 removes the line between rows; the read-marking update below runs
        // only after the list was read, so the rows loaded here keep the state they had before it.
        listView.setDividerHeight(0);
        listView.setAdapter(fromStudentQuestionAdapter);

        // 把20改成已读
        new QuestionDao(this).modifyUnreadToReadedByAccountId(getLoginedUser().getAccountId(), 20, 21);
    }
}
