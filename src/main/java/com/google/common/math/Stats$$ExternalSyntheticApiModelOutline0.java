/*
 * Static helpers build a notification channel or group, an audio-record builder, a media muxer or
 * a Duration by passing their arguments straight to the matching constructor or factory; overloads
 * share the name m and differ only in their parameters.
 */
package com.google.common.math;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.media.AudioRecord;
import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.time.Duration;

public final /* synthetic */ class Stats$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ NotificationChannelGroup m(String str, CharSequence charSequence) {
        return new NotificationChannelGroup(str, charSequence);
    }

    public static /* synthetic */ AudioRecord.Builder m() {
        return new AudioRecord.Builder();
    }

    /**
     * Empty body, so calling it has no effect.
     */
    public static /* bridge */ /* synthetic */ void m_2() {
    }

    public static /* bridge */ /* synthetic */ void m$1() {
    }

    public static /* bridge */ /* synthetic */ void m$2() {
    }

    /**
     * Any IOException from the MediaMuxer constructor passes to the caller unhandled.
     */
    public static /* synthetic */ MediaMuxer m(FileDescriptor fileDescriptor, int i) throws IOException {
        return new MediaMuxer(fileDescriptor, i);
    }

    /**
     * Reads j as milliseconds, so 1500 gives a Duration of 1.5 seconds.
     */
    public static /* synthetic */ Duration m(long j) {
        return Duration.ofMillis(j);
    }
}
