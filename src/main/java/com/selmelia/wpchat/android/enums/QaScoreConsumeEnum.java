/*
 * Defines the integer codes of score-ledger entries, split into user-side entries (3–5, 7–15) and
 * system-account entries (53–67), and turns each code into display text. valueOf turns a stored
 * code back into a constant, and getDescription gives the internal ledger label, which toString
 * also returns. getConsumeContent and getConsumeScore build the text and signed amount shown for
 * one QaScoreConsume record. They only fill these for user-side constants; every system-account
 * constant gets an empty string.
 */
package com.selmelia.wpchat.android.enums;

import com.selmelia.wpchat.android.entity.QaScoreConsume;

import java.util.Arrays;

/**
 * 积分消费信息枚举类
 */
public enum QaScoreConsumeEnum {
	
	/**
	 * 3
	 */
	TYPE_USER_ASK_QUESTION_OUT(3), /*提问，提问者扣除积分*/
	/**
	 * 4
	 */
	TYPE_USER_CANCEL_QUESTION_IN(4), /*取消问题，提问者返还积分*/
	/**
	 * 5
	 */
	TYPE_USER_ANSWER_QUESTION_IN(5), /*回答问题被采纳，回答者加积分*/
	/**
	 * 7
	 */
	TYPE_USER_REGISTER_REWARD_ADD(7), /*用户注册奖励充值*/
	/**
	 * 8
	 */
	TYPE_USER_COMPLAINT_SUCCESS(8), /*强制结束，提问者申诉成功，提问者返还积分 */
	/**
	 * 9
	 */
	TYPE_USER_COMPLAINT_FAILURE(9), /*强制结束，提问者申诉失败，回答者加积分 */
	/**
	 * 10
	 */
	TYPE_USER_COMPLAINT_SUCCESS_ANSWER(10), /*强制结束，回答者申诉成功，回答者加积分*/
	/**
	 * 11
	 */
	TYPE_USER_COMPLAINT_FAILURE_ANSWER(11), /*强制结束，回答者申诉失败，提问者返还积分*/
	/**
	 * 12
	 */
	TYPE_USER_GAVEUP_ANSWER_BACK_IN(12), /*回答者放弃答疑，提问者加积分*/
	/**
	 * 13
	 */
	TYPE_USER_IGNORE_ANSWER_BACK_IN(13), /*回答者忽略答疑，提问者加积分*/
	/**
	 * 53
	 */
	TYPE_SYS1_IN_4_USER_ASK_QUESTION_OUT(53), /*提问，系统1加积分*/
	/**
	 * 54
	 */
	TYPE_SYS1_OUT_4_USER_CANCEL_QUESTION_IN(54), /*取消提问，系统1扣除积分*/
	/**
	 * 55
	 */
	TYPE_SYS1_OUT_4_USER_ANSWER_QUESTION_IN(55), /*回答者回答问题被采纳，系统1扣除积分*/
	/**
	 * 56
	 */
	TYPE_SYS2_IN_4_USER_ANSWER_QUESTION_OUT(56), /*回答者回答问题被采纳，系统2加积分*/
	/**
	 * 57
	 */
	TYPE_SYS2_IN_4_USER_REGISTER_REWARD(57), /*用户注册奖励，系统2加积分*/
	/**
	 * 58
	 */
	TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS(58), /*强制结束，提问者申诉成功，系统1扣除积分*/
	/**
	 * 59
	 */
	TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE(59), /*强制结束，提问者申诉失败，系统1扣除积分*/
	/**
	 * 60
	 */
	TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER(60), /*强制结束，回答者申诉成功，系统1扣除积分*/
	/**
	 * 61
	 */
	TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE_ANSWER(61), /*强制结束，回答者申诉失败，系统1扣除积分*/	
	/**
	 * 62
	 */
	TYPE_SYS2_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER(62), /*强制结束，回答者申诉成功，系统2加积分*/
	/**
	 * 63
	 */
	TYPE_SYS1_OUT_4_USER_GAVEUP_ANSWER_BACK_IN(63), /*回答者放弃答疑积分给提问者，系统1扣除积分*/
	/**
	 * 64
	 */
	TYPE_SYS1_OUT_4_USER_IGNORE_ANSWER_BACK_IN(64), /*回答者忽略积分，系统1扣除积分*/
	/**
	 * 65
	 */
	TYPE_SYS2_IN_4_USER_COMPLAINT_FAILURE(65), /*强制结束，提问者申诉失败，系统2加积分*/
	/**
	 * 14
	 */
	TYPE_USER_CLICK_REWARD_ADD(14), /*点击他分享的连接送积分，即给分享的人添加积分*/
	/**
	 * 15
	 */
	TYPE_USER_SHARE_REWARD_ADD(15), /*分享送积分，即无论分享到哪里，分享成功后就送相应积分*/
	/**
	 * 66
	 */
	TYPE_SYS2_IN_4_USER_CLICK_REWARD(66), /*点击他分享的连接送积分，即给分享的人添加积分，系统2出账*/
	/**
	 * 67
	 */
	TYPE_SYS2_IN_4_USER_SHARE_REWARD(67); /*分享送积分，即无论分享到哪里，分享成功后就送相应积分，系统2出账*/
	
