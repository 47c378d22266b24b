/*
 * Shows one Agency passed in the launching Intent under CONTENT, filling its image, name, answer
 * count, teacher count and description, then turns the single bottom button into an ask or an
 * order button. The button's mode depends on whether the agency is in the logged-in user's
 * ordered-agency list. onResume recomputes the button, so coming back from ordering switches it
 * without recreating the screen. Asking hands the agency id to AskQuestionActivity through its
 * static field, while ordering passes the whole Agency to OrderAgencyServiceActivity.
 */
package com.selmelia.wpchat.android.activity.agency;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.dy.AskQuestionActivity;
import com.selmelia.wpchat.android.entity.dy.Agency;
import com.selmelia.wpchat.android.util.BitmapUtils;

public class AgencyDetailActivity extends BaseTitleActivity {
    public static final int TYPE_FRAGMENT4HOMEPAGE = 1;
    public static final int TYPE_OTEHER = 2;
	public static final String TYPE = "type";
	public static final String CONTENT = "content";

	@InjectView(R.id.agencyImage)
	private ImageView agencyImage;
	@InjectView(R.id.agencyName)
	private TextView agencyName;
	@InjectView(R.id.answerNum)
	private TextView answerNum;
	@InjectView(R.id.teacherNum)
	private TextView teacherNum;
	@InjectView(R.id.info)
	private TextView info;
	@InjectView(R.id.orderBtn)
	private Button orderBtn;

	private Agency agency;
	private int type;
	/**
	 * Original layout text of the order button, kept so the order branch can restore it after the
	 * button was switched to ask mode.
	 */
	private CharSequence orderBtnText;

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper(getString(R.string.ji_gou_xq),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agency_detail);

		// Defaults to 0 when the launcher sent no type extra.
		type = getIntent().getIntExtra(TYPE, 0);
		agency = (Agency) getIntent().getSerializableExtra(CONTENT);
		// Must be captured before initWidgits, because setOrderOrAskBtn may overwrite the text.
		orderBtnText = orderBtn.getText();

		initWidgits();
	}

	private void initWidgits() {
		// Without an agency extra the views keep their layout content and no click listener is set
		// here.
		if (agency != null) {
			BitmapUtils.loadImg4AgencyUrl(this, agencyImage,
					agency.getPictureUrl(), false);
			agencyName.setText(agency.getName());
			answerNum.setText(String.valueOf(agency.getAnswerNum()));
			teacherNum.setText(String.valueOf(agency.getTeacherNum()));
			info.setText(agency.getDescription());

			setOrderOrAskBtn();
		}
	}

	private void setOrderOrAskBtn() {
		// Membership uses the list's contains, so it depends on how Agency defines equality.
		if (getOrderAgencyList().contains(agency)) {// 已订购则为提问按钮
			orderBtn.setText(getString(R.string.ti_wen));
			orderBtn.setBackgroundResource(R.drawable.btn_green_60);
			orderBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The target agency goes through this static field rather than the Intent, and
					// must be set before the activity starts.
					AskQuestionActivity.questionToAgencyId = agency.getId();

					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

					intent.putExtra("ask.question.type", 3);
					intent.setClass(AgencyDetailActivity.this,
							AskQuestionActivity.class);
					startActivity(intent);
				}
			});
		} else {// 未订购则为订购按钮
			orderBtn.setText(orderBtnText);
			orderBtn.setBackgroundResource(R.drawable.btn_yellow);
			orderBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no fee services the order screen would have nothing to select, so only
					// a toast is shown.
					if (Validators.isEmpty(agency.getFeeServiceList())) {
						ToastUtils.displayTextShort(
								AgencyDetailActivity.this,
								getString(R.string.zan_wu_tc));
					} else {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

						Bundle bundle = new Bundle();
						bundle.putSerializable(CONTENT, agency);
						intent.putExtras(bundle);
						intent.setClass(AgencyDetailActivity.this,
								OrderAgencyServiceActivity.class);
						startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		// Also runs right after onCreate, so on first display the button is configured twice.
		setOrderOrAskBtn();
		super.onResume();
	}
}
