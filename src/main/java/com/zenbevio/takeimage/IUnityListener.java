/*
 * Callback for the image request: it receives the saved file path or a cancel notice.
 */
package com.zenbevio.takeimage;

public interface IUnityListener
{
    void onComplete(String path);
    void onCanceled();
}
