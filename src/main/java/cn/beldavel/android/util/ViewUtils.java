/*
 * Static UI helpers for alert dialogs, a progress dialog, toasts, string and drawable lookups,
 * dp-to-pixel conversion and layout inflation. Each alert overload fills in a default and forwards
 * toward the seven-argument version that builds the dialog. Through the short overloads the result
 * is a single button labelled with the platform OK string, no cancel button, and back-key
 * dismissal allowed. Toasts may be requested from any thread; off the main thread they are
 * reposted through a main-looper Handler that is created on first use. The buildView overloads
 * differ only in which Context inflates and whether the view is attached.
 */
package cn.beldavel.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.activity.BaseActivity;

/**
 * 界面相关的工具方法。不带 Context 的方法使用 QnApplication.appContext，
 * alert 显示在 BaseActivity.currentActivity 上。
 */
public class ViewUtils {

    /**
     * Created on the first toast requested off the main thread and reused afterwards. Access is
     * guarded by the class lock.
     */
    private static Handler mainHandler;

    //----------------------------------------提示框-----------------------------------------------------

    public static void alert(int msgResId) {
        // The title passed on is null, so the dialog has no title.
        alert(null, getStringByResID(msgResId));
    }

    public static void alert(String title, String msg) {
        alert(title, msg, null);
    }

    public static void alert(String title, int msgResId, DialogInterface.OnClickListener okListener) {
        alert(title, getStringByResID(msgResId), okListener);
    }

    public static void alert(String title, String msg, DialogInterface.OnClickListener okListener) {
        // android.R.string.ok gives the platform's localised OK label.
        alert(title, msg, getStringByResID(android.R.string.ok), okListener);
    }

    public static void alert(String title, String msg, String okText, DialogInterface.OnClickListener okListener) {
        alert(title, msg, okText, okListener, true);
    }

    /**
     * 单按钮提示框
     *
     * @param cancelable 能否用返回键关闭
     */
    public static void alert(String title, String msg, String okText, DialogInterface.OnClickListener okListener, boolean cancelable) {
        // The argument order changes here: in the full overload the listener comes before the
        // button text.
        alert(title, msg, okListener, okText, null, null, cancelable);
    }

    /**
     * 在当前 activity 上显示模态提示框；cancelText 为 null 时没有取消按钮
     *
     * @param cancelable 能否用返回键关闭
     */
    public static void alert(String title, String msg, DialogInterface.OnClickListener okListener, String okText,
                             DialogInterface.OnClickListener cancelListener, String cancelText, boolean cancelable) {
        // The dialog is built on BaseActivity.currentActivity, not on the application context,
        // because a dialog needs an activity window.
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.currentActivity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okText, okListener)
                .setCancelable(cancelable);
        // A null cancelText leaves only the positive button, and any cancelListener is then
        // ignored.
        if (cancelText != null) builder.setNegativeButton(cancelText, cancelListener);
        builder.show();
    }

    /**
     * 创建并显示进度提示框
     */
    public static ProgressDialog showProdgressDialog(Context context, int msgResId) {
        // The caller owns the returned dialog and must dismiss it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(msgResId));
        dialog.show();
        return dialog;
    }

    /**
     * 短时间 toast，可在任意线程调用
     */
    public static void showToast(final String msg) {
        // On the main thread the toast is shown directly with the application context.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(QnApplication.appContext, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // Lazy creation is locked so that two background threads cannot each create a Handler.
        synchronized (ViewUtils.class) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        // The posted runnable calls showToast again. It then runs on the main thread and takes the
        // direct branch, so a toast is reposted at most once.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    public static void showToast(int resId) {
        showToast(getStringByResID(resId));
    }

    //----------------------------------------资源-----------------------------------------------------

    public static String getStringByResID(int resId, Object... formatArgs) {
        // With no format arguments the plain getString is used, so a string containing a literal %
        // is not run through the formatter.
        if (formatArgs.length == 0) return QnApplication.appContext.getString(resId);
        return QnApplication.appContext.getString(resId, formatArgs);
    }

    /**
     * @return drawable 资源 id，找不到时为 0
     */
    public static int getResIdByName(Context context, String name, String packageName) {
        // The search covers only the drawable type. packageName selects whose resources are
        // searched.
        return context.getResources().getIdentifier(name, "drawable", packageName);
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5
        // gives 5.0 and so 5, where plain truncation would give 4.
        return (int) (dp * QnApplication.appContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    //----------------------------------------布局-----------------------------------------------------

    public static View buildView(int layoutResId) {
        // Inflating with the application context means an activity theme is not applied.
        return buildView(layoutResId, QnApplication.appContext, null);
    }

    public static View buildView(int layoutResId, Context context) {
        return buildView(layoutResId, context, null);
    }

    /**
     * 按 parent 的布局参数生成，但不加入 parent
     */
    public static View buildView(int layoutResId, ViewGroup parent) {
        return buildView(layoutResId, parent, false);
    }

    public static View buildView(int layoutResId, Context context, ViewGroup parent) {
        // attachToRoot is always false here, so a non-null parent only supplies layout params.
        return LayoutInflater.from(context).inflate(layoutResId, parent, false);
    }

    public static View buildView(int layoutResId, ViewGroup parent, boolean attachToParent) {
        // With a null parent the application context inflates and nothing is attached; otherwise
        // the parent's context is used. When attachToParent is true, inflate returns the parent
        // rather than the new view.
        return LayoutInflater.from(parent == null ? QnApplication.appContext : parent.getContext()).inflate(layoutResId, parent, attachToParent);
    }
}
