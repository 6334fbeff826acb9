package jp.renlarix.ndk.common;

import android.util.Log;

/**
 * Static logging helpers. Every public method ends in log() with a level picked by the method
 * name; for example, w() passes WARN. The overloads without a tag use TAG.
 */
public class SnwNdkLog {

    /**
     * 開発フラグ
     */
    public static final boolean IS_DEVELOPMENT = false;

    /**
     * ログ出力可能判定用列挙型
     */
    enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    /**
     * ログタグ
     */
    private static String TAG = "snwsdk";

    /**
     * デバッグログ
     * @param tag 任意のタグ（0x00不可）
     * @param msg メッセージ（0x00不可）
     */
    public static void d(String tag, String msg){
        log(LogLevel.DEBUG, tag, msg);
    }

    /**
     * エラーログ
     * @param tag 任意のタグ（0x00不可）
     * @param msg メッセージ（0x00不可）
     */
    public static void e(String tag, String msg){
        log(LogLevel.ERROR, tag, msg);
    }

    /**
     * 情報ログ
     * @param tag 任意のタグ（0x00不可）
     * @param msg メッセージ（0x00不可）
     */
    public static void i(String tag, String msg){
        log(LogLevel.INFO, tag, msg);
    }

    /**
     * 詳細ログ
     * @param tag 任意のタグ（0x00不可）
     * @param msg メッセージ（0x00不可）
     */
    public static void v(String tag, String msg){
        log(LogLevel.VERBOSE, tag, msg);
    }

    /**
     * 警告ログ
     * @param tag 任意のタグ（0x00不可）
     * @param msg メッセージ（0x00不可）
     */
    public static void w(String tag, String msg){
        log(LogLevel.WARN, tag, msg);
    }

    /**
     * デバッグログ
     * @param msg メッセージ（0x00不可）
     */
    public static void d(String msg){
        // Uses the fixed tag "snwsdk". The other one-argument overloads do the same.
        d(TAG, msg);
    }

    /**
     * エラーログ
     * @param msg メッセージ（0x00不可）
     */
    public static void e(String msg){
        e(TAG, msg);
    }

    /**
     * 情報ログ
     * @param msg メッセージ（0x00不可）
     */
    public static void i(String msg){
        i(TAG, msg);
    }

    /**
     * 詳細ログ
     * @param msg メッセージ（0x00不可）
     */
    public static void v(String msg){
        v(TAG, msg);
    }

    /**
     * 警告ログ
     * @param msg メッセージ（0x00不可）
     */
    public static void w(String msg){
        w(TAG, msg);
    }

    /**
     * Single sink for all ten public methods, taking level, tag and message. Outside development
     * only WARN and ERROR are written.
     */
    private static void log(LogLevel level, String tag, String msg) {
        if (!IS_DEVELOPMENT && level.compareTo(LogLevel.WARN) < 0) {
            return;
        }
        switch (level) {
            case VERBOSE: Log.v(tag, msg); break;
            case DEBUG: Log.d(tag, msg); break;
            case INFO: Log.i(tag, msg); break;
            case WARN: Log.w(tag, msg); break;
            default: Log.e(tag, msg); break;
        }
    }
}