	/**
	 * Each constant's numeric code; valueOf is the only reverse mapping and is kept by hand, so a
	 * new constant needs a matching case there.
	 */
	private int	value;
	
	QaScoreConsumeEnum(final int value) {
		this.value = value;
	}
	
	/**
	 * @param state 状态
	 * @return 列出枚举类型
	 */
	public static QaScoreConsumeEnum valueOf(final int state) {
		// Stays null for any code without a case, for example 6 or anything from 16 to 52, so
		// callers must check for null.
		QaScoreConsumeEnum type = null;
		// Overloads the compiler-generated valueOf(String); this version takes the stored integer
		// code, not the constant's name.
		switch (state) {
			case 3:
				type = TYPE_USER_ASK_QUESTION_OUT;
				break;
			case 4:
				type = TYPE_USER_CANCEL_QUESTION_IN;
				break;
			case 5:
				type = TYPE_USER_ANSWER_QUESTION_IN;
				break;
			case 7:
				type = TYPE_USER_REGISTER_REWARD_ADD;
				break;
			case 8:
				type = TYPE_USER_COMPLAINT_SUCCESS;
				break;
			case 9:
				type = TYPE_USER_COMPLAINT_FAILURE;
				break;
			case 10:
				type = TYPE_USER_COMPLAINT_SUCCESS_ANSWER;
				break;
			case 11:
				type = TYPE_USER_COMPLAINT_FAILURE_ANSWER;
				break;
			case 12:
				type = TYPE_USER_GAVEUP_ANSWER_BACK_IN;
				break;
			case 13:
				type = TYPE_USER_IGNORE_ANSWER_BACK_IN;
				break;

			case 53:
				type = TYPE_SYS1_IN_4_USER_ASK_QUESTION_OUT;
				break;
			case 54:
				type = TYPE_SYS1_OUT_4_USER_CANCEL_QUESTION_IN;
				break;
			case 55:
				type = TYPE_SYS1_OUT_4_USER_ANSWER_QUESTION_IN;
				break;
			case 56:
				type = TYPE_SYS2_IN_4_USER_ANSWER_QUESTION_OUT;
				break;
			case 57:
				type = TYPE_SYS2_IN_4_USER_REGISTER_REWARD;
				break;
			case 58:
				type = TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS;
				break;
			case 59:
				type = TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE;
				break;
			case 60:
				type = TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER;
				break;
			case 61:
				type = TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE_ANSWER;
				break;
			case 62:
				type = TYPE_SYS2_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER;
				break;
			case 63:
				type = TYPE_SYS1_OUT_4_USER_GAVEUP_ANSWER_BACK_IN;
				break;
			case 64:
				type = TYPE_SYS1_OUT_4_USER_IGNORE_ANSWER_BACK_IN;
				break;
			case 65:
				type = TYPE_SYS2_IN_4_USER_COMPLAINT_FAILURE;
				break;
			case 14:
				type = TYPE_USER_CLICK_REWARD_ADD;
				break;
			case 15:
				type = TYPE_USER_SHARE_REWARD_ADD;
				break;
			case 66:
				type = TYPE_SYS2_IN_4_USER_CLICK_REWARD;
				break;
			case 67:
				type = TYPE_SYS2_IN_4_USER_SHARE_REWARD;
				break;
			default:
				break;
		}
		return type;

	}
	
