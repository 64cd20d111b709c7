/*
 * Shows a horizontal progress dialog while a background thread downloads an APK over HTTP into
 * external storage, then opens the system installer on it. Calling show() displays the dialog and
 * starts the download. The worker thread streams the body to disk and updates the progress bar. It
 * polls isShowing() to stop early. On success it posts the install intent to the main looper and
 * dismisses itself; on any exception it posts a toast and dismisses. The download step and the
 * install step must build the same Temp/BeldaVel path from fileName.
 */
package cn.beldavel.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadApkProgressDialog extends ProgressDialog {

    /**
     * String resource id shown in a toast when the download throws.
     */
    private int faildResId;
    /**
     * May be empty; the worker thread then fills it from the URL, and update() reuses the value.
     */
    private String fileName;
    private String url;

    public DownloadApkProgressDialog(Context context, String url, String fileName, int faildResId) {
        super(context);
        this.faildResId = faildResId;
        this.url = url;
        this.fileName = fileName;
        this.setProgressStyle(STYLE_HORIZONTAL);
        this.setIndeterminate(false);
        // The user cannot cancel with back or an outside touch, so only an explicit dismiss()
        // stops the download loop.
        this.setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // Every call to show() starts a new download thread.
        downAppFile(url);
    }

    private void downAppFile(final String url) {
        new Thread() {
            @Override
            public void run() {
                // With no name given, the last URL segment is used; for example "a/b/app.apk"
                // gives "app.apk".
                if (!StringUtils.stringIsNotEmpty(fileName)) {
                    fileName = url.substring(url.lastIndexOf("/") + 1);
                }

                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // When the server sends no length, this is not positive and the progress bar
                    // is never updated.
                    long length = entity.getContentLength();
                    is = entity.getContent();
                    if (is != null) {

                        File file = new File(Environment.getExternalStorageDirectory(),
                                "Temp/BeldaVel/" + fileName);

                        // Creates missing parent folders; when they already exist, any older copy
                        // of the file is removed first.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        } else {
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                        fileOutputStream = new FileOutputStream(file);

                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int process = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            process += ch;
                            if (length > 0) {
                                // The multiplication is done in long so large files cannot
                                // overflow int; for example 512 of 2048 bytes gives 25.
                                int percent = (int) (process * 100L / length);
                                setProgress(percent);
                                // stop downloading once the dialog has been closed
                                if ((percent % 5 == 0) && (!isShowing())) {
                                    fileOutputStream.flush();
                                    if (fileOutputStream != null) {
                                        fileOutputStream.close();
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Runs only after the file is flushed and closed, so the installer sees the
                    // complete APK.
                    update(fileName);
                    DownloadApkProgressDialog.this.dismiss();
                } catch (Exception e) {
                    // The failure toast is posted to the main looper because this code runs on the
                    // worker thread.
                    new Handler(getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.showToast(faildResId);
                        }
                    });
                    DownloadApkProgressDialog.this.dismiss();
                } finally {
                    // The streams are closed again whatever the outcome; close failures are
                    // swallowed so they cannot hide the result.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException ignored) {
                    }
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        }.start();
    }

    /**
     * Posts to the main looper an ACTION_VIEW intent that opens the downloaded file with the APK
     * MIME type.
     */
    private void update(final String fileName) {

        Handler mHandler = new Handler(getContext().getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets startActivity work when the dialog's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This path must match the one the download wrote to.
                intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                "Temp/BeldaVel/" + fileName)),
                        "application/vnd.android.package-archive");
                getContext().startActivity(intent);
            }
        });

    }
}
