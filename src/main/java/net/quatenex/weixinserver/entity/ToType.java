/*
 * Maps the kind of message receiver to its wire int and back. valueOf(int) maps 2 to GROUP and
 * every other value, such as 0 or 7, to USER.
 */
package net.quatenex.weixinserver.entity;

/**
 * 消息接收端类型：用户、组。
 */
public enum ToType {

    USER(1), GROUP(2);

    private int value;

    private ToType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 未知的值按 USER 处理，不返回null。
     */
    public static ToType valueOf(int value) {
        return value == GROUP.value ? GROUP : USER;
    }
}
