/*
 * Lets plugin callers check whether a document can be shown and open it in ReaderActivity. canOpen
 * and open parse their JSON arguments into ReaderParams and answer the callback with a boolean,
 * while canOpenFile and openFile do the same through the IDocumentReader interface. Opening
 * serializes the params to JSON under the "_k_json" extra, which ReaderActivity reads back.
 */
package com.lt.plugin.doc;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lt.plugin.ICallback;
import com.lt.plugin.IDocumentReader;
import com.lt.plugin.PluginContext;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.ResultHelper;
import com.lt.plugin.doc.model.ReaderParams;
import com.tencent.smtt.sdk.TbsReaderView;

import org.json.JSONObject;

public class Doc implements IDocumentReader {


    public Doc (){

    }

    /**
     * Refuses an empty URL without launching anything; a true result only means the activity was
     * started, not that the document loaded.
     */
    private boolean startReader(Context context ,ReaderParams readerParams){
        if( TextUtils.isEmpty( readerParams.url )){
            return false;
        }

        Intent intent=new Intent(context,ReaderActivity.class);
        intent.putExtra("_k_json",PluginUtils.toJson(readerParams));
        context.startActivity(intent);
        return true;
    }

    /**
     *  是不是可以打开
     */
    @Override
    public boolean canOpenFile(Context context ,String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }

       // Everything after the last dot, lower-cased, is the extension: a URL ending in Report.DOCX
       // gives docx. With no dot the whole URL is tested.
       String extName= url;
       int ind=extName.lastIndexOf(".");
       if(ind>=0 && ind<extName.length() ){
           extName=extName.substring(ind+1).toLowerCase();
       }

       // Wrapping both sides in commas matches whole entries only, so an extension of oc does not
       // match inside doc; listed types are accepted without asking TbsReaderView.
       if( ",pdf,txt,doc,docx,ppt,pptx,xls,xlsx,rtf,csv,".contains(","+extName+",") ){
            return true;
       }else{
           //检测tbsReader是不是支持
           return  TbsReaderView.isSupportExt(context,extName);
       }
    }
    /**
     * 直接打开文件
     * @return 是不是成功
     */
    @Override
    public boolean openFile(Context context ,String url,String fileName,String mimeType,boolean showShareButton){
        ReaderParams params=new ReaderParams();
        params.url=url;
        params.showShareButton=showShareButton;
        params.fileName=fileName;

        // The mime type rides along so ReaderActivity can use it when sharing a file whose type it
        // cannot detect.
        params._mime=mimeType;
        return startReader(context,params);
    }

    /**
     * 是不是可以打开文档
     */
    public void canOpen(JSONObject params, PluginContext ctx, ICallback callback){
        ReaderParams readerParams= PluginUtils.fromJson(params.toString(),ReaderParams.class);
        // When parsing fails the caller is still answered, with false.
        if(readerParams==null){
            ResultHelper.sendResult(false,callback);
            return ;
        }

        boolean ret=canOpenFile(ctx,readerParams.url);
        ResultHelper.sendResult(ret,callback);
    }

    /**
     * 打开文档
     */
    public void open(JSONObject params,PluginContext ctx,ICallback callback){

        ReaderParams readerParams= PluginUtils.fromJson(params.toString(),ReaderParams.class);
        if(readerParams==null){
            ResultHelper.sendResult(false,callback);
            return ;
        }

        // Unlike openFile, this passes along every field parsed from the JSON, such as title.
        boolean ret = startReader(ctx,readerParams);
        ResultHelper.sendResult(ret, callback);
    }


}
