// Stand-in for the 53kf web chat SDK written for this project: what FileDownPresenter reports.
package com.example.weblibrary.CallBack;

public interface FileDownView {
    void onDownloadSuccess(String path);

    void onDownloading(int progress, Long total);

    void onDownloadFailed();
}
