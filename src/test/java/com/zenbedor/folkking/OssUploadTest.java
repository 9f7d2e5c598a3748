package com.zenbedor.folkking;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.test.WithContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OssUploadTest extends WithContentServer {

    /** A file put into the app's bucket, as the uploads do, can be read back at its address. */
    @Test
    public void aFilePutToTheBucketIsReadBack() throws Exception {
        App app = App.getInstance();
        byte[] bytes = "a picture's bytes".getBytes("UTF-8");
        File file = new File(app.getCacheDir(), "upload.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();

        final BlockingQueue<String> outcome = new ArrayBlockingQueue<String>(1);
        PutObjectRequest put = new PutObjectRequest(app.getOssBucket(), "userpic/1/upload.jpg", file.getPath());
        app.getOssClient().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                outcome.add("ok");
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException client, ServiceException service) {
                outcome.add("failed: " + client + " " + service);
            }
        });
        assertEquals("ok", outcome.poll(20, TimeUnit.SECONDS));

        InputStream in = new URL("http://" + app.getOssBucket() + ".oss.example/userpic/1/upload.jpg").openStream();
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            read.write(buf, 0, n);
        }
        in.close();
        assertArrayEquals(bytes, read.toByteArray());
    }
}
