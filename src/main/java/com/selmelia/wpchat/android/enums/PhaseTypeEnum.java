/*
 * Maps school phases to the numeric codes 1 to 3 and to Chinese display labels; valueOf turns a
 * code back into a constant.
 */
package com.selmelia.wpchat.android.enums;

public enum PhaseTypeEnum {
    PRIMARY(1), JUNIOR(2), SENIOR(3);

    private int value;

    private PhaseTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Unknown codes fall through the switch and return null; for example, valueOf(4) gives null.
     * This int overload sits beside the String valueOf that Java generates.
     */
    public static PhaseTypeEnum valueOf(int type) {
        PhaseTypeEnum phaseType = null;
        switch (type) {
            case 1:
                phaseType = PRIMARY;
                break;
            case 2:
                phaseType = JUNIOR;
                break;
            case 3:
                phaseType = SENIOR;
                break;
        }
        return phaseType;
    }

    public String getDescription() {
        String desc = "";
        switch (this) {
            case PRIMARY:
                desc = "小学";
                break;
            case JUNIOR:
                desc = "初中";
                break;
            case SENIOR:
                desc = "高中";
                break;
        }
        return desc;
    }

    /**
     * Returns the label, so string concatenation shows the Chinese text; name() still gives the
     * constant name.
     */
    @Override
    public String toString() {
        return this.getDescription();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
