/*
 * Lists friend request states with the int codes sent on the wire; getValue returns the code, so
 * AGREE gives 3 and DISAGREE gives 4.
 */
package net.quatenex.weixinserver.entity;

/**
 * 好友请求状态：等待处理、同意、拒绝。
 */
public enum FriendRequestStateType {

    WAIT4HANDLE(0), AGREE(3), DISAGREE(4);

    private int value;

    private FriendRequestStateType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
