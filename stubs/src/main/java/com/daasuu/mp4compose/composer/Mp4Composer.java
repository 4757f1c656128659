// Stand-in for Mp4Composer-android's Mp4Composer: no MediaCodec/OpenGL here, so it copies the
// source file to the destination on a background thread (no flip, no re-encoding) and reports
// completion; only the members the app calls.
package com.daasuu.mp4compose.composer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the source bytes unchanged on a background thread, where the library re-encodes the
 * video, so flipHorizontal and videoBitrate are stored but never applied; onProgress comes once,
 * with 1.0, right before onCompleted.
 */
public class Mp4Composer {

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final String mSrcPath;
    private final String mDestPath;
    private boolean mFlipHorizontal;
    private int mBitrate;
    private Listener mListener;

    public Mp4Composer(String srcPath, String destPath) {
        mSrcPath = srcPath;
        mDestPath = destPath;
    }

    public Mp4Composer flipHorizontal(boolean flipHorizontal) {
        mFlipHorizontal = flipHorizontal;
        return this;
    }

    public Mp4Composer videoBitrate(int bitrate) {
        mBitrate = bitrate;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        mListener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy();
                } catch (IOException e) {
                    if (mListener != null) {
                        mListener.onFailed(e);
                    }
                    return;
                }
                if (mListener != null) {
                    mListener.onProgress(1.0);
                    mListener.onCompleted();
                }
            }
        }, "Mp4Composer").start();
        return this;
    }

    private void copy() throws IOException {
        InputStream in = new FileInputStream(mSrcPath);
        try {
            OutputStream out = new FileOutputStream(mDestPath);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
