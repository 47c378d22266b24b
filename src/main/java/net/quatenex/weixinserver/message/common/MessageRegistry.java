/*
 * Maps each command number to the message class that decodes it, and turns a complete frame into a
 * message object. When the class loads, every listed class is instantiated once, only to ask for
 * its command number. decode later creates a new instance per frame, sets the frame's version on
 * it and then lets it parse the body. Request and reply classes share the one table.
 * SplitedMessage is not listed, since a fragment must be rejoined by MessageFrame.Assembler before
 * it reaches decode.
 */
package net.quatenex.weixinserver.message.common;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.weixinserver.message.FromClientDeleteFriendMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.FromHandleFriendRequestMessage;
import net.quatenex.weixinserver.message.FromQueryFriendMessage;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.GroupDetailMessage;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.GroupNameModifyMessage;
import net.quatenex.weixinserver.message.ImageMessage;
import net.quatenex.weixinserver.message.KickOutMessage;
import net.quatenex.weixinserver.message.LoginMessage;
import net.quatenex.weixinserver.message.PushMessage;
import net.quatenex.weixinserver.message.ToClientDeletedFriendMessage;
import net.quatenex.weixinserver.message.ToClientGroupNameModifiedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientRequestHandledMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.resp.FromClientDeleteFriendRespMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.FromHandleFriendRequestRespMessage;
import net.quatenex.weixinserver.message.resp.FromQueryFriendRespMessage;
import net.quatenex.weixinserver.message.resp.FromRequestFriendRespMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.GroupNameModifyRespMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.resp.LoginRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientDeletedFriendRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientGroupNameModifiedRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientRequestHandledRespMessage;
import net.quatenex.weixinserver.message.resp.ToRequestFriendRespMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyFromClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyImageMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyToClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy.resp.WpdyFromClientMsgRespMessage;
import net.quatenex.weixinserver.message.wpdy.resp.WpdyImageRespMessage;
import net.quatenex.weixinserver.message.wpdy.resp.WpdyToClientMsgRespMessage;
import net.quatenex.weixinserver.message.wpdy2.FromClientGetQuestionTypeMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentAskMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentCancelQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentMarkSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentReQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentRefreshQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherDealQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherGetQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherGiveUpQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherIgnoreQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientCreateSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientForceEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientMessageExtMessage;
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionGaveUpMessage;
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionIgnoredMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherQuestionFromStudentMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionEndedMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionMarkedMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromClientGetQuestionTypeRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentAskRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentCancelQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentEndSessionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentMarkSessionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentReQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentRefreshQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherDealQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherGetQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherGiveUpQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherIgnoreQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToClientCreateSessionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToClientForceEndSessionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToClientMessageExtRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToStudentQuestionGaveUpRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToStudentQuestionIgnoredRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToTeacherQuestionFromStudentRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToTeacherSessionEndedRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToTeacherSessionMarkedRespMessage;

/**
 * 命令号 → 报文类。按报文头里的命令号新建报文，先设置版本再解码（WpdyFromClientMsgMessage 依赖版本）。
 */
public final class MessageRegistry {

