/*
 * Shows one remote file for download, then opens it in another app once it is saved. The file name
 * and URL come from the launching intent, and a tap on the download area starts the download
 * through FileDownPresenter. The presenter reports back through the FileDownView callbacks, and
 * each callback moves its view changes onto the UI thread. The text of btn_state holds the
 * screen's state: download, open after success, or re-download after failure. localPath is filled
 * in only by the success callback, and the open action reads it.
 */
package com.example.weblibrary.Activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.example.weblibrary.CallBack.FileDownView;
import com.example.weblibrary.Presenter.FileDownPresenter;
import com.example.weblibrary.R;
import com.example.weblibrary.Util.ContentUtil;
import com.example.weblibrary.Util.NetWorkUtil;
import com.example.weblibrary.Util.PermissionsChecker;
import com.example.weblibrary.View.SuperFileView2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件预览界面
 *
 */
public class FileDownActivity extends AppCompatActivity implements FileDownView {
    private Toolbar toolbar;
    private LinearLayout ll_back;
    private LinearLayout ll_download;
    /**
     * Replaced in initData by the "file_url" intent extra and passed unchanged to the presenter on
     * every download request.
     */
    private String file_url = "";
    private PermissionsChecker mPermissionsChecker;
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private FileDownPresenter fileDownPresenter;
    private TextView btn_state;
    private TextView tv_title;
    private TextView tv_state;
    private ProgressBar progressBar;
    /**
     * Stays empty until onDownloadSuccess stores the saved path, so the open action shows a toast
     * instead of previewing until then.
     */
    private String localPath = "";
    private SuperFileView2 SuperFileView2;
    private FrameLayout frameLayout;
    private String file_name = "";
    /**
     * Filled in initView with seven office and text file extensions.
     */
    private List<String> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_down);
        // initView must run first because initData writes text into the views it looks up, and
        // initListener attaches handlers to those same views.
        initView();
        initData();
        initListener();
    }


    private void initView() {
        btn_state = (TextView) findViewById(R.id.btn_state);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_download = (LinearLayout) findViewById(R.id.ll_download);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        frameLayout = (FrameLayout) findViewById(R.id.framLayout);
        list.add("txt");
        list.add("doc");
        list.add("docx");
        list.add("xls");
        list.add("xlsx");
        list.add("ppt");
        list.add("pptx");

    }


    /**
     * 初始化数据
     */
    private void initData() {
        fileDownPresenter = new FileDownPresenter(this);
        mPermissionsChecker = new PermissionsChecker(this);
        // Both extras come from the intent that started this screen; in this document TaskBusiness
        // puts them there from a WebView download event.
        file_name = getIntent().getStringExtra("file_name");
        file_url = getIntent().getStringExtra("file_url");
        Log.i("file_url", file_url);
        tv_title.setText("文件");
        btn_state.setText("下载");
        tv_state.setText("未下载");
    }

    private void initListener() {
        //返回
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //点击下载
        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label chooses the action: open the saved file, start a download, or
                // start again after a failure.
                if (btn_state.getText() == "打开") {
                    if (!localPath.isEmpty()) {
                        previewFile();
                    } else {
                            Toast.makeText(FileDownActivity.this, "文件打开失败,请尝试用其他应用打开", Toast.LENGTH_SHORT).show();
                    }
                } else if (btn_state.getText().toString() == "下载") {
                    // A first download starts only when NetWorkUtil reports a usable network;
                    // otherwise only a toast is shown.
                    if (NetWorkUtil.isAvailable(FileDownActivity.this)) {
                        // "/FileRecvive" goes to the presenter as the target folder name along
                        // with the URL and file name, and results come back through the callbacks
                        // below.
                        fileDownPresenter.startDown(file_url, "/FileRecvive", file_name);
                    } else {
                        Toast.makeText(FileDownActivity.this, "下载失败，缺少必要的权限", Toast.LENGTH_SHORT).show();
                    }
                } else if (btn_state.getText().toString() == "重新下载") {
                    // A re-download skips the network check and sets the status text at once,
                    // without waiting for the first progress callback.
                    fileDownPresenter.startDown(file_url, "/FileRecvive", file_name);
                    tv_state.setText("正在下载");
                }
            }
        });
    }


    /**
     * 打开文件
     */
    private void previewFile() {
        // A generic VIEW intent lets the system choose whichever installed app handles the file's
        // MIME type.
        Intent viewIntent = new Intent("android.intent.action.VIEW");
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(
                    this, "com.example.weblibrary.fileprovider", new File(localPath));
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type is looked up from the suffix of the saved path, so the chosen viewer
            // depends on the file extension.
            viewIntent.setDataAndType(uri, ContentUtil.getMIMEType(ContentUtil.getFileTypeSurifx(localPath)));
        } else {
            uri = Uri.fromFile(new File(localPath));
            viewIntent.setDataAndType(uri, ContentUtil.getMIMEType(ContentUtil.getFileTypeSurifx(localPath)));
        }
        startActivity(viewIntent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SuperFileView2 != null) {
            SuperFileView2.onStopDisplay();
        }
    }

    @Override
    public void onDownloadSuccess(String path) {
        // UI changes are wrapped in runOnUiThread because views may only be touched on the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                ll_download.setVisibility(View.VISIBLE);
                btn_state.setText("打开");
                tv_state.setText("已下载");
                // The path is stored inside the same runnable that switches the label to open, so
                // the open action never sees the new label with an empty path.
                localPath = path;
            }
        });
    }

    @Override
    public void onDownloading(int progress, Long total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                // The download area is hidden on each progress update so it cannot be tapped while
                // a download runs; only progress is shown, not total.
                ll_download.setVisibility(View.GONE);
                progressBar.setProgress(progress);
                tv_state.setText("正在下载");
            }
        });
    }

    @Override
    public void onDownloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_download.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tv_state.setText("文件下载失败,请检查网络");
                // The re-download label makes the next tap take the branch that restarts the
                // download.
                btn_state.setText("重新下载");
            }
        });

    }
}
