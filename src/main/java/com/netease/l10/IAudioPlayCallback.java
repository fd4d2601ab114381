/*
 * Events that AudioPlayer reports about playback, each tagged with the file path.
 */
package com.netease.l10;

interface IAudioPlayCallback {
    void onPrepared(String filePath);

    void onPlaying(String filePath, long playPos);

    void onCompletion(String filePath);

    void onInterrupt(String filePath);

    void onError(String filePath, String error);
}