    /**
     * A class becomes decodable only by appearing here, and it needs a constructor taking no
     * arguments, because both the table build and decode create instances by reflection. Order
     * carries no meaning except when two classes report the same command: the later one silently
     * replaces the earlier one in COMMANDS. Nothing else in this class adds entries, so a new
     * message type means a new line here.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends AbstractMessage>[] CLASSES = new Class[] {
            FromClientDeleteFriendMessage.class,
            FromClientMsgMessage.class,
            FromHandleFriendRequestMessage.class,
            FromQueryFriendMessage.class,
            FromRequestFriendMessage.class,
            GroupCreateMessage.class,
            GroupDetailMessage.class,
            GroupExitMessage.class,
            GroupNameModifyMessage.class,
            ImageMessage.class,
            KickOutMessage.class,
            LoginMessage.class,
            PushMessage.class,
            ToClientDeletedFriendMessage.class,
            ToClientGroupNameModifiedMessage.class,
            ToClientMsgMessage.class,
            ToClientRequestHandledMessage.class,
            ToRequestFriendMessage.class,
            FromClientDeleteFriendRespMessage.class,
            FromClientMsgRespMessage.class,
            FromHandleFriendRequestRespMessage.class,
            FromQueryFriendRespMessage.class,
            FromRequestFriendRespMessage.class,
            GroupCreateRespMessage.class,
            GroupDetailRespMessage.class,
            GroupNameModifyRespMessage.class,
            ImageRespMessage.class,
            LoginRespMessage.class,
            ToClientDeletedFriendRespMessage.class,
            ToClientGroupNameModifiedRespMessage.class,
            ToClientMsgRespMessage.class,
            ToClientRequestHandledRespMessage.class,
            ToRequestFriendRespMessage.class,
            WpdyFromClientMsgMessage.class,
            WpdyImageMessage.class,
            WpdyToClientMsgMessage.class,
            WpdyFromClientMsgRespMessage.class,
            WpdyImageRespMessage.class,
            WpdyToClientMsgRespMessage.class,
            FromClientGetQuestionTypeMessage.class,
            FromStudentAskMessage.class,
            FromStudentCancelQuestionMessage.class,
            FromStudentEndSessionMessage.class,
            FromStudentMarkSessionMessage.class,
            FromStudentReQuestionMessage.class,
            FromStudentRefreshQuestionMessage.class,
            FromTeacherDealQuestionMessage.class,
            FromTeacherGetQuestionMessage.class,
            FromTeacherGiveUpQuestionMessage.class,
            FromTeacherIgnoreQuestionMessage.class,
            ToClientCreateSessionMessage.class,
            ToClientForceEndSessionMessage.class,
            ToClientMessageExtMessage.class,
            ToStudentQuestionGaveUpMessage.class,
            ToStudentQuestionIgnoredMessage.class,
            ToTeacherQuestionFromStudentMessage.class,
            ToTeacherSessionEndedMessage.class,
            ToTeacherSessionMarkedMessage.class,
            FromClientGetQuestionTypeRespMessage.class,
            FromStudentAskRespMessage.class,
            FromStudentCancelQuestionRespMessage.class,
            FromStudentEndSessionRespMessage.class,
            FromStudentMarkSessionRespMessage.class,
            FromStudentReQuestionRespMessage.class,
            FromStudentRefreshQuestionRespMessage.class,
            FromTeacherDealQuestionRespMessage.class,
            FromTeacherGetQuestionRespMessage.class,
            FromTeacherGiveUpQuestionRespMessage.class,
            FromTeacherIgnoreQuestionRespMessage.class,
            ToClientCreateSessionRespMessage.class,
            ToClientForceEndSessionRespMessage.class,
            ToClientMessageExtRespMessage.class,
            ToStudentQuestionGaveUpRespMessage.class,
            ToStudentQuestionIgnoredRespMessage.class,
            ToTeacherQuestionFromStudentRespMessage.class,
            ToTeacherSessionEndedRespMessage.class,
            ToTeacherSessionMarkedRespMessage.class
    };

    /**
     * Filled once in the static block and only read afterwards. Class initialization completes
     * before other threads can use the class, so later lookups see the finished map. Keys are the
     * raw command ints, with replies included, for example 0x80000100 for LoginRespMessage and
     * 0x4008 for WpdyImageMessage.
     */
    private static final Map<Integer, Class<? extends AbstractMessage>> COMMANDS = new HashMap<Integer, Class<? extends AbstractMessage>>();

    static {
        // Runs when the class is first used. Each class's getCommand must not depend on
        // constructor arguments or decoded fields, because here it is called on a fresh
        // no-argument instance.
        for (Class<? extends AbstractMessage> c : CLASSES) {
            // If any instantiation fails, the IllegalStateException escapes the static initializer
            // and the JVM reports ExceptionInInitializerError. Every later use of MessageRegistry
            // then fails with NoClassDefFoundError, so one broken class disables all decoding.
            COMMANDS.put(newInstance(c).getCommand(), c);
        }
    }

    /**
     * Creates an instance through the declared constructor with no parameters. A missing
     * constructor, an abstract class, an inaccessible constructor or an exception thrown inside
     * the constructor all end in the same IllegalStateException. Its message is the class name and
     * its cause is the original reflection exception.
     */
    private static AbstractMessage newInstance(Class<? extends AbstractMessage> c) {
        try {
            // getDeclaredConstructor() with no parameter types finds only the zero-argument
            // constructor; constructors such as (type, desc) play no part here.
            return c.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(c.getName(), e);
        }
    }

    /** 命令号对应的报文类，未知时为null */
    public static Class<? extends AbstractMessage> getMessageClass(int command) {
        // A plain map lookup with no side effects, so a caller can check whether a command is
        // known without creating an object.
        return COMMANDS.get(command);
    }

    /** 解码一个完整帧；未知命令返回null */
    public static AbstractMessage decode(MessageFrame frame) {
        // An unknown command gives null instead of an exception, leaving the caller to decide what
        // to do with such frames.
        Class<? extends AbstractMessage> c = COMMANDS.get(frame.getCommand());
        if (c == null) {
            return null;
        }
        // A new object per frame, so decoded fields never carry over between messages and no
        // shared instance is changed.
        AbstractMessage msg = newInstance(c);
        // The version must be set before valueOf, because a body's layout can depend on it;
        // swapping the two lines would parse with whatever version a new object starts with.
        msg.setMsgVersion(frame.getMsgVersion());
        // Returns whatever valueOf returns, which in the valueOf methods here is the instance
        // itself. The body must be the whole message: a frame that is still one part of several
        // would be parsed from only its slice of bytes.
        return msg.valueOf(frame.getBody());
    }
}
