// Stand-in for NetEase NIM's system messages: team applications and invitations.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.List;

public interface SystemMessageService {
    InvocationFuture<List<SystemMessage>> querySystemMessages(int offset, int limit);

    int querySystemMessageUnreadCountBlock();

    void setSystemMessageRead(long messageId);

    void setSystemMessageStatus(long messageId, SystemMessageStatus status);

    void clearSystemMessages();
}
