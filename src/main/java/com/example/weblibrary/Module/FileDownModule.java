/*
 * Downloads a URL asynchronously with OkHttp and streams the response body into a file at external
 * storage /SDK/<fileFolderName>/<fileName>. It reports progress, failure or the saved path through
 * OnDownloadListener, and every listener call comes from OkHttp's callback thread rather than the
 * caller's. The target is checked with isInsideFolder before any folder or file is created. Every
 * error path reports failure and returns before the success callback can be reached.
 */
package com.example.weblibrary.Module;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownModule {

    /**
     * 文件下载
     * */
    public void downLoad(final String url, final String fileFolderName, final String fileName, final OnDownloadListener listener){
        // Each download builds its own OkHttpClient, and the request is a plain GET for the given
        // url.
        Call.Factory factory = new OkHttpClient();
        final Request mRequest = new Request.Builder().url(url).build().newBuilder().build();
        factory.newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("文件json",response.toString());

                InputStream is=null;
                byte[] buf = new byte[2048];
                int len=0;
                FileOutputStream fos = null;
                File file =null;	//下载后保存的文件
                // The body stream is taken before the status check, so the finally block closes it
                // even when a non-2xx response is rejected.
                try {
                    is = response.body().byteStream();
                    // isSuccessful covers codes 200 to 299; the IOException thrown here is caught
                    // below and turned into onDownloadFailed.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response.code());
                    }
                    long total = response.body().contentLength();
                    File fileFolder = new File(Environment.getExternalStorageDirectory(), "/SDK");
                    if (!fileFolder.exists()) {//如果目录不存在，则创建一个目录
                        fileFolder.mkdirs();
                    }

                    File folder = new File(fileFolder, fileFolderName);
                    file = new File(folder, fileName);
                    // This runs before mkdirs, so a name such as "../x" that resolves outside /SDK
                    // creates nothing and ends in onDownloadFailed.
                    if (!isInsideFolder(fileFolder, file)) {
                        throw new IOException("Invalid file path: " + fileFolderName + "/" + fileName);
                    }
                    if (!folder.exists()) {//如果目录不存在，则创建一个目录
                        folder.mkdirs();
                    }
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percentage of total, computed in float: after 1024 bytes of a 4096-byte
                        // body, 1024 / 4096 * 100 = 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        //下载中
                        listener.onDownloading(progress,sum);
                    }
                    fos.flush();
                    //下载完成
                } catch (Exception e) {
                    listener.onDownloadFailed();
                    // Returning here keeps onDownloadSuccess from firing after a failure; the
                    // finally block still closes both streams.
                    return;
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
                if(listener!=null){
                    listener.onDownloadSuccess(file.getPath());
                }
            }
        });
    }

    private static boolean isInsideFolder(File base, File target) throws IOException {
        // Canonical paths resolve ".." segments, so the comparison uses the real location.
        // Appending the separator stops a sibling such as /SDK2 from matching the base /SDK by
        // prefix alone.
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    public interface OnDownloadListener {
        /**
         * 下载失败
         */
        void onDownloadFailed();
        /**
         * 下载成功
         */
        void onDownloadSuccess(String path);
        /**
         * @param progress 下载百分比
         * @param downloaded 已下载的字节数
         * 下载进度
         */
        void onDownloading(int progress, long downloaded);
    }

}
