/*
 * A dialog fragment that keeps its icon, title, message, button labels and cancelable flag in its
 * arguments Bundle. It builds an AlertDialog from them in onCreateDialog and reports button
 * clicks, cancel and dismiss to a DialogListener taken from the host it attaches to. Each report
 * carries the fragment's tag, so one listener can tell several dialogs apart. Create it with
 * newInstance, call the setters before the dialog is built, then show it.
 */
package net.pelvitec.sevenfw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class SnwDialogFragment extends DialogFragment implements DialogInterface.OnClickListener{
    // リスナー
    public interface DialogListener{
        /**
         * Each callback receives the fragment tag, or an empty string when the fragment has none.
         */
        void onNegativeClick(String tag);
        void onPositiveClick(String tag);
        void onDialogCancel(String tag);
        void onDialogDismiss(String tag);
    }

    // 定数（内部のみ）
    private static final String DIALOG_ICON = "SNW_DIALOG_ICON";
    private static final String DIALOG_TITLE = "SNW_DIALOG_TITLE";
    private static final String DIALOG_MESSAGE = "SNW_DIALOG_MESSAGE";
    private static final String DIALOG_POSITIVE_TEXT = "SNW_DIALOG_POSITIVE_TEXT";
    private static final String DIALOG_NEGATIVE_TEXT = "SNW_DIALOG_NEGATIVE_TEXT";
    private static final String DIALOG_CANCELABLE = "SNW_DIALOG_CANCELABLE";

    // リスナー本体
    private DialogListener listener = null;


    // 生成
    public static SnwDialogFragment newInstance(){
        SnwDialogFragment dialogFragment = new SnwDialogFragment();
        // ダイアログの状態をArgumentsに保存
        Bundle arguments = new Bundle();
        // With these defaults, icon 0 and empty strings mean that onCreateDialog leaves those
        // parts out, and the dialog starts cancelable. Keeping the state in the arguments lets it
        // survive fragment recreation.
        arguments.putInt(DIALOG_ICON, 0);
        arguments.putString(DIALOG_TITLE, "");
        arguments.putString(DIALOG_MESSAGE, "");
        arguments.putString(DIALOG_POSITIVE_TEXT, "");
        arguments.putString(DIALOG_NEGATIVE_TEXT, "");
        arguments.putBoolean(DIALOG_CANCELABLE, true);
        dialogFragment.setArguments(arguments);

        return dialogFragment;
    }

    // タグ取得
    private String getDialogTag(){
        if(this.getTag() == null){
            return "";
        }else {
            return this.getTag();
        }
    }

    // セット：タイトル、メッセージ、テキスト
    public void setTitle(String title){
        // The setters write into the arguments, so they only take effect if called before
        // onCreateDialog reads them.
        getArguments().putString(DIALOG_TITLE, title);
    }
    public void setMessage(String message){
        getArguments().putString(DIALOG_MESSAGE, message);
    }
    public void setPositiveText(String positiveText){
        getArguments().putString(DIALOG_POSITIVE_TEXT, positiveText);
    }
    public void setNegativeText(String negativeText){
        getArguments().putString(DIALOG_NEGATIVE_TEXT, negativeText);
    }

    // 旧アタッチ
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // From API level M on, this overload leaves the listener alone; onAttach(Context) below
        // picks it up whenever the host implements DialogListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        } else {
            if (activity instanceof DialogListener) {
                listener = (DialogListener) activity;
            }
        }
    }

    // キャンセル
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // No listener is registered when the host does not implement DialogListener, and events
        // are then dropped.
        if(listener != null){
            listener.onDialogCancel(getDialogTag());
        }
    }

    // クリック
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the two buttons onCreateDialog can add are reported; a button whose label is empty
        // is never added, so it never reaches here.
        switch (which){
            // Any other button is ignored.
            case DialogInterface.BUTTON_POSITIVE: // positive
                if(listener != null){
                    listener.onPositiveClick(getDialogTag());
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE: // negative
                if(listener != null){
                    listener.onNegativeClick(getDialogTag());
                }
                break;
            default:
                break;
        }
    }

    // ダイアログ生成
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Argumentsからパラーメタを取得
        int icon = getArguments().getInt(DIALOG_ICON);
        if(icon != 0){
            builder.setIcon(icon);
        }
        String title = getArguments().getString(DIALOG_TITLE);
        // An empty value skips that part; for example, with only the positive text set, the dialog
        // shows a single button and no title or message.
        if(!"".equals(title)){
            builder.setTitle(title);
        }
        String msg = getArguments().getString(DIALOG_MESSAGE);
        if(!"".equals(msg)) {
            builder.setMessage(msg);
        }
        String positiveText = getArguments().getString(DIALOG_POSITIVE_TEXT);
        if(!"".equals(positiveText)) {
            builder.setPositiveButton(positiveText, this);
        }
        String negativeText = getArguments().getString(DIALOG_NEGATIVE_TEXT);
        if(!"".equals(negativeText)) {
            builder.setNegativeButton(negativeText, this);
        }
        // One flag controls both cancelling with the back key and cancelling on a touch outside.
        setCancelable(getArguments().getBoolean(DIALOG_CANCELABLE));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean(DIALOG_CANCELABLE));
        return dialog;
    }

    // ダイアログ破棄
    @Override
    public void onDismiss(DialogInterface dialog) {
        // A cancel also ends in a dismiss, so a listener may get onDialogCancel and then
        // onDialogDismiss for the same dialog.
        super.onDismiss(dialog);
        if(listener != null){
            listener.onDialogDismiss(getDialogTag());
        }
    }

    // キャンセル可否
    @Override
    public void setCancelable(boolean cancelable) {
        // Stores the flag for onCreateDialog and hands it to the fragment, which applies it to the dialog.
        getArguments().putBoolean(DIALOG_CANCELABLE, cancelable);
        super.setCancelable(cancelable);
    }

    // アタッチ
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DialogListener) {
            listener = (DialogListener) context;
        }
    }
}
