/*
 * Shows a non-cancelable loading dialog inflated from dialog_loading in two ways. An instance
 * keeps its own dialog: the first showMessage inflates and shows it, and later calls only update
 * the text and show it again. The static pair shares one dialog for the whole app: showShared
 * dismisses any previous shared dialog, then builds a new one with fixed text, and dismissShared
 * hides it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eltenex.bubbleforfun.R;

/**
 * 加载对话框工具类
 * 功能：简化加载提示对话框的显示和隐藏操作
 */
public class LoadingDialog {

    public static View sharedView;
    public static AlertDialog sharedDialog;

    public AlertDialog.Builder builder;
    public AlertDialog dialog;
    public View view;
    public Context context;

    public LoadingDialog(Context ctx) {
        this.context = ctx;
        this.builder = new AlertDialog.Builder(ctx, R.style.AppTheme_Dialog);
    }

    /**
     * 关闭共享的加载对话框
     */
    public static void dismissShared() {
        if (sharedDialog != null && sharedDialog.isShowing()) {
            sharedDialog.dismiss();
        }
    }

    /**
     * 显示加载消息
     * @param msg 提示文案，为空时使用默认文案
     */
    public void showMessage(String msg) {
        // A null or empty message falls back to the default text.
        if (TextUtils.isEmpty(msg)) {
            msg = "加载中...";
        }

        // Reuses the existing dialog and view rather than inflating a new one.
        if (dialog != null) {
            if (view != null) {
                TextView message = view.findViewById(R.id.dialog_msg);
                message.setText(msg);
            }

            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else if (builder != null) {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            builder.setView(view);
            // The user cannot close the dialog with back or an outside tap, so code must call
            // dismiss.
            builder.setCancelable(false);

            TextView message = view.findViewById(R.id.dialog_msg);
            message.setText(msg);

            dialog = builder.show();
        }
    }

    /**
     * 关闭当前加载对话框
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 显示共享的加载对话框
     * @param ctx 上下文
     */
    public static void showShared(Context ctx) {
        // Dismisses the old shared dialog before its reference is overwritten, so it is not left
        // on screen.
        dismissShared();
        AlertDialog.Builder sharedBuilder = new AlertDialog.Builder(ctx, R.style.AppTheme_Dialog);

        sharedView = LayoutInflater.from(ctx).inflate(R.layout.dialog_loading, null);
        sharedBuilder.setView(sharedView);
        sharedBuilder.setCancelable(false);

        TextView message = sharedView.findViewById(R.id.dialog_msg);
        message.setText("加载中...");

        sharedDialog = sharedBuilder.show();
    }
}
