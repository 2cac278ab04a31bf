// Stand-in for the Netroid library's FileDownloader: downloads a url into "<file>.tmp" with
// progress, then renames it to the file. Pause and resume go on from the bytes already stored
// (Range); an error leaves the download paused.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;

public class FileDownloader {
    private final RequestQueue mQueue;

    /**
     * Each add starts its download at once; the library's FileDownloader also takes a parallel
     * task count and holds further downloads in STATUS_WAITING until one ends.
     */
    public FileDownloader(RequestQueue queue) {
        mQueue = queue;
    }

    public DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
        DownloadController controller = new DownloadController(storeFilePath, url, listener);
        controller.start();
        return controller;
    }

    public class DownloadController {
        public static final int STATUS_WAITING = 0;
        public static final int STATUS_DOWNLOADING = 1;
        public static final int STATUS_PAUSE = 2;
        public static final int STATUS_SUCCESS = 3;
        public static final int STATUS_DISCARD = 4;

        private final File mStoreFile;
        private final File mTemporaryFile;
        private final String mUrl;
        private final Listener<Void> mListener;
        private volatile int mStatus;
        private Request<Void> mRequest;

        DownloadController(String storeFilePath, String url, Listener<Void> listener) {
            mStoreFile = new File(storeFilePath);
            mTemporaryFile = new File(storeFilePath + ".tmp");
            mUrl = url;
            mListener = listener;
        }

        void start() {
            mStatus = STATUS_WAITING;
            mRequest = new FileRequest();
            mQueue.add(mRequest);
        }

        public int getStatus() {
            return mStatus;
        }

        public boolean pause() {
            if (mStatus != STATUS_WAITING && mStatus != STATUS_DOWNLOADING) return false;
            mStatus = STATUS_PAUSE;
            mRequest.cancel();
            return true;
        }

        public boolean resume() {
            if (mStatus != STATUS_PAUSE) return false;
            start();
            return true;
        }

        public boolean discard() {
            if (mStatus == STATUS_DISCARD || mStatus == STATUS_SUCCESS) return false;
            mStatus = STATUS_DISCARD;
            mRequest.cancel();
            return true;
        }

        /** Passes the callbacks on, keeping the status in step. */
        private final Listener<Void> mRelay = new Listener<Void>() {
            @Override
            public void onPreExecute() {
                mListener.onPreExecute();
            }

            @Override
            public void onNetworking() {
                if (mStatus == STATUS_WAITING) mStatus = STATUS_DOWNLOADING;
                mListener.onNetworking();
            }

            @Override
            public void onSuccess(Void response) {
                mStatus = STATUS_SUCCESS;
                mListener.onSuccess(response);
            }

            @Override
            public void onError(NetroidError error) {
                mStatus = STATUS_PAUSE;
                mListener.onError(error);
            }

            @Override
            public void onCancel() {
                mListener.onCancel();
            }

            @Override
            public void onFinish() {
                mListener.onFinish();
            }
        };

        private class FileRequest extends Request<Void> {
            private final long mOffset = mTemporaryFile.length();

            FileRequest() {
                super(mUrl, mRelay);
            }

            @Override
            public Map<String, String> getHeaders() {
                return mOffset > 0 ? Collections.singletonMap("Range", "bytes=" + mOffset + "-") : super.getHeaders();
            }

            @Override
            protected Void parseNetworkResponse(HttpURLConnection connection) throws IOException {
                long downloaded = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? mOffset : 0;
                final long fileSize = downloaded + connection.getContentLengthLong();
                InputStream in = connection.getInputStream();
                RandomAccessFile out = new RandomAccessFile(mTemporaryFile, "rw");
                try {
                    out.seek(downloaded);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (isCanceled()) throw new IOException("Canceled");
                        out.write(buffer, 0, n);
                        downloaded += n;
                        final long progress = downloaded;
                        mQueue.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onProgressChange(fileSize, progress);
                            }
                        });
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (!mTemporaryFile.renameTo(mStoreFile)) throw new IOException("Cannot rename " + mTemporaryFile);
                return null;
            }
        }
    }
}
