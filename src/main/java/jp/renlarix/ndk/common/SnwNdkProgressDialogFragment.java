/*
 * Shows a non-cancelable progress dialog as a DialogFragment, either a spinner (CIRCLE) or a bar
 * (BAR) with numeric current and max values. The fragment's arguments Bundle is the single store
 * of state: newInstance fills it with defaults, and the setters overwrite entries and, when a
 * dialog already exists, also update its views. onCreateDialog rebuilds the whole view from the
 * Bundle, so values survive recreation. newInstance must be used to create the fragment, because
 * every setter calls getArguments(). A cancel press reaches the host only if the host context
 * implements the nested OnClickListener.
 */
package jp.renlarix.ndk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import jp.renlarix.snwndk.R;

public class SnwNdkProgressDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Marker for an unset title or message: onCreateDialog skips any string equal to it.
     */
    public static final String DEFAULT_STRING = "";
    /**
     * 表示スタイル
     */
    public enum STYLE {
        CIRCLE,
        BAR
    }

    /**
     * Bundle keys; STYLE is stored as its ordinal, so reordering the enum changes how saved values
     * decode.
     */
    private static final String KEY_STYLE = "SNWNDK_PROGRESS_DIALOG_STYLE";
    private static final String KEY_TITLE = "SNWNDK_PROGRESS_DIALOG_TITLE";
    private static final String KEY_MESSAGE = "SNWNDK_PROGRESS_DIALOG_MESSAGE";
    private static final String KEY_CANCEL_BUTTON = "SNWNDK_PROGRESS_DIALOG_CANCEL_BUTTON";
    private static final String KEY_MAX_PROGRESS = "SNWNDK_PROGRESS_DIALOG_MAX";
    private static final String KEY_CURRENT_PROGRESS = "SNWNDK_PROGRESS_DIALOG_CURRENT";

    /**
     * リスナー
     */
    public interface OnClickListener {
        /**
         * キャンセルボタンが押下(キャンセルボタンが表示されていない場合は呼び出されない)
         * @param tag プログレス表示時のタグ文字列（設定されていない場合は空文字列が設定される）
         */
        void onProgressDialogCancel(String tag);
    }
    /**
     * Set in onAttach only when the host implements OnClickListener; it stays null otherwise,
     * making the cancel button a no-op.
     */
    private OnClickListener mListener = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View progressView = null;
        // Ordinal back to enum: 0 gives CIRCLE, 1 gives BAR.
        int styleInt = getArguments().getInt(KEY_STYLE);
        STYLE style = STYLE.values()[styleInt];
        if (style == STYLE.CIRCLE) {
            progressView = View.inflate(getActivity(), R.layout.progress_circle_dialog, null);
        } else {
            progressView = View.inflate(getActivity(), R.layout.progress_bar_dialog, null);
            View barProgressView = progressView.findViewById(R.id.progress_bar);

            ViewGroup.LayoutParams params = barProgressView.getLayoutParams();
            // Bar width is 80 percent of the screen width, truncated: on a 1080-pixel-wide display
            // it becomes 864 pixels.
            params.width = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.8f);
            barProgressView.setLayoutParams(params);

            int max = getArguments().getInt(KEY_MAX_PROGRESS);
            ((ProgressBar)barProgressView).setMax(max);
            // Max and current are printed with Locale.US so the digits stay ASCII whatever the
            // device locale; the defaults show 100 and 0.
            View textViewMax = progressView.findViewById(R.id.text_view_max_progress);
            if (textViewMax instanceof TextView) {
                ((TextView)textViewMax).setText(String.format(Locale.US, "%d", max));
            }
            int current = getArguments().getInt(KEY_CURRENT_PROGRESS);
            ((ProgressBar)barProgressView).setProgress(current);
            View textViewProgress = progressView.findViewById(R.id.text_view_cur_progress);
            if (textViewProgress instanceof TextView) {
                ((TextView)textViewProgress).setText(String.format(Locale.US, "%d", current));
            }
        }
        builder.setView(progressView);

        String title = getArguments().getString(KEY_TITLE);
        // A null title is not equal to DEFAULT_STRING and is therefore passed to setTitle.
        if (!DEFAULT_STRING.equals(title)) {
            builder.setTitle(title);
        }

        String msg = getArguments().getString(KEY_MESSAGE);
        if (!DEFAULT_STRING.equals(msg)) {
            // The message view id depends on style because each layout has its own text view.
            View textView = progressView.findViewById(style == STYLE.CIRCLE ? R.id.text_view_circle : R.id.text_view_bar);
            if (textView instanceof TextView) {
                ((TextView) textView).setText(msg);
            }
        }
        boolean isCancelButton = getArguments().getBoolean(KEY_CANCEL_BUTTON);
        if (isCancelButton) {
            // The cancel action is wired as the positive button. onClick recognises it by which ==
            // BUTTON_POSITIVE.
            builder.setPositiveButton("キャンセル", this);
        }

        // Fragment-level setCancelable(false) blocks back-press dismissal; together with
        // setCanceledOnTouchOutside(false) below, the dialog closes only through code or the
        // cancel button.
        this.setCancelable(false);


        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        //Custom Background Border
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0x00, 0x00, 0x00, 0x00)));
        return dialog;
    }

    /**
     * プログレス表示インスタンス生成
     * @param style        スタイル
     * @return             インスタンス
     */
    public static SnwNdkProgressDialogFragment newInstance(STYLE style){
        // Every key gets a value here, so onCreateDialog never reads a missing entry; the defaults
        // are no title, no message, no cancel button, max 100 and current 0.
        SnwNdkProgressDialogFragment fragment = new SnwNdkProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STYLE, style.ordinal());
        bundle.putString(KEY_TITLE, DEFAULT_STRING);
        bundle.putString(KEY_MESSAGE, DEFAULT_STRING);
        bundle.putBoolean(KEY_CANCEL_BUTTON, false);
        bundle.putInt(KEY_MAX_PROGRESS, 100);
        bundle.putInt(KEY_CURRENT_PROGRESS, 0);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * キャンセルボタン表示設定
     * @param enable true：表示、false：非表示（初期値）
     */
    public void setCancelButtonEnable(boolean enable) {
        // Only read in onCreateDialog, so this must be called before the dialog is shown to take
        // effect.
        getArguments().putBoolean(KEY_CANCEL_BUTTON, enable);
    }

    /**
     * 最大値設定（表示モードがBARの場合に有効）
     * @param max 最大値
     */
    public void setMaxProgress(int max) {
        int styleInt = getArguments().getInt(KEY_STYLE);
        STYLE style = STYLE.values()[styleInt];
        // For CIRCLE the call is ignored and nothing is stored.
        if (style == STYLE.BAR) {
            getArguments().putInt(KEY_MAX_PROGRESS, max);

            // getDialog() is null before onCreateDialog has run; the Bundle value is then applied
            // when the dialog is built.
            Dialog dialog = getDialog();
            if (dialog != null) {
                View barProgressView = dialog.findViewById(R.id.progress_bar);
                if (barProgressView instanceof ProgressBar) {
                    ((ProgressBar)barProgressView).setMax(max);
                }
                View text = dialog.findViewById(R.id.text_view_max_progress);
                if (text instanceof TextView) {
                    ((TextView)text).setText(String.format(Locale.US, "%d", max));
                }
            }
        }
    }

    /**
     * 現在値設定（表示モードがBARの場合に有効）
     * @param progress 現在値
     */
    public void setCurrentProgress(int progress) {
        int styleInt = getArguments().getInt(KEY_STYLE);
        STYLE style = STYLE.values()[styleInt];
        // The value is not clamped to the max here; ProgressBar applies its own range, while the
        // text shows the raw number.
        if (style == STYLE.BAR) {
            getArguments().putInt(KEY_CURRENT_PROGRESS, progress);

            Dialog dialog = getDialog();
            if (dialog != null) {
                View barProgressView = dialog.findViewById(R.id.progress_bar);
                if (barProgressView instanceof ProgressBar) {
                    ((ProgressBar)barProgressView).setProgress(progress);
                }
                View text = dialog.findViewById(R.id.text_view_cur_progress);
                if (text instanceof TextView) {
                    ((TextView)text).setText(String.format(Locale.US, "%d", progress));
                }
            }
        }
    }

    /**
     * メッセージ設定
     * @param message メッセージ文字列
     */
    public void setMessage(String message) {
        // Stored first, then shown live if the dialog exists; a message equal to DEFAULT_STRING
        // still overwrites the live text here, whereas onCreateDialog would skip it.
        getArguments().putString(KEY_MESSAGE, message);
        Dialog dialog = getDialog();
        if (dialog != null) {
            int styleInt = getArguments().getInt(KEY_STYLE);
            STYLE style = STYLE.values()[styleInt];

            View textView = dialog.findViewById(style == STYLE.CIRCLE ? R.id.text_view_circle : R.id.text_view_bar);
            if (textView instanceof TextView) {
                ((TextView) textView).setText(message);
            }
        }
    }

    /**
     * タイトル設定
     * @param title タイトル文字列
     */
    public void setTitle(String title) {
        getArguments().putString(KEY_TITLE, title);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Updates the window title of a live dialog; the Bundle copy is used when the dialog
            // is rebuilt.
            dialog.setTitle(title);
        }
    }

    /**
     * ダイアログタグ取得
     * @return タグ文字列（未設定の場合は空文字列）
     */
    private String getDialogTag() {
        // Falls back to an empty string so the listener never receives null.
        return getTag() == null ? "" : getTag();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // APIバージョンが23以上の場合は後続のonAttachメソッドで行うので実施しない
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return;
        }
        // 親アクティビティがOnClickListenerの場合、設定
        if (activity instanceof OnClickListener) {
            mListener = ((OnClickListener)activity);
        }
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // BUTTON_POSITIVE is the button added as the cancel button.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Without a listener the press only closes the dialog.
            if (null != mListener) {
                mListener.onProgressDialogCancel(getDialogTag());
            }
        }
    }

    /**
     * ダイアログがすでに表示されていた場合にtrueを返却
     * @return true：表示されている、false：表示されていない
     */
    public boolean isShowing() {
        // False both before the dialog is created and after it has been hidden or dismissed.
        Dialog dialog = getDialog();
        if (dialog != null) {
            return dialog.isShowing();
        }

        return false;
    }

    /**
     * Run on marshamallow and up
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 親アクティビティがOnClickListenerの場合、設定
        if (context instanceof OnClickListener) {
            mListener = ((OnClickListener)context);
        }
    }
}
