// Stand-in for NetEase NIM's RecordType: audio record format.
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AAC, AMR
}
