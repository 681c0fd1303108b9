/*
 * Stand-in for the Huawei file-download kit (not served by Maven Central), a small working
 * replacement: fetches each request's url over HTTP (HttpURLConnection) on a thread pool into its
 * file (relative paths under fileRootDir), resumes from the bytes already on disk with a Range
 * header, keeps the request's speed limit, reports progress, and ends a paused or cancelled request
 * with FileManagerException.PAUSED / CANCELED, a URL it cannot fetch with BAD_URL. A callback gets
 * its calls one at a time, never two at once. Requests not yet done stay listed by getAllRequests
 * while the manager lives.
 */
package com.huawei.hms.network.file.download.api;

import android.content.Context;

import com.huawei.hms.network.file.api.GlobalRequestConfig;
import com.huawei.hms.network.file.api.Progress;
import com.huawei.hms.network.file.api.RequestConfig;
import com.huawei.hms.network.file.api.Response;
import com.huawei.hms.network.file.api.Result;
import com.huawei.hms.network.file.api.exception.NetworkException;
import com.huawei.hms.network.file.core.FileManagerException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    private final File rootDir;
    private final ExecutorService pool;
    private final Map<Long, Task> tasks = new ConcurrentHashMap<>();

    private DownloadManager(String name, String rootDir, int threads) {
        this.rootDir = new File(rootDir == null ? "" : rootDir);
        pool = Executors.newFixedThreadPool(Math.max(1, threads), r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    public static GlobalRequestConfig.Builder newGlobalRequestConfigBuilder() {
        return new GlobalRequestConfig.Builder();
    }

    public static RequestConfig.Builder newRequestConfigBuilder() {
        return new RequestConfig.Builder();
    }

    public static GetRequest.Builder newGetRequestBuilder() {
        return new GetRequest.Builder();
    }

    public Result start(GetRequest request, FileRequestCallback callback) {
        return run(request, callback, false);
    }

    /** Takes up a paused or broken request where its file ends. */
    public Result resumeRequest(GetRequest request, FileRequestCallback callback) {
        Task task = tasks.get(request.getId());
        if (task == null || task.running) {
            return new Result(Result.FAIL, "no stopped request " + request.getId());
        }
        return run(request, callback, true);
    }

    public Result pauseRequest(long id) {
        return stop(tasks.get(id), FileManagerException.PAUSED);
    }

    public Result cancelRequest(long id) {
        return stop(tasks.remove(id), FileManagerException.CANCELED);
    }

    public List<GetRequest> getAllRequests() {
        List<GetRequest> all = new ArrayList<>();
        for (Task task : tasks.values()) {
            all.add(task.request);
        }
        return all;
    }

    private Result stop(Task task, int code) {
        if (task == null) {
            return new Result(Result.FAIL, "no such request");
        }
        task.stop = code;
        return new Result(Result.SUCCESS, "");
    }

    private Result run(GetRequest request, FileRequestCallback callback, boolean resume) {
        GetRequest started;
        synchronized (callback) {
            started = callback.onStart(request);
        }
        Task task = new Task(started != null ? started : request, callback, resume);
        tasks.put(task.request.getId(), task);
        pool.execute(task);
        return new Result(Result.SUCCESS, "");
    }

    private final class Task implements Runnable {
        final GetRequest request;
        final FileRequestCallback callback;
        final File file;
        boolean resume;
        volatile boolean running = true;
        volatile int stop;

        Task(GetRequest request, FileRequestCallback callback, boolean resume) {
            this.request = request;
            this.callback = callback;
            this.resume = resume;
            File f = new File(request.getFilePath());
            file = f.isAbsolute() ? f : new File(rootDir, request.getFilePath());
        }

        @Override
        public void run() {
            RequestConfig config = request.getConfig();
            int retries = config == null ? 0 : config.getRetryTimes();
            for (int attempt = 0; ; attempt++) {
                try {
                    fetch();
                    running = false;
                    tasks.remove(request.getId(), this);
                    synchronized (callback) {
                        callback.onSuccess(new Response<>(request));
                    }
                    return;
                } catch (FileManagerException e) {
                    fail(e);
                    return;
                } catch (IOException e) {
                    if (stop != 0 || attempt >= retries) {
                        fail(new FileManagerException(stop != 0 ? stop : FileManagerException.NETWORK_ERROR, String.valueOf(e.getMessage())));
                        return;
                    }
                    resume = true;
                }
            }
        }

        private void fail(FileManagerException e) {
            running = false;
            synchronized (callback) {
                callback.onException(request, new NetworkException(e.getMessage(), e), new Response<>(request));
            }
        }

        private void checkStop() throws FileManagerException {
            if (stop != 0) {
                throw new FileManagerException(stop, stop == FileManagerException.PAUSED ? "paused" : "canceled");
            }
        }

        private void fetch() throws IOException, FileManagerException {
            checkStop();
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            long offset = resume && file.exists() ? file.length() : 0;
            URL url;
            try { // a URL it cannot fetch is no network fault
                url = new URL(request.getUrl());
                if (!url.getProtocol().startsWith("http") || url.getHost().isEmpty()) {
                    throw new MalformedURLException("no http host");
                }
            } catch (MalformedURLException e) {
                throw new FileManagerException(FileManagerException.BAD_URL, "bad url " + request.getUrl() + ": " + e.getMessage());
            }
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            try {
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                if (offset > 0) {
                    c.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                int status = c.getResponseCode();
                if (status == 416 && offset > 0) { // the file on disk is already whole
                    synchronized (callback) {
                        callback.onProgress(request, new Progress(offset, offset, 0));
                    }
                    return;
                }
                if (status >= 400) {
                    throw new FileManagerException(status, "HTTP " + status + " " + c.getResponseMessage());
                }
                if (status != 206) {
                    offset = 0;
                }
                long length = c.getContentLengthLong();
                long total = length < 0 ? -1 : offset + length;
                if (length > 0 && dir != null && dir.getUsableSpace() < length) {
                    throw new FileManagerException(FileManagerException.NO_SPACE, "no space for " + length + " bytes");
                }
                copy(c.getInputStream(), offset, total);
            } finally {
                c.disconnect();
            }
        }

        private void copy(InputStream in, long offset, long total) throws IOException, FileManagerException {
            int limit = request.getSpeedLimit();
            byte[] buf = new byte[limit > 0 ? Math.max(512, Math.min(8192, limit / 10)) : 8192];
            long begin = System.nanoTime();
            long lastTime = begin;
            long done = offset;
            long lastDone = offset;
            try (InputStream body = in; OutputStream out = new FileOutputStream(file, offset > 0)) {
                int n;
                while ((n = body.read(buf)) != -1) {
                    checkStop();
                    out.write(buf, 0, n);
                    done += n;
                    long now = System.nanoTime();
                    if (limit > 0) { // hold back until the bytes so far fit the limit
                        long wait = (done - offset) * 1000000000L / limit - (now - begin);
                        if (wait > 0) {
                            try {
                                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                throw new IOException(e);
                            }
                            now = System.nanoTime();
                        }
                    }
                    if (now - lastTime >= 200000000L) {
                        synchronized (callback) {
                            callback.onProgress(request, new Progress(done, total, (done - lastDone) * 1000000000L / (now - lastTime)));
                        }
                        lastTime = now;
                        lastDone = done;
                    }
                }
                out.flush();
                if (total > 0 && done < total) {
                    throw new IOException("connection closed at " + done + " of " + total + " bytes");
                }
                long spent = Math.max(1, System.nanoTime() - begin);
                synchronized (callback) {
                    callback.onProgress(request, new Progress(done, total > 0 ? total : done, (done - offset) * 1000000000L / spent));
                }
            }
        }
    }

    public static class Builder {
        private final String name;
        private String rootDir;
        private GlobalRequestConfig config;

        public Builder(String name) {
            this.name = name;
        }

        public Builder fileRootDir(String dir) {
            rootDir = dir;
            return this;
        }

        public Builder commonConfig(GlobalRequestConfig config) {
            this.config = config;
            return this;
        }

        /**
         * The context argument is ignored in this stub, which builds the manager only from the
         * name, root folder and thread count; the Huawei kit takes the context to set itself up.
         */
        public DownloadManager build(Context context) {
            return new DownloadManager(name, rootDir, config == null ? 4 : config.getThreadPoolSize());
        }
    }
}
