// Stand-in for the protocol library (com.tencent.qplus): watches a picture upload.
package com.tencent.qplus.data;

public interface IImageUploadProcessListener
{
    /** percent 0..100. */
    void onProgress(int percent);
}
