/*
 * Maps stored sex codes 1, 2 and 0 to constants, returns their numeric or string form, and gives a
 * display label through getDescription, which toString also returns.
 */
package com.selmelia.wpchat.android.enums;

import java.io.Serializable;

/**
 * 性别
 *
 */
public enum SexEnum implements Serializable {
    MALE(1),
    FEMALE(2),
    UNKOWN(0);


    private int value;

    SexEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getStringValue() {
        // For example FEMALE gives "2".
        return String.valueOf(value);
    }

    public static SexEnum valueOf(int value) {

        // Any code other than 1 or 2, including negative ones, maps to UNKOWN, so this never
        // returns null.
        SexEnum type = UNKOWN;

        switch (value) {
            case 1:
                type = MALE;
                break;

            case 2:
                type = FEMALE;
                break;

            default:
                type = UNKOWN;
                break;
        }
        return type;
    }

    public String getDescription() {
        String result = "";

        switch (this) {
            case MALE:
                result = "男";
                break;

            case FEMALE:
                result = "女";
                break;

            default:
                result = "未知";
                break;
        }
        return result;
    }

    /**
     * Accepts exactly the three codes the constants use; valueOf also accepts other values but
     * maps them to UNKOWN.
     */
    public static boolean contains(int value) {
        boolean isContains = false;
        switch (value) {
            case 1:
            case 2:
            case 0:
                isContains = true;
                break;

            default:
                isContains = false;
                break;
        }
        return isContains;
    }

    @Override
    public String toString() {
        return this.getDescription();
    }

    /**
     * Overloads equals(Object) instead of overriding it, so it runs only when the argument's
     * static type is SexEnum; because each constant has its own code, it matches identity
     * comparison.
     */
    public boolean equals(SexEnum sex) {
        return sex != null && this.value == sex.value;
    }
}
