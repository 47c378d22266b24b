/*
 * Holds fixed system tip messages for a question-and-answer chat session, each grouped under a
 * 32-character message ID. Variants ending in _TO_ALLTEACHER replace the coin wording with points,
 * and _TO_AGENCY variants drop the reward wording entirely. A base tip and its variants follow the
 * ID they share. The class is abstract and has only static constants, so it cannot be instantiated
 * directly.
 */
package com.selmelia.wpchat.android.common;

public abstract class SysTipConstants {
	/**
	 * The message IDs in this class are distinct 32-character strings sharing a common prefix, so
	 * any new tip ID must stay distinct from all of them.
	 */
	public static final String FORCEAND_TIP_MSGID = "11111111111111111111000000000001";
	public static final String FORCEAND_TIP = "本次答疑已超时，系统强制结束答疑并拿走悬赏币，如不满意请投诉电话:400-000-0000。";
	public static final String FORCEAND_TIP_TO_ALLTEACHER = "本次答疑已超时，系统强制结束答疑并拿走悬赏积分，如不满意请投诉电话:400-000-0000。";
	public static final String FORCEAND_TIP_TO_AGENCY = "本次答疑已超时，系统强制结束答疑，如不满意请投诉电话:400-000-0000。";
	/**
	 * The teacher timeout tip has its own ID and, unlike the student tips above it, mentions
	 * neither the reward nor a complaint line.
	 */
	public static final String TEACHER_FORCEAND_TIP_MSGID = "11111111111111111111000000000011";
	public static final String TEACHER_FORCEAND_TIP = "本次答疑已超时，系统强制结束答疑。";
	public static final String STUDENT_CREATESESSIONMESSAGE_MSGID = "11111111111111111111000000000003";
	public static final String STUDENT_CREATESESSIONMESSAGE = "您好，正在为你解答中，请耐心等待。";
	public static final String END_SESSION_TIP_MSGID = "11111111111111111111000000000005";
	/**
	 * XXX marks where an amount belongs, and nothing in this class fills it in, so the text shows
	 * a literal XXX unless it is replaced before display.
	 */
	public static final String END_SESSION_TIP = "您好，谢谢您的解答，本次答疑获得XXX个朋币。";
	public static final String END_SESSION_TIP_TO_ALLTEACHER = "您好，谢谢您的解答，本次答疑获得XXX个积分。";
	public static final String END_SESSION_TIP_TO_AGENCY = "您好，谢谢您的解答。";
	public static final String MARKED_TIP_MSGID = "11111111111111111111000000000006";
	/**
	 * The star count also appears as XXX here and in STUDENT_MARKED_TIP; the tip to the answerer
	 * and the tip to the asker use separate IDs.
	 */
	public static final String MARKED_TIP = "您好！本次答疑获得XXX颗星。";
	public static final String STUDENT_MARKED_TIP_MSGID = "11111111111111111111000000000008";
	public static final String STUDENT_MARKED_TIP = "您好！您对本次答疑的评价为XXX颗星。";
	public static final String TEACHER_CREATESESSIONMESSAGE_MSGID = "11111111111111111111000000000002";
	public static final String TEACHER_CREATESESSIONMESSAGE = "您好，成功抢答问题，请解答！";
	public static final String STUDENT_QUESTIONGIVEUPMESSAGE_MSGID = "11111111111111111111000000000004";
	public static final String STUDENT_QUESTIONGIVEUPMESSAGE = "抱歉！业务繁忙，你可以重新提问（按钮）。";
	public static final String STUDENT_REQUESTIONMESSAGE_MSGID = "11111111111111111111000000000010";
	public static final String STUDENT_REQUESTIONMESSAGE = "问题已重新发送，请稍等。";
	public static final String STUDENT_ENDSESSIONMESSAGE_MSGID = "11111111111111111111000000000009";
	/**
	 * This tip and its _TO_ALLTEACHER variant carry the XXX amount placeholder; the _TO_AGENCY
	 * variant has none to replace.
	 */
	public static final String STUDENT_ENDSESSIONMESSAGE = "您好，本次答疑已结束，您为本次答疑悬赏的XXX个朋币已扣除。";
	public static final String STUDENT_ENDSESSIONMESSAGE_TO_ALLTEACHER = "您好，本次答疑已结束，您为本次答疑悬赏的XXX个积分已扣除。";
	public static final String STUDENT_ENDSESSIONMESSAGE_TO_AGENCY = "您好，本次答疑已结束。";
	public static final String TEACHER_QUESTIONGIVEUPMESSAGE_MSGID = "11111111111111111111000000000007";
	public static final String TEACHER_QUESTIONGIVEUPMESSAGE = "您好！您已成功放弃本次答疑。";
}
