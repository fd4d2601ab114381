/*
 * Events AudioRecorder reports during one recording, from preparation to its final outcome.
 */
package com.netease.l10;

import java.io.File;

interface IAudioRecordCallback {
    void onRecordReady();

    void onRecordStart(String filePath);

    void onRecordSuccess(File file, long audioLength);

    void onRecordFail();

    void onRecordCancel();

    void onRecordReachedMaxTime(int maxTime);
}
