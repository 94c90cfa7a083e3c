/*
 * Uploads one local image file to a BCS bucket on a background thread and reports the stored
 * object's GET URL. execute takes a directory and a file name. The object key is built from the
 * current account and the current time, then the file is put and a URL for that key is generated.
 * The URL, or null when an argument is empty or the upload throws, goes to the TaskImpl callback
 * on the UI thread unless the task was cancelled.
 */
package my.cyh.dota2baby.utils.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.inf.iis.bcs.BaiduBCS;
import com.baidu.inf.iis.bcs.auth.BCSCredentials;
import com.baidu.inf.iis.bcs.auth.BCSSignCondition;
import com.baidu.inf.iis.bcs.http.HttpMethodName;
import com.baidu.inf.iis.bcs.request.GenerateUrlRequest;
import com.baidu.inf.iis.bcs.request.PutObjectRequest;

import java.io.File;

import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.impl.TaskImpl;

/**
 * 上传图片到百度BCS的异步线程
 *
 */
public class ImageUploadTask extends AsyncTask<String, Void, String> {

    private String host = "bcs.duapp.com";
    private String bucket = "dota2box";
    private TaskImpl taskImpl;
    private BaiduBCS baiduBCS;

    /**
     * Builds one BCS client per task from the fixed credentials and the host field, with UTF-8 as
     * the default encoding.
     */
    public ImageUploadTask(TaskImpl taskImpl) {
        BCSCredentials credentials = new BCSCredentials("YOUR_BCS_ACCESS_KEY", "YOUR_BCS_SECRET_KEY");
        baiduBCS = new BaiduBCS(credentials, host);
        baiduBCS.setDefaultEncoding("UTF-8");
        this.taskImpl = taskImpl;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;

        //判断参数
        if (!TextUtils.isEmpty(params[0]) && !TextUtils.isEmpty(params[1])) {
            Log.i("ImageUploadTask", "path:"+params[0]);
            Log.i("ImageUploadTask","name:"+params[1]);
            // The key is "/" plus the account, an underscore and the millisecond time. For
            // example, account abc at time 1000 gives /abc_1000, so two uploads by one account get
            // different keys unless they happen in the same millisecond.
            result = putHeadIconByFile("/" + App.baby.getAccount() + "_" + System.currentTimeMillis(), new File(params[0],params[1]));
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (!isCancelled())
            //直接调用实现接口的方法
            taskImpl.onTaskResult(result);
    }

    /**
     * 上传图片，并返回图片url，失败时返回null
     */
    private String putHeadIconByFile(String object, File file){
        String url = null;
        try {
            // If putObject throws, generateUrl is never reached and null is returned.
            PutObjectRequest request = new PutObjectRequest(bucket, object, file);
            baiduBCS.putObject(request);
            url = generateUrl(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 获取图片url
     */
    private String generateUrl(String object){
        GenerateUrlRequest generateUrlRequest = new GenerateUrlRequest(HttpMethodName.GET, bucket, object);
        // An empty sign condition is attached before the URL is built.
        generateUrlRequest.setBcsSignCondition(new BCSSignCondition());
        return baiduBCS.generateUrl(generateUrlRequest);
    }
}