	/**
	 * @return 相应状态类型的描述
	 */
	public String getDescription() {
		// The default branch is never reached because every constant has a case; it would leave
		// the empty string if a new constant were added without one.
		String result = "";
		switch (this) {
			case TYPE_USER_ASK_QUESTION_OUT:
				result = "提问，提问者出账";
				break;
			case TYPE_USER_CANCEL_QUESTION_IN:
				result = "取消问题，提问者入账";
				break;
			case TYPE_USER_ANSWER_QUESTION_IN:
				result = "回答问题被采纳，回答者入账";
				break;
			case TYPE_USER_REGISTER_REWARD_ADD:
				result = "用户注册奖励充值";
				break;
			case TYPE_USER_COMPLAINT_SUCCESS:
				result = "强制结束，提问者申诉成功，提问者入账";
				break;
			case TYPE_USER_COMPLAINT_FAILURE:
				result = "强制结束，提问者申诉失败，回答者入账";
				break;
			case TYPE_USER_COMPLAINT_SUCCESS_ANSWER:
				result = "强制结束，回答者申诉成功，回答者入账";
				break;
			case TYPE_USER_COMPLAINT_FAILURE_ANSWER:
				result = "强制结束，回答者申诉失败，提问者入账";
				break;
			case TYPE_USER_GAVEUP_ANSWER_BACK_IN:
				result = "回答者放弃答疑，提问者入账";
				break;
			case TYPE_USER_IGNORE_ANSWER_BACK_IN:
				result = "回答者忽略答疑，提问者入账";
				break;

			case TYPE_SYS1_IN_4_USER_ASK_QUESTION_OUT:
				result = "提问，系统1入账";
				break;
			case TYPE_SYS1_OUT_4_USER_CANCEL_QUESTION_IN:
				result = "取消提问，系统1出账";
				break;
			case TYPE_SYS1_OUT_4_USER_ANSWER_QUESTION_IN:
				result = "回答者回答问题被采纳，系统1出账";
				break;
			case TYPE_SYS2_IN_4_USER_ANSWER_QUESTION_OUT:
				result = "回答者回答问题被采纳，系统2入账";
				break;

			case TYPE_SYS2_IN_4_USER_REGISTER_REWARD:
				result = "用户注册奖励，系统2出账";
				break;
			case TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS:
				result = "强制结束，提问者申诉成功，系统1出账";
				break;
			case TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE:
				result = "强制结束，提问者申诉失败，系统1出账";
				break;
			case TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER:
				result = "强制结束，回答者申诉成功，系统1出账";
				break;
			case TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE_ANSWER:
				result = "强制结束，回答者申诉失败，系统1出账";
				break;
			case TYPE_SYS2_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER:
				result = "强制结束，回答者申诉成功，系统2入账";
				break;
			case TYPE_SYS1_OUT_4_USER_IGNORE_ANSWER_BACK_IN:
				result = "回答者忽略问题，系统1出账";
				break;
			case TYPE_SYS1_OUT_4_USER_GAVEUP_ANSWER_BACK_IN:
				result = "回答者放弃答疑，系统1出账";
				break;
			case TYPE_SYS2_IN_4_USER_COMPLAINT_FAILURE:
				result = "强制结束，提问者申诉失败，系统2入账";
				break;
			case TYPE_USER_CLICK_REWARD_ADD:
				result = "点击了他分享的连接送积分，即给分享的人添加积分";
				break;
			case TYPE_USER_SHARE_REWARD_ADD:
				result = "分享送积分，即无论分享到哪里，分享成功后就送相应积分";
				break;
			case TYPE_SYS2_IN_4_USER_CLICK_REWARD:
				result = "点击了他分享的连接送积分，即给分享的人添加积分，系统2出账";
				break;
			case TYPE_SYS2_IN_4_USER_SHARE_REWARD:
				result = "分享送积分，即无论分享到哪里，分享成功后就送相应积分，系统2出账";
				break;
			default:
				break;
		}
		return result;
	}
	
