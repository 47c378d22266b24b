/*
 * A single-field text editor that another activity opens with TITLE and initial CONTENT extras,
 * and that returns the edited text under CONTENT with RESULT_OK. The save button hides the
 * keyboard and then checks the text against the rules for the static modifyField. It finishes only
 * when those rules pass. initWidgits fills the field, puts the cursor at its end, raises the
 * keyboard after a short delay, and keeps the clear button's visibility in step with the text.
 */
package com.selmelia.wpchat.android.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class SubContentActivity extends BaseTitleActivity {
	public final static String CONTENT = "content";
	public final static int REALNAME = 1;
	public final static int REMARK = 2;
	/**
	 * Static and shared by all instances, so it must be set before save is pressed. Any value
	 * other than REALNAME or REMARK, including the default 0, skips validation and saves whatever
	 * text is entered.
	 */
	public static int modifyField;

	@InjectView(R.id.content)
	private EditText content;
	@InjectView(R.id.inputClearBtn)
	private Button inputClearBtn;
	public static final String TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_content);
		initTitleBaseActivity();
		initWidgits();
	}

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, getString(R.string.bao_cun), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String contentStr = content.getText().toString();
				// 关闭软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// REALNAME rejects empty text and any StringUtil.getRealLength above 10. REMARK
				// accepts empty text and only rejects a length above 50.
				switch (modifyField) {
				case REALNAME:
					if (StringUtils.isEmpty(contentStr)) {
						ToastUtils.displayTextShort(SubContentActivity.this,
								getString(R.string.qing_shu_rnc));
						return;
					}
					if (StringUtil.getRealLength(contentStr) > 10) {
						ToastUtils.displayTextShort(SubContentActivity.this,
								getString(R.string.ni_cheng_cd));
						return;
					}
					break;
				case REMARK:
					if (StringUtil.getRealLength(contentStr) > 50) {
						ToastUtils.displayTextShort(SubContentActivity.this,
								getString(R.string.ge_ren_jscd));
						return;
					}
					break;
				}
				// Reuses the launching intent, so its other extras, such as TITLE, go back to the
				// caller along with the new CONTENT.
				getIntent().putExtra(CONTENT, contentStr);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
	}

	private void initWidgits() {
		String contextText = getIntent().getStringExtra(CONTENT);
		title.setText(getIntent().getStringExtra(TITLE));
		content.setText(contextText);
		// 延迟一点时间弹出软键盘
		final Timer timer = new Timer();
		// Runs once on the Timer thread after 200 ms to raise the keyboard, then cancels the
		// timer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 200);

		if (!Validators.isEmpty(contextText)) {
			Spannable spannable;
			spannable = content.getText();
			// Puts the cursor after the prefilled text. A null or empty extra skips this step.
			Selection.setSelection(spannable, contextText.length());
		}
		// Attached after setText, so the clear button starts with the visibility the layout
		// declares and only changes on later edits.
		content.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (Validators.isEmpty(s.toString())) {
					inputClearBtn.setVisibility(View.GONE);
				} else {
					inputClearBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		inputClearBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Clearing the text fires afterTextChanged, which then hides this button.
				content.setText(null);
			}

		});

	}

}
