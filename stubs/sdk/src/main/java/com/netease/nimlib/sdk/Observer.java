// Stand-in for NetEase NIM's Observer: called on the main thread with new events.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T event);
}
