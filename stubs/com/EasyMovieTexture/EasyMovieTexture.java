// Stand-in for the EasyMovieTexture Unity plug-in (its native renderer is not part of this
// project): it hands out external texture names, keeps the window and Unity texture it is given
// and counts the frames it is asked to render.
package com.EasyMovieTexture;

import java.io.IOException;

public class EasyMovieTexture {
    private static int nextTexture = 1;

    protected int m_iNativeMgrID;
    protected int m_iUnityTextureID = -1;
    protected int m_iWidth, m_iHeight;
    protected int renderedFrames;
    protected boolean destroyed;

    public void SetManagerID(int id) {
        m_iNativeMgrID = id;
    }

    public boolean Load() throws SecurityException, IllegalStateException, IOException {
        return false;
    }

    public void UpdateVideoTexture() {
    }

    public void SetUnityTexture(int unityTextureId) {
        m_iUnityTextureID = unityTextureId;
    }

    public int GetVideoWidth() {
        return m_iWidth;
    }

    public int GetVideoHeight() {
        return m_iHeight;
    }

    public void SetWindowSize() {
    }

    public void SetWindowSize(int width, int height, int unityTextureId, boolean rgba) {
        m_iWidth = width;
        m_iHeight = height;
        m_iUnityTextureID = unityTextureId;
    }

    public void Stop() {
    }

    public void Pause() {
    }

    public void SetVolume(float volume) {
    }

    public void Destroy() {
        destroyed = true;
    }

    public synchronized int InitExtTexture() {
        return nextTexture++;
    }

    public void RenderScene(float[] transform, int externalTexture, int unityTexture) {
        renderedFrames++;
    }
}
