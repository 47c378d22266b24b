/*
 * Builds a manual test screen in which each test method appends one button to the injected
 * container. Clicking a button either opens PayActivity or runs one of the message2 async tasks
 * with fixed ids and data from the logged-in user. The buttons share only the container and the
 * user returned by getLoginedUser(), which is read again at the moment each button is clicked.
 */
package com.selmelia.wpchat.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.android.BaseActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.asynctask.dy.message2.CancelQuestionTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.DealQuestionTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.EndSessionTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.GetQuestionTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.GiveUpTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.MarkSessionTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.RefreshQuestionTask;
import com.selmelia.wpchat.android.pay.PayActivity;

public class TestActivity extends BaseActivity {
    /**
     * Every test method calls addView on this layout, so all of them run only after setContentView
     * has loaded the layout that holds R.id.container.
     */
    @InjectView(R.id.container)
    private LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        
        // A LinearLayout appends each new child at the end, so the order of these calls is the
        // top-to-bottom order of the buttons.
        testPay();
        
        testGetQuestionTask();
        testCancelQuestionTask();
        testRefreshQuestionTask();
        testEndSessionTask();
        testGiveUpTask();
        testMarkSessionTask();
        testDealQuestionTask();
    }

    /**
     * Opens PayActivity through an explicit intent. This is the only button here that starts a
     * screen instead of running a task.
     */
    private void testPay() {
        Button button = new Button(this);
        button.setText("测试支付");
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TestActivity.this, PayActivity.class);
                startActivity(intent);
            }
        });
        container.addView(button);
    }
    
    private void testDealQuestionTask() {
        Button button = new Button(this);
        button.setText("DealQuestionTask");
        container.addView(button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every click builds a new task instance with this activity as its context, and
                // the other buttons work the same way.
                DealQuestionTask task = new DealQuestionTask(TestActivity.this);
                // Passes the whole logged-in user object first, followed by a fixed id string.
                task.execute(getLoginedUser(), "402880e7429913d30142991848480003");
            }
        });
    }

    private void testMarkSessionTask() {
        Button button = new Button(this);
        button.setText("MarkSessionTask");
        container.addView(button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MarkSessionTask task = new MarkSessionTask(TestActivity.this);
                // Passes three arguments in order: a fixed id, the integer 3 and the logged-in
                // user's account id. How the task reads them is defined by MarkSessionTask.
                task.execute("402896fa4130981901413115cb6a0097", 3, getLoginedUser().getAccountId());
            }
        });
    }

    private void testGiveUpTask() {
        Button button = new Button(this);
        button.setText("GiveUpTask");
        container.addView(button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GiveUpTask task = new GiveUpTask(TestActivity.this);
                // Takes the same fixed id as MarkSessionTask, followed only by the account id.
                task.execute("402896fa4130981901413115cb6a0097", getLoginedUser().getAccountId());
            }
        });
    }

    private void testEndSessionTask() {
        Button button = new Button(this);
        button.setText("EndSessionTask");
        container.addView(button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EndSessionTask task = new EndSessionTask(TestActivity.this);
                // Uses the same two arguments as GiveUpTask: the shared fixed id and the account
                // id.
                task.execute("402896fa4130981901413115cb6a0097", getLoginedUser().getAccountId());
            }
        });
    }

    private void testRefreshQuestionTask() {
        Button button = new Button(this);
        button.setText("RefreshQuestionTask");
        container.addView(button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RefreshQuestionTask task = new RefreshQuestionTask(TestActivity.this);
                // Takes a single fixed id, and CancelQuestionTask below reuses that same id.
                task.execute("402880e7429ca46701429ca4b4350001");
            }
        });
    }

    private void testCancelQuestionTask() {
        Button button = new Button(this);
        button.setText("CancelQuestionTask");
        container.addView(button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CancelQuestionTask task = new CancelQuestionTask(TestActivity.this);
                task.execute("402880e7429ca46701429ca4b4350001");
            }
        });
    }

    private void testGetQuestionTask() {
        Button button = new Button(this);
        button.setText("GetQuestionTask");
        container.addView(button);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GetQuestionTask task = new GetQuestionTask(TestActivity.this);
                // Like DealQuestionTask, this one receives the whole logged-in user object, not
                // just the account id; then getType 1 (first load), no time, the account code.
                task.execute(getLoginedUser(), "00000000000000000000000000000000", 1, null, getLoginedUser().getAccountCode());
            }
        });
    }
}
