/*
 * Relays download events from its own FileDownModule to a FileDownView, and drops each event while
 * the view is null. Every startDown call starts an independent download, and its events reach the
 * view on OkHttp's callback thread.
 */
package com.example.weblibrary.Presenter;

import com.example.weblibrary.CallBack.FileDownView;
import com.example.weblibrary.Module.FileDownModule;

public class FileDownPresenter {
    private FileDownModule fileDownModule;
    private FileDownView fileDownView;
    public FileDownPresenter(FileDownView fileDownView){
        this.fileDownView=fileDownView;
        fileDownModule=new FileDownModule();
    }
    public void startDown(String url,String fileFolderName,String fileName){
        // The anonymous listener maps each module callback, one to one, onto the view method of
        // the same name.
        fileDownModule.downLoad(url, fileFolderName, fileName, new FileDownModule.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                if(fileDownView!=null){
                    fileDownView.onDownloadSuccess(path);
                }
            }

            @Override
            public void onDownloading(int progress, long downloaded) {
                if(fileDownView!=null){
                    fileDownView.onDownloading(progress,downloaded);
                }
            }

            @Override
            public void onDownloadFailed() {
                if(fileDownView!=null){
                    fileDownView.onDownloadFailed();
                }
            }
        });
    }
}
