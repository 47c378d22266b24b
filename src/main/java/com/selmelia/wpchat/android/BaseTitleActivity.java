/*
 * Adds a shared title bar to activities: every setContentView overload inflates the layout first
 * and then looks up the return button, title, right button and header by fixed ids. Subclasses
 * describe the bar by overriding initTitle to return a TitleBarWraper; the default null leaves the
 * layout's views untouched. Only the fields that are set get applied, so a button that is not
 * configured keeps whatever visibility the layout gives it.
 */
package com.selmelia.wpchat.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseTitleActivity extends BaseActivity{

	/**
	 * 返回按钮
	 */
	protected Button returnBtn;

	/**
	 * 标题文字
	 */
	protected TextView title;

	/**
	 * 右上角按钮
	 */
	protected Button rightBtn;

	/**
	 * 标题页面的头
	 */
	protected RelativeLayout frameHead;
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Must run after super.setContentView, otherwise findViewById finds none of the title
		// views.
		initTitleBaseActivity();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initTitleBaseActivity();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initTitleBaseActivity();
	}

	/**
	 * 在需要标题的子类需要在 setContentView前重写initTitle方法并返回TitleBarWraper 详细可参考LoginActivity
	 */
	protected void initTitleBaseActivity() {

		returnBtn = (Button) findViewById(R.id.returnBtn);
		title = (TextView) findViewById(R.id.title);
		rightBtn = (Button) findViewById(R.id.rightBtn);
		frameHead = (RelativeLayout) findViewById(R.id.frameHead);

		// 得到每个TitleActivity的标题 注意：要求TitleActivity必须重写initTitle
		// 若用户不返回TitleBarWraper 或返回null 或返回对象isShowTitleBar为false 则不处理
		TitleBarWraper titleBarWraper = initTitle();
		// A showable wrapper requires the layout to contain the title, returnBtn and rightBtn ids,
		// because the views found for them are used directly.
		if (titleBarWraper != null && titleBarWraper.isShowTitleBar) {
			// 1.判断是否要设置标题文本字符传
			if (titleBarWraper.titleTxt != null)
				title.setText(titleBarWraper.titleTxt);
			// 加载返回
			if (titleBarWraper.returnBtnListener != null) {
				returnBtn.setVisibility(View.VISIBLE);
				returnBtn.setOnClickListener(titleBarWraper.returnBtnListener);
			}
			// 加载展示右上角按钮
			if (titleBarWraper.rightBtnTxt != null) {
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setText(titleBarWraper.rightBtnTxt);
				if (titleBarWraper.rightBtnListener != null)
					rightBtn.setOnClickListener(titleBarWraper.rightBtnListener);
			}
		}
	}

	protected TitleBarWraper initTitle() {
		return null;
	}

	/**
	 * Inner, non-static class, so instances are created from within a BaseTitleActivity instance;
	 * isShowTitleBar starts true and no constructor changes it.
	 */
	public class TitleBarWraper {
		/**
		 * 默认显示
		 */
		public boolean isShowTitleBar=true;

		/**
		 * 标题
		 */
		public String titleTxt = null;

		/**
		 * 左上角监听
		 */
		public View.OnClickListener returnBtnListener = null;

		/**
		 * 右上角文本内容
		 */
		public String rightBtnTxt = null;

		/**
		 * 右上角监听
		 */
		public View.OnClickListener rightBtnListener = null;

		public TitleBarWraper(String titleTxt,
				View.OnClickListener returnBtnListener, String rightBtnTxt,
				View.OnClickListener rightBtnListener) {
			this.titleTxt = titleTxt;
			this.returnBtnListener = returnBtnListener;
			this.rightBtnTxt = rightBtnTxt;
			this.rightBtnListener = rightBtnListener;
		}

		// 以下构造方法构造参数与本构造类似
		public TitleBarWraper(String titleTxt) {
			this(titleTxt, null, null, null);
		}

		public TitleBarWraper(String titleTxt,
				View.OnClickListener returnBtnListener) {
			this(titleTxt, returnBtnListener, null, null);
		}

		/**
		 * E.g. new TitleBarWraper("Title", "Save", l) shows the title and a right button labelled
		 * Save, and leaves the return button as the layout has it.
		 */
		public TitleBarWraper(String titleTxt, String rightBtnTxt,
				View.OnClickListener rightBtnListener) {
			this(titleTxt, null, rightBtnTxt, rightBtnListener);
		}

	}

}
