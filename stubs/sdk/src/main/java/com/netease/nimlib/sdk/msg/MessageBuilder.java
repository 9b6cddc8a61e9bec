// Stand-in for NetEase NIM's MessageBuilder: makes the messages the chat screen sends.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimCore;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        NimCore.Msg m = NimCore.Msg.outgoing(sessionId, type, MsgTypeEnum.text);
        m.content = text;
        return m;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        NimCore.Msg m = NimCore.Msg.outgoing(sessionId, type, MsgTypeEnum.image);
        ImageAttachment a = new ImageAttachment();
        a.setPath(file.getAbsolutePath());
        a.setDisplayName(displayName);
        m.attachment = a;
        m.content = "[图片]";
        return m;
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum type, File file, long duration) {
        NimCore.Msg m = NimCore.Msg.outgoing(sessionId, type, MsgTypeEnum.audio);
        AudioAttachment a = new AudioAttachment();
        a.setPath(file.getAbsolutePath());
        a.setDisplayName(file.getName());
        a.setDuration(duration);
        m.attachment = a;
        m.content = "[语音]";
        return m;
    }

    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        NimCore.Msg m = NimCore.Msg.outgoing(sessionId, type, MsgTypeEnum.text);
        m.time = time;
        return m;
    }
}
