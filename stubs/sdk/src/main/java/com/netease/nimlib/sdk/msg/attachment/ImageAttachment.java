// Stand-in for NetEase NIM's ImageAttachment: the thumbnail is the local file when there is one.
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment extends FileAttachment {
    public String getThumbUrl() {
        return getPath() != null ? "file://" + getPath() : getUrl();
    }
}