	/**
	 * @param qaScoreConsume 消费
	 * @return 相应状态的描述
	 */
	public String getConsumeContent(QaScoreConsume qaScoreConsume) {
		// Only the user-side constants are handled here; any system-account constant falls to
		// default and returns an empty string.
		String result = "";
		switch (this) {
			case TYPE_USER_ASK_QUESTION_OUT:
				// The record's content is appended after a dash, so qaScoreConsume must be
				// non-null for these cases or the call throws NullPointerException.
				result = "提问扣除积分-" + qaScoreConsume.getContent();
				break;
			case TYPE_USER_CANCEL_QUESTION_IN:
				result = "取消返还积分-" + qaScoreConsume.getContent();
				break;
			case TYPE_USER_ANSWER_QUESTION_IN:
				result = "回答获得积分-" + qaScoreConsume.getContent();
				break;
			case TYPE_USER_REGISTER_REWARD_ADD:
				// The registration reward and the two share rewards return fixed text and never
				// read the argument.
				result = "注册奖励积分";
				break;
			case TYPE_USER_COMPLAINT_SUCCESS:
				result = "我提问者申诉成功返还积分-" + qaScoreConsume.getContent();
				break;
			case TYPE_USER_COMPLAINT_FAILURE:
				result = "他提问者申诉失败，我返还积分-" + qaScoreConsume.getContent();
				break;
			case TYPE_USER_COMPLAINT_SUCCESS_ANSWER:
				result = "我回答者申诉成功获得积分-" + qaScoreConsume.getContent();
				break;
			case TYPE_USER_COMPLAINT_FAILURE_ANSWER:
				result = "他回答者申诉失败，我返还积分-" + qaScoreConsume.getContent();
				break;
			case TYPE_USER_GAVEUP_ANSWER_BACK_IN:
				result = "回答者放弃答疑，我返还积分-" + qaScoreConsume.getContent();
				break;
			case TYPE_USER_IGNORE_ANSWER_BACK_IN:
				result = "回答者忽略答疑，我返还积分-" + qaScoreConsume.getContent();
				break;
			case TYPE_USER_CLICK_REWARD_ADD:
			case TYPE_USER_SHARE_REWARD_ADD:
				result = "分享奖励积分";
				break;
			default:
				break;
		}
		return result;
	}
	
	/**
	 * @param qaScoreConsume 消费
	 * @return 相应状态的积分显示
	 */
	public String getConsumeScore(QaScoreConsume qaScoreConsume) {
		// Returns an empty string for system-account types, so only user-side entries show an
		// amount.
		String result = "";
		switch (this) {
			case TYPE_USER_ASK_QUESTION_OUT:
				// Asking a question is the only deduction and is the only case given a minus sign
				// and its own font color; an amount of 20 yields "<font
				// color='#ff4a33'>-20</font>".
				result = "<font color='#ff4a33'>-" + qaScoreConsume.getAmount() + "</font>";
				break;
			case TYPE_USER_CANCEL_QUESTION_IN:
			case TYPE_USER_ANSWER_QUESTION_IN:
			case TYPE_USER_REGISTER_REWARD_ADD:
			case TYPE_USER_COMPLAINT_SUCCESS:
			case TYPE_USER_COMPLAINT_FAILURE:
			case TYPE_USER_COMPLAINT_SUCCESS_ANSWER:
			case TYPE_USER_COMPLAINT_FAILURE_ANSWER:
			case TYPE_USER_GAVEUP_ANSWER_BACK_IN:
			case TYPE_USER_IGNORE_ANSWER_BACK_IN:
			case TYPE_USER_CLICK_REWARD_ADD:
			case TYPE_USER_SHARE_REWARD_ADD:
				// Every other user-side type is a credit and gets a plus sign and a second font
				// color, for example "+20".
				result = "<font color='#36b34c'>+" + qaScoreConsume.getAmount() + "</font>";
				break;
			default:
				break;
		}
		return result;
	}
	
	/**
	 * Returns the ledger description instead of the constant name, so string concatenation and
	 * logging show that text.
	 */
	@Override
	public String toString() {
		return this.getDescription();
	}
	
	public int getValue() {
		return value;
	}

	/**
	 * 查询值在枚举类型值中是否存在
	 * @param innerType 类型
	 * @return 状态
	 */
	public boolean contains(int innerType) {
		return valueOf(innerType) != null;
	}
	
	
}
