package com.telsalia.contacts.base;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Thin wrapper over NIM. Chat accounts are "yz" + uid; callers pass the bare uid.
 */
public class IMUtils {

    /**
     * Logs in to NIM as "yz" + uid with the token; the result goes to callback when there is one.
     */
    public static void login(String uid, String token, RequestCallback<LoginInfo> callback) {
        LoginInfo info = new LoginInfo("yz" + uid, token);
        if (callback == null) {
            NIMClient.getService(AuthService.class).login(info);
        } else {
            NIMClient.getService(AuthService.class).login(info).setCallback(callback);
        }
    }

    /**
     * Sends a P2P text to "yz" + toUid. tag ("audit", "submit") goes into the remote extension
     * key "tips", which the chat screen reads.
     */
    public static void sendText(String toUid, String text, String tag) {
        IMMessage message = MessageBuilder.createTextMessage("yz" + toUid, SessionTypeEnum.P2P, text);
        if (tag != null) {
            Map<String, Object> extension = new HashMap<>();
            extension.put("tips", tag);
            message.setRemoteExtension(extension);
        }
        NIMClient.getService(MsgService.class).sendMessage(message, false);
    }
}
