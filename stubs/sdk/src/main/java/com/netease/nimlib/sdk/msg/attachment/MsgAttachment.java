// Stand-in for NetEase NIM's MsgAttachment: what a non-text message carries.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
}
