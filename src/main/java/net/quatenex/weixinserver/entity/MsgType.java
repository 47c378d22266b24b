/*
 * Lists message kinds carried as int codes, with a lookup from code to kind that falls back to
 * TEXT and Chinese display labels. By their labels, the *_FOR_CONTENT_URL kinds mean the content
 * holds an address rather than the data.
 */
package net.quatenex.weixinserver.entity;

public enum MsgType {

    TEXT(1), IMAGE(2), VOICE(3), 
    IMAGE_FOR_CONTENT_URL(21), VOICE_FOR_CONTENT_URL(31);
    
    private int value;
    
    private MsgType(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
    
    /**
     * Overloads the built-in valueOf(String). Any unknown code maps to TEXT, so valueOf(4) and
     * valueOf(0) both give TEXT and never null.
     */
    public static MsgType valueOf(int value) {
        MsgType msgType = null;
        
        switch(value) {
            case 1:
                msgType = TEXT;
                break;
            case 2:
                msgType = IMAGE;
                break;
            case 3:
                msgType = VOICE;
                break;
            case 21:
                msgType = IMAGE_FOR_CONTENT_URL;
                break;
            case 31:
                msgType = VOICE_FOR_CONTENT_URL;
                break;    
            default:
                msgType = TEXT;
                break;
        }
        
        return msgType;
    }
    
    /**
     * Returns a Chinese label in place of the constant name; use name() where the constant name is
     * needed.
     */
    @Override
    public String toString() {
        String desc = null;
        
        switch(this) {
            case TEXT:
                desc = "文字";
                break;
            case IMAGE:
                desc = "图片";
                break;
            case VOICE:
                desc = "语音";
                break;
            case IMAGE_FOR_CONTENT_URL:
                desc = "图片（存放的是地址）";
                break;
            case VOICE_FOR_CONTENT_URL:
                desc = "语音（存放的是地址）";
                break;    
            default:
                desc = "文字";
                break;
        }
        
        return desc;
    }
    
    /**
     * Both equals methods overload rather than override Object.equals, so collections and
     * equals(Object) still compare by identity.
     */
    public boolean equals(MsgType obj) {
        return obj != null && this.value == obj.value;
    }
    
    public boolean equals(int obj) {
        return this.value == obj;
    }
}
