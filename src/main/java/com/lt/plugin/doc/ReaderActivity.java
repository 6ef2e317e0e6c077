/*
 * Shows a document inside the app with TbsReaderView, downloading it first when it is not local.
 * onCreate reads ReaderParams from the "_k_json" extra written by Doc, or falls back to the
 * intent's data URI, then picks a path by scheme. File and fs URIs go straight to showFile, and
 * any other scheme goes to loadDocument, which downloads into the plugin download folder and calls
 * showFile when the task completes. showFile sets filePath, which shareFile needs, so sharing does
 * nothing until a file has been shown. onDestroy stops the reader and cancels any running
 * download.
 */
package com.lt.plugin.doc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.doc.model.ReaderParams;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/*
   文档 阅读器 Activity
 */
public class ReaderActivity extends AppCompatActivity {

    private Toolbar toolbar = null;
    /**
     * Set only by showFile; shareFile returns early while it is null.
     */
    private String filePath = null;
    private TbsReaderView readerView=null;
    /**
     * Non-null only while a download is running; taskEnd and onDestroy both clear it.
     */
    private DownloadTask downloadTask;
    /**
     * Parsed in onCreate; loadDocument fills in fileName before downloading.
     */
    private ReaderParams readerParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reader);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        String jsonVal=getIntent().getStringExtra("_k_json");
        // An absent extra yields empty params, so the intent's data URI is used below; a non-empty
        // extra that fails to parse leaves readerParams null.
        if(TextUtils.isEmpty(jsonVal) ){
            readerParams=new ReaderParams();
        }else{
            readerParams=PluginUtils.fromJson(jsonVal,ReaderParams.class);
        }

        Uri uri=null;
        // A url in the params wins over the intent data; with neither, the activity closes at
        // once.
        if( readerParams!=null && !TextUtils.isEmpty(readerParams.url)) {
            uri = Uri.parse(readerParams.url);
        }else{
            uri =getIntent().getData();
        }

        if (uri == null ) {
            finish();
            return;
        }

        //本地文件
        if( "file".equals(uri.getScheme()) ){
            File fileOut= null;
            try {
                // Going through java.net.URI turns the file URI into a path; a malformed string
                // throws URISyntaxException, which is reported and closes the activity.
                fileOut = new File(new URI(uri.toString()));

                if( !fileOut.exists()){
                    PluginUtils.showMessage(this,"file not exist");
                    finish();
                    return ;
                }
                showFile(fileOut);
            } catch (URISyntaxException e) {
                PluginUtils.showMessage(this,"invalid uri");
                e.printStackTrace();
                finish();
            }
        }else if("fs".equals(uri.getScheme()))  { //文件系统文件
            // PluginUtils resolves fs URIs to a local file; null means the URI could not be
            // mapped, and that is reported separately from a missing file.
            File fileOut = PluginUtils.fsToFile(this,uri.toString());
            if( fileOut==null ){
                PluginUtils.showMessage(this,"invalid fs");
                finish();
            }else if( !fileOut.exists()){
                    PluginUtils.showMessage(this,"file not exist");
                    finish();
            }else {
                showFile(fileOut);
            }
        }else{
            // Any other scheme is treated as remote; storing the URI back keeps url set even when
            // it came from the intent data.
            readerParams.url=uri.toString();

            // Optional extras override the name of the saved file and the mime type used as a
            // sharing fallback.
            String fileName = getIntent().getStringExtra("_k_filename");
            if( !TextUtils.isEmpty(fileName)){
                readerParams.fileName=fileName;
            }

            String mimeType = getIntent().getStringExtra("_k_mimetype");
            if (!TextUtils.isEmpty(mimeType)) {
                readerParams._mime = mimeType;
            }

            loadDocument();
        }

    }

    @Override
    protected void onDestroy() {
        // Stopping the reader releases the open document, and cancelling the task keeps a late
        // completion from calling showFile after the activity is gone.
        if(readerView!=null) {
            readerView.onStop();
        }
        if(downloadTask!=null){
            downloadTask.cancel() ;
            downloadTask=null;
        }

        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow simply closes the reader rather than navigating to a parent activity.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share menu is inflated only when the caller asked for it; every item clicked on the
        // toolbar menu then shares the current file.
        if( readerParams.showShareButton ){
            MenuInflater inflater=getMenuInflater();
            inflater.inflate(R.menu.reader, menu);
            menu.getItem(0).setVisible(true);

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    shareFile();
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void loadDocument(){
        // The saved file's name comes from the params, or else is guessed from the URL (a path
        // ending in report.xlsx gives report.xlsx). baseFileName then strips directories so the
        // download stays in the download folder, and an empty result falls back to x.pdf.
        if (TextUtils.isEmpty(readerParams.fileName)) {
            readerParams.fileName = URLUtil.guessFileName(readerParams.url, "", "");
        }
        readerParams.fileName = baseFileName(readerParams.fileName);
        if (TextUtils.isEmpty(readerParams.fileName)) {
            readerParams.fileName = "x.pdf";
        }

        // A supplied title overrides the file name in the toolbar.
        if( TextUtils.isEmpty(readerParams.title)){
            setTitle(readerParams.fileName);
        }else{
            setTitle(readerParams.title);
        }

        //下载需要有权限
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies held by the reader's CookieManager for this URL are sent with the request, so
        // files behind a logged-in web session can be fetched; when no manager is available, no
        // cookies are sent.
        String cookies = null;
        if(cookieManager!=null) {
            cookies = cookieManager.getCookie(readerParams.url);
        }
        final TextView messageView=findViewById(R.id.message);

        // The download target depends only on the file name, so two documents with the same name
        // share one file and overwrite each other.
        final File fileOut=PluginUtils.getDownloadFile(this,readerParams.fileName);

        File fileParent=fileOut.getParentFile();
        // Creates the download folder on first use so the downloader can write the file.
        if( fileParent!=null && !fileParent.exists() ){
            fileParent.mkdirs();
        }
        // Keeps fileOut's name rather than the server's and fetches again even if an earlier
        // download completed. It uses one connection, reports progress at most every 800 ms and
        // delivers callbacks on the UI thread, so the listener can touch views directly.
        DownloadTask.Builder builder=new DownloadTask.Builder(readerParams.url,fileOut)
                .setFilenameFromResponse(false)
                .setPassIfAlreadyCompleted(false)
                .setConnectionCount(1)
                .setPreAllocateLength(false)
                .setMinIntervalMillisCallbackProcess(800)
                .setWifiRequired(false)
                .setAutoCallbackToUIThread(true)
                .setPriority(0)
                .setReadBufferSize(4096)
                .setFlushBufferSize(16384)
                .setSyncBufferSize(65536)
                .setSyncBufferIntervalMillis(2000);

        if(!TextUtils.isEmpty(cookies)){
            builder.addHeader("Cookie",cookies);
        }
        downloadTask=builder.build();

        downloadTask.enqueue(new DownloadListener4WithSpeed() {
            // Bytes already present when the task starts, recorded in infoReady and shown next to
            // the running offset.
            private long startOffset=0;

            @Override
            public void taskStart(DownloadTask task) { }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaders) { }

            @Override
            public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                startOffset = info.getTotalOffset();
            }

            @Override
            public void progress(DownloadTask task, long currentOffset,SpeedCalculator speed) {
                // Both offsets are shown in whole KiB by integer division, so 5000 bytes shows as
                // 4.
                messageView.setText(getString(R.string.plugin_doc_downloading2,currentOffset/1024,startOffset/1024));
            }

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, BlockInfo block,SpeedCalculator speed) {

            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaders) {

            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset,SpeedCalculator speed) {

            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception e,SpeedCalculator speed) {
                // Cleared first so onDestroy does not cancel a task that has already ended.
                downloadTask=null;
                // Only COMPLETED opens the file. Any other cause shows the exception's message, or
                // if there is none, the cause's name, such as CANCELED.
                if( cause==EndCause.COMPLETED ){
                    showFile(fileOut);
                }else{
                    String message;
                    if( e!=null) {
                        message = e.getMessage();
                    }else{
                        message=""+cause;
                    }

                    messageView.setText(getString(R.string.plugin_doc_downloadfail,message));
                }
            }
        });
    }
    /**
     * Keeps only the last path segment and treats backslashes as separators, so ..\docs\a.pdf
     * becomes a.pdf. A bare . or .. returns empty so the caller substitutes x.pdf, and null or
     * empty input is returned unchanged.
     */
    private static String baseFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        String base = new File(name.replace('\\', '/')).getName();
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }
    /**
     * 得到文档类型
     * @param path  这里比如  new File("/sdcard/download/xxxx.pdf").toString();
     */
    public static  String getMimeType(String path){
        // MediaMetadataRetriever only reads media, so for documents setDataSource throws and null
        // is returned; the retriever is released either way.
        android.media.MediaMetadataRetriever retriever=new android.media.MediaMetadataRetriever();
        if(path!=null) {
            try
            {
                retriever.setDataSource(path);
                return retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    retriever.release();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    void showFile(File fileOut){
        // filePath is set first so sharing still works when the reader cannot open the file.
        filePath=fileOut.toString();

        ViewGroup containerView=findViewById(R.id.reader_contaner) ;
        View loadingView=findViewById(R.id.loading);
        // The loading view is swapped for the reader view, which fills the container.
        containerView.removeView(loadingView);

        readerView = new TbsReaderView(this,new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {
                android.util.Log.d("YM:TbsReaderView",integer + " o:"+o+ " o1:"+o1);
            }
        });
        containerView.addView(readerView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        // The reader gets the file and its parent folder as tempPath.
        bundle.putString("tempPath", fileOut.getParentFile().toString());

        // The extension is whatever follows the last dot of the full path, e.g. pdf for
        // report.pdf; with no dot the whole path is passed.
        String ext=filePath;
        int ind=ext.lastIndexOf(".");
        if(ind>=0 && ind<ext.length() ){
            ext=ext.substring(ind+1);
        }


        // preOpen reports whether the reader handles this extension. openFile is called only when
        // it does; otherwise the reader view is removed again.
        boolean ret= readerView.preOpen(ext,false);
        android.util.Log.d("YM:TbsReaderView","preOpen:"+ret);
        if(ret) {
            readerView.openFile(bundle);
        }else{
            containerView.removeView(readerView);
        }

        // On failure a panel shows the bare file name and offers a share button, so another app
        // can open the file.
        if( !ret ) {
            ViewGroup failedView=findViewById(R.id.reader_failed) ;
            failedView.setVisibility(View.VISIBLE);

            int ind2=filePath.lastIndexOf("/");
            String message=getString(R.string.plugin_doc_failed,filePath.substring(ind2+1));

            TextView failedLabelView=failedView.findViewById(R.id.message_failed);
            failedLabelView.setText(message);

            View shareButton=failedView.findViewById(R.id.btn_share);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareFile();
                }
            });
        }
    }
    private void shareFile() {
        // No file has been shown yet, so there is nothing to share.
        if( TextUtils.isEmpty(filePath)  ){
            return;
        }
        String type=getMimeType(filePath);
        // The retriever reads only media; other files take the mime type passed in, else the
        // extension's. When none is found, text/plain still lets the chooser list some targets.
        if( TextUtils.isEmpty(type) && readerParams!=null ){
            type=readerParams._mime;
        }
        if( TextUtils.isEmpty(type) ){
            type=android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath.substring(filePath.lastIndexOf(".")+1).toLowerCase());
        }
        if( TextUtils.isEmpty(type) ){
            //use any text format
            type="text/plain";
        }

        //文件共享
        Uri uri=PluginUtils.fileToUri(this,new File(filePath));

        // The file is sent as an EXTRA_STREAM URI built by PluginUtils, so receiving apps read it
        // through that URI rather than a path.
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        share_intent.putExtra(Intent.EXTRA_STREAM, uri);//传递内容
        share_intent.setType(type);//设置分享内容的类型

        // The chooser lets the user pick the target; any failure to start it is logged instead of
        // crashing the reader.
        try {
            //创建分享的Dialog
            share_intent = Intent.createChooser(share_intent, getResources().getText(R.string.plugin_doc_shareto)  );
            startActivity(share_intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
