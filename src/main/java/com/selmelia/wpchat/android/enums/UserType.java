/*
 * Maps stored user-type codes to constants and returns their display labels. Any unrecognized code
 * becomes UNKNOWN.
 */
package com.selmelia.wpchat.android.enums;

public enum UserType {
	STUDENT(1), TEACHER(2), PARENT(3), PSSTUDENT(11), WORKINGTEACHER(12), RETIREDTEACHER(13), COLLEGESTUDENT(14), PARENTPASSPORT(15), UNKNOWN(
			0);

	/**
	 * Never returns null: codes outside 1–3 and 11–15 fall to UNKNOWN.
	 */
	public static UserType valueOf(int value) {
		UserType type = null;
		switch (value) {
		case 1:
			type = STUDENT;
			break;
		case 2:
			type = TEACHER;
			break;
		case 3:
			type = PARENT;
			break;
		case 11:
			type = PSSTUDENT;
			break;
		case 12:
			type = WORKINGTEACHER;
			break;
		case 13:
			type = RETIREDTEACHER;
			break;
		case 14:
			type = COLLEGESTUDENT;
			break;
		case 15:
			type = PARENTPASSPORT;
			break;
		default:
			type = UNKNOWN;
			break;
		}

		return type;

	}

	public static UserType valueOfStr(String value) {
		// Integer.parseInt throws NumberFormatException for null or non-numeric text; "12" yields
		// WORKINGTEACHER.
		return valueOf(Integer.parseInt(value));
	}

	private int	value;

	private UserType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns the same text as toString, which holds the mapping from code to label.
	 */
	public String getDescription() {
		return this.toString();
	}

	@Override
	public String toString() {

		String result = "";

		// Switches on the numeric code rather than on the constant, so each label follows the code
		// given in the constant's declaration.
		switch (value) {
		case 1:
			result = "学生";
			break;
		case 2:
			result = "教师";
			break;
		case 3:
			result = "家长";
			break;
		case 11:
			result = "中小学生";
			break;
		case 12:
			result = "在职教师";
			break;
		case 13:
			result = "退休教师";
			break;
		case 14:
			result = "在校大学生";
			break;
		case 15:
			result = "家长PASSPORT";
			break;
		default:
			result = "未知";
			break;
		}

		return result;
	}

}
