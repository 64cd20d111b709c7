/*
 * Installs itself as the process-wide uncaught-exception handler once init has stored a context.
 * On a crash it logs memory figures and the throwable, shows a toast on a separate Looper thread,
 * and writes a JSON crash report with device, app, user and stack-trace fields to a private ".cr"
 * file. It then posts every stored report to the server, deleting each one, and kills the process
 * after a pause. init must run before any crash or before sendPreviousReportsToServer, since both
 * use mContext for file access.
 */
package cn.beldavel.android.thread;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.ihold.service.MoUserService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String CRASH_REPORTER_EXTENSION = ".cr";

    /**
     * Created lazily by getInstance; there is one handler for the whole process.
     */
    private static CrashHandler INSTANCE;

    private Context mContext;

    /**
     * The handler that was installed before init. uncaughtException can pass crashes on to it.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // The previous default handler is captured before this one replaces it, so it can still be
        // reached.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Crashes go to the previous handler only when handleException returns false. It returns
        // true on every path here, so the process is killed after a three-second pause, leaving
        // time for the toast thread to run.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e(e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            // Exit status 10, in case killProcess has not already ended the process.
            System.exit(10);
        }
    }

    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return true;
        }
        Log.e("CrashHandler.handleException");
        // Memory figures are divided by 1000, so 256000000 bytes is logged as 256000k.
        Log.e("MaxMemory:" + Runtime.getRuntime().maxMemory() / 1000
                + "k totalMemory:" + Runtime.getRuntime().totalMemory() / 1000
                + "k freeMemory:" + Runtime.getRuntime().freeMemory() / 1000
                + "k");
        Log.e(ex);

        // Toast needs a thread with a Looper, so this thread prepares one and then blocks in
        // Looper.loop. The out-of-memory message is chosen when an OutOfMemoryError appears
        // anywhere in the cause chain.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                if (BaseActivity.currentActivity != null) {
                    if (contains(OutOfMemoryError.class, ex)) {
                        Toast.makeText(BaseActivity.currentActivity, "内存不足，程序自动关闭... ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseActivity.currentActivity, "程序被你整崩溃了... ",
                                Toast.LENGTH_LONG).show();
                    }
                }
                Looper.loop();
            }
        }.start();
        try {
            final JSONObject extraJsonObject = new JSONObject();
            extraJsonObject.put("appId", QnApplication.getAppId(null).toString());
            extraJsonObject.put("deviceCode", SettingService.getDeviceId());
            extraJsonObject.put("subDeviceCode", SettingService.getAndroidId());
            extraJsonObject.put("mac", SettingService.getMacAddress());
            extraJsonObject.put("versionName", SettingService.getAppVersionName(QnApplication.appContext));
            extraJsonObject.put("versionCode", Integer.toString(SettingService.getAppVersionCode(QnApplication.appContext)));
            extraJsonObject.put("time",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(QnApplication
                            .getServerSideTime()));
            if (MoUserService.getCurrentUserId() != null) {
                extraJsonObject.put("userId", String.valueOf(MoUserService.getCurrentUserId()).toString());
            }
            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            // Prints the throwable and then each cause in turn into the same buffer, which becomes
            // the stackTrace field.
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            final String stackTrace = result.toString();
            printWriter.close();
            extraJsonObject.put("stackTrace", stackTrace);
            try {
                // The timestamp in the name keeps reports from one process apart. MODE_PRIVATE
                // puts the file in the app's files directory, where getCrashReportFiles looks.
                final String filename = "crash-" + Long.toString(
                        System.currentTimeMillis()) + CRASH_REPORTER_EXTENSION;
                final FileOutputStream trace = mContext.openFileOutput(filename,
                        Context.MODE_PRIVATE);
                try {
                    trace.write(extraJsonObject.toString().getBytes());
                    trace.flush();
                } finally {
                    trace.close();
                }
            } catch (Exception e) {
                Log.e("an error occured while writing report file...", e);
            }
        } catch (Exception e) {
            Log.e(e);
        }
        // Sends the report just written together with any left from earlier crashes.
        sendCrashReportsToServer(mContext);
        return true;
    }

    /**
     * send any previous reports to the server
     */
    public void sendPreviousReportsToServer() {
        sendCrashReportsToServer(mContext);
    }

    /**
     * send the stored reports to the server and delete them
     *
     * @param context
     */
    private void sendCrashReportsToServer(Context context) {
        // A TreeSet orders names as strings, so reports whose millisecond stamps have equal digit
        // counts are sent oldest first. Each file is deleted as soon as postReport returns. The
        // empty onComplete callback means the result is not checked.
        String[] crFiles = getCrashReportFiles(context);
        if (crFiles != null && crFiles.length > 0) {
            TreeSet<String> sortedFiles = new TreeSet<String>();
            sortedFiles.addAll(Arrays.asList(crFiles));
            for (String fileName : sortedFiles) {
                File cr = new File(context.getFilesDir(), fileName);
                postReport(cr);
                cr.delete();// delete file
            }
        }
    }

    /**
     * Builds a JSON-format request with the report file, the app version and the device params
     * from BaseService, then posts it to the MOFB_SCL service. If the file cannot be attached, the
     * error is logged and nothing is sent.
     */
    private void postReport(File file) {
        // Set up the parameters.
        RequestParams links = new RequestParams();
        try {
            links.put("_mt", "json");
            links.put("log", file);
            links.put("omit", "UL");
            links.put("versionName", SettingService.getAppVersionName(null));
            BaseService.putDeviceAppParams(links);
            links.put("format", "json");
            QnApplication.appContext.getHttpClient().postRequest(BaseService.serviceUrl + "MOFB_SCL", links,
                    new QnServiceHandler<BaseDomain<?>>() {

                        @Override
                        public void onComplete(QnServiceResult<BaseDomain<?>> result) {

                        }

                    });
        } catch (FileNotFoundException e) {
            Log.e(e);
        }

    }

    /**
     * get the error reports present in the application files directory
     *
     * @param context
     */
    private String[] getCrashReportFiles(Context context) {
        // File.list returns null if the directory cannot be read, which sendCrashReportsToServer
        // allows for.
        String[] files = context.getFilesDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(CRASH_REPORTER_EXTENSION);
            }
        });
        return files;
    }

    /**
     * Walks the cause chain, so a RuntimeException wrapping an OutOfMemoryError matches
     * OutOfMemoryError. The walk stops when a throwable reports itself as its own cause.
     */
    public boolean contains(Class<? extends Throwable> clazz,
            Throwable throwable) {
        if (clazz == null) {
            return false;
        }
        if (clazz.isInstance(throwable)) {
            return true;
        }
        Throwable cause = throwable.getCause();
        if (cause == throwable) {
            return false;
        }
        while (cause != null) {
            if (clazz.isInstance(cause)) {
                return true;
            }
            if (cause.getCause() == cause) {
                break;
            }
            cause = cause.getCause();
        }
        return false;
    }

}
