/*
 * Stand-in for the game engine library "SevenPortal" (libSevenPortal.so), which is not part of the project.
 * One JNI function for every native method declared in src/main/java. Each prints its name and its
 * arguments on one line to stdout and returns a plain value: false, 0, or an empty non-null string.
 * closeTransaction never returns 201.
 */
#include <jni.h>
#include <stdio.h>
#include <stdarg.h>
#include <stdlib.h>
#include <pthread.h>

/* Each line goes to stdout and, where SEVENPORTAL_LOG names a file, to the end of that file too.
 * A line is written under one lock, from its first piece to its '\n', so calls made on different
 * threads (the draw thread, the main thread) never mix within a line. */
static pthread_mutex_t line_lock = PTHREAD_MUTEX_INITIALIZER;
static __thread int in_line;

static void out(const char *fmt, ...) {
    static FILE *log; static int opened;
    va_list ap;
    if (!in_line) { pthread_mutex_lock(&line_lock); in_line = 1; }
    if (!opened) { const char *p = getenv("SEVENPORTAL_LOG"); log = p ? fopen(p, "a") : NULL; opened = 1; }
    va_start(ap, fmt); vfprintf(stdout, fmt, ap); va_end(ap);
    if (log) { va_start(ap, fmt); vfprintf(log, fmt, ap); va_end(ap); }
    if (*fmt == '\n') { fflush(stdout); if (log) fflush(log); in_line = 0; pthread_mutex_unlock(&line_lock); }
}

static void arg_str(JNIEnv *env, jstring s) {
    if (!s) { out(" null"); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    out(" \"%s\"", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void arg_bytes(JNIEnv *env, jbyteArray a) {
    if (!a) { out(" null"); return; }
    jsize n = (*env)->GetArrayLength(env, a);
    jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
    out(" bytes[%d]:\"%.*s\"", (int) n, n > 200 ? 200 : (int) n, (const char *) b);
    (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
}

static void arg_obj(JNIEnv *env, jobject o) {
    if (!o) { out(" null"); return; }
    jstring s = (jstring) (*env)->CallObjectMethod(env, o,
        (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Object"), "toString", "()Ljava/lang/String;"));
    arg_str(env, s);
}

static void end(void) { out("\n"); }

JNIEXPORT jstring JNICALL Java_net_pelvitec_sevenfw_CustomRootWebView_nativeModelResTypeParam(JNIEnv *env, jclass clazz) {
    out("CustomRootWebView.nativeModelResTypeParam");
    end();
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_net_pelvitec_sevenfw_CustomRootWebView_nativeSnwSdkVersion(JNIEnv *env, jclass clazz) {
    out("CustomRootWebView.nativeSnwSdkVersion");
    end();
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_net_pelvitec_sevenfw_HttpConnection_getBasicID(JNIEnv *env, jclass clazz) {
    out("HttpConnection.getBasicID");
    end();
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_net_pelvitec_sevenfw_HttpConnection_getBasicPass(JNIEnv *env, jclass clazz) {
    out("HttpConnection.getBasicPass");
    end();
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL Java_net_pelvitec_sevenfw_SevenApplication_nativeIsPortal(JNIEnv *env, jclass clazz) {
    out("SevenApplication.nativeIsPortal");
    end();
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeShowingEndDialog(JNIEnv *env, jclass clazz, jboolean a0) {
    out("sevenActivity.nativeShowingEndDialog");
    out(" %s", a0 ? "true" : "false");
    end();
}

JNIEXPORT jbyte JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeGetActivityGpuAccelerationFlag(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeGetActivityGpuAccelerationFlag");
    end();
    return 0;
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_connectCallBack(JNIEnv *env, jclass clazz, jstring a0, jstring a1, jbyteArray a2, jlong a3) {
    out("sevenActivity.connectCallBack");
    arg_str(env, a0);
    arg_str(env, a1);
    arg_bytes(env, a2);
    out(" %lld", (long long) a3);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_JNIonCreate(JNIEnv *env, jclass clazz, jstring a0, jobject a1, jobject a2, jobject a3) {
    out("sevenActivity.JNIonCreate");
    arg_str(env, a0);
    arg_obj(env, a1);
    arg_obj(env, a2);
    arg_obj(env, a3);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeLoadError(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeLoadError");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeLoadWithError(JNIEnv *env, jclass clazz, jint a0) {
    out("sevenActivity.nativeLoadWithError");
    out(" %d", (int) a0);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeDebugNoPFLoginFlag(JNIEnv *env, jclass clazz, jboolean a0) {
    out("sevenActivity.nativeDebugNoPFLoginFlag");
    out(" %s", a0 ? "true" : "false");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeSetScreenCoverFlag(JNIEnv *env, jclass clazz, jboolean a0) {
    out("sevenActivity.nativeSetScreenCoverFlag");
    out(" %s", a0 ? "true" : "false");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeSetNowUrl(JNIEnv *env, jclass clazz, jstring a0) {
    out("sevenActivity.nativeSetNowUrl");
    arg_str(env, a0);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeEventCustomScheme(JNIEnv *env, jclass clazz, jstring a0) {
    out("sevenActivity.nativeEventCustomScheme");
    arg_str(env, a0);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeInitMyPlayData(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeInitMyPlayData");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_setJNI(JNIEnv *env, jclass clazz) {
    out("sevenActivity.setJNI");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeCancelAutoPlay(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeCancelAutoPlay");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeClearDialogStack(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeClearDialogStack");
    end();
}

JNIEXPORT jboolean JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeisSimulationMode(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeisSimulationMode");
    end();
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeisTutorialMode(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeisTutorialMode");
    end();
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeWebViewDidFinishLoad(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeWebViewDidFinishLoad");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeShouldStartLoadWithRequest(JNIEnv *env, jclass clazz, jstring a0) {
    out("sevenActivity.nativeShouldStartLoadWithRequest");
    arg_str(env, a0);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeClearScene(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeClearScene");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeClearWebView(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeClearWebView");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeCallMovePortalScene(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeCallMovePortalScene");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeCallMoveTitleScene(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeCallMoveTitleScene");
    end();
}

JNIEXPORT jboolean JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeGetSimulatorSceneSevenActivity(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeGetSimulatorSceneSevenActivity");
    end();
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeIsIgnoreTouchArea(JNIEnv *env, jclass clazz, jint a0, jint a1) {
    out("sevenActivity.nativeIsIgnoreTouchArea");
    out(" %d", (int) a0);
    out(" %d", (int) a1);
    end();
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeSnwSdkInit(JNIEnv *env, jclass clazz, jobject a0) {
    out("sevenActivity.nativeSnwSdkInit");
    arg_obj(env, a0);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeSetActivity(JNIEnv *env, jclass clazz, jobject a0, jobject a1) {
    out("sevenActivity.nativeSetActivity");
    arg_obj(env, a0);
    arg_obj(env, a1);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeOnStart(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeOnStart");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeOnResume(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeOnResume");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeOnPause(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeOnPause");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeSceneOnResume(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeSceneOnResume");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeSceneOnPause(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeSceneOnPause");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeOnStop(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeOnStop");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeOnDestroy(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeOnDestroy");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeOnSurfaceCreated(JNIEnv *env, jclass clazz, jobject a0) {
    out("sevenActivity.nativeOnSurfaceCreated");
    arg_obj(env, a0);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeOnSurfaceDestroyed(JNIEnv *env, jclass clazz, jobject a0) {
    out("sevenActivity.nativeOnSurfaceDestroyed");
    arg_obj(env, a0);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeOnSurfaceChanged(JNIEnv *env, jclass clazz, jint a0, jint a1, jobject a2) {
    out("sevenActivity.nativeOnSurfaceChanged");
    out(" %d", (int) a0);
    out(" %d", (int) a1);
    arg_obj(env, a2);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeSceneNotifySurfaceChanged(JNIEnv *env, jclass clazz, jint a0, jint a1, jobject a2) {
    out("sevenActivity.nativeSceneNotifySurfaceChanged");
    out(" %d", (int) a0);
    out(" %d", (int) a1);
    arg_obj(env, a2);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeOnDrawFrame(JNIEnv *env, jclass clazz, jobject a0) {
    out("sevenActivity.nativeOnDrawFrame");
    arg_obj(env, a0);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeOnTouchEvent(JNIEnv *env, jclass clazz, jint a0, jint a1, jint a2) {
    out("sevenActivity.nativeOnTouchEvent");
    out(" %d", (int) a0);
    out(" %d", (int) a1);
    out(" %d", (int) a2);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeFinish(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeFinish");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeReleaseEglCurrentContext(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeReleaseEglCurrentContext");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeSetUrlScheme(JNIEnv *env, jclass clazz, jobject a0, jstring a1) {
    out("sevenActivity.nativeSetUrlScheme");
    arg_obj(env, a0);
    arg_str(env, a1);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeSetDebugLoginId(JNIEnv *env, jclass clazz, jstring a0) {
    out("sevenActivity.nativeSetDebugLoginId");
    arg_str(env, a0);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeOnWindowFocusActive(JNIEnv *env, jclass clazz, jint a0, jint a1) {
    out("sevenActivity.nativeOnWindowFocusActive");
    out(" %d", (int) a0);
    out(" %d", (int) a1);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeConnectGabu(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeConnectGabu");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeConnectedInWebView(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeConnectedInWebView");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeLoadDebugFlag(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeLoadDebugFlag");
    end();
}

JNIEXPORT jboolean JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeIsSlot(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeIsSlot");
    end();
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeIsWaitSlot(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeIsWaitSlot");
    end();
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeIsShowingPlatformWebView(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeIsShowingPlatformWebView");
    end();
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_textFieldCallback(JNIEnv *env, jclass clazz, jstring a0) {
    out("sevenActivity.textFieldCallback");
    arg_str(env, a0);
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeStartAnimation(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeStartAnimation");
    end();
}

JNIEXPORT void JNICALL Java_net_pelvitec_sevenfw_sevenActivity_nativeStopAnimation(JNIEnv *env, jclass clazz) {
    out("sevenActivity.nativeStopAnimation");
    end();
}

JNIEXPORT jstring JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_getApplicationId(JNIEnv *env, jobject self) {
    out("SnwNdkNativeConnector.getApplicationId");
    end();
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_getAccessToken(JNIEnv *env, jobject self, jobject a0, jboolean a1) {
    out("SnwNdkNativeConnector.getAccessToken");
    arg_obj(env, a0);
    out(" %s", a1 ? "true" : "false");
    end();
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_getDeviceIdentifier(JNIEnv *env, jobject self, jobject a0, jboolean a1) {
    out("SnwNdkNativeConnector.getDeviceIdentifier");
    arg_obj(env, a0);
    out(" %s", a1 ? "true" : "false");
    end();
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_getDeviceInformation(JNIEnv *env, jobject self) {
    out("SnwNdkNativeConnector.getDeviceInformation");
    end();
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_setAuthCode(JNIEnv *env, jobject self, jobject a0, jstring a1, jboolean a2) {
    out("SnwNdkNativeConnector.setAuthCode");
    arg_obj(env, a0);
    arg_str(env, a1);
    out(" %s", a2 ? "true" : "false");
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_cancelAuthCode(JNIEnv *env, jobject self) {
    out("SnwNdkNativeConnector.cancelAuthCode");
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_continueRegisterSequence(JNIEnv *env, jobject self, jobject a0) {
    out("SnwNdkNativeConnector.continueRegisterSequence");
    arg_obj(env, a0);
    end();
}

JNIEXPORT jboolean JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_isTrustedDomain(JNIEnv *env, jobject self, jstring a0) {
    out("SnwNdkNativeConnector.isTrustedDomain");
    arg_str(env, a0);
    end();
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_getFirstCommonSetting(JNIEnv *env, jobject self, jstring a0) {
    out("SnwNdkNativeConnector.getFirstCommonSetting");
    arg_str(env, a0);
    end();
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_callEnablePushNotification(JNIEnv *env, jobject self, jobject a0, jstring a1) {
    out("SnwNdkNativeConnector.callEnablePushNotification");
    arg_obj(env, a0);
    arg_str(env, a1);
    end();
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_callPushNotificationCallback(JNIEnv *env, jobject self, jobject a0) {
    out("SnwNdkNativeConnector.callPushNotificationCallback");
    arg_obj(env, a0);
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_callRemoveAuthInfo(JNIEnv *env, jobject self) {
    out("SnwNdkNativeConnector.callRemoveAuthInfo");
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_callLogoutCallback(JNIEnv *env, jobject self, jobject a0, jboolean a1) {
    out("SnwNdkNativeConnector.callLogoutCallback");
    arg_obj(env, a0);
    out(" %s", a1 ? "true" : "false");
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_callResignCallback(JNIEnv *env, jobject self) {
    out("SnwNdkNativeConnector.callResignCallback");
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_callLoginCallback(JNIEnv *env, jobject self, jobject a0, jboolean a1) {
    out("SnwNdkNativeConnector.callLoginCallback");
    arg_obj(env, a0);
    out(" %s", a1 ? "true" : "false");
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_callAuthlinkCallback(JNIEnv *env, jobject self, jobject a0, jboolean a1, jstring a2, jint a3) {
    out("SnwNdkNativeConnector.callAuthlinkCallback");
    arg_obj(env, a0);
    out(" %s", a1 ? "true" : "false");
    arg_str(env, a2);
    out(" %d", (int) a3);
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_callStoreInviteCode(JNIEnv *env, jobject self) {
    out("SnwNdkNativeConnector.callStoreInviteCode");
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_callInviteCallback(JNIEnv *env, jobject self, jobject a0, jboolean a1, jstring a2, jstring a3, jstring a4) {
    out("SnwNdkNativeConnector.callInviteCallback");
    arg_obj(env, a0);
    out(" %s", a1 ? "true" : "false");
    arg_str(env, a2);
    arg_str(env, a3);
    arg_str(env, a4);
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_callBackupCallback(JNIEnv *env, jobject self, jobject a0, jboolean a1) {
    out("SnwNdkNativeConnector.callBackupCallback");
    arg_obj(env, a0);
    out(" %s", a1 ? "true" : "false");
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_callWebViewCloseCallback(JNIEnv *env, jobject self) {
    out("SnwNdkNativeConnector.callWebViewCloseCallback");
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_callWebViewErrorCallback(JNIEnv *env, jobject self, jint a0, jstring a1) {
    out("SnwNdkNativeConnector.callWebViewErrorCallback");
    out(" %d", (int) a0);
    arg_str(env, a1);
    end();
}

JNIEXPORT jstring JNICALL Java_jp_renlarix_ndk_SnwNdkNativeConnector_callGetAppEnvironment(JNIEnv *env, jobject self) {
    out("SnwNdkNativeConnector.callGetAppEnvironment");
    end();
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_payment_SnwNdkPayment_checkReceiptForRestore(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jstring a3) {
    out("SnwNdkPayment.checkReceiptForRestore");
    arg_str(env, a0);
    arg_str(env, a1);
    arg_str(env, a2);
    arg_str(env, a3);
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_payment_SnwNdkPayment_afterRestoreProcess(JNIEnv *env, jobject self) {
    out("SnwNdkPayment.afterRestoreProcess");
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_payment_SnwNdkPaymentActivity_onSuccessPayment(JNIEnv *env, jobject self) {
    out("SnwNdkPaymentActivity.onSuccessPayment");
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_payment_SnwNdkPaymentActivity_onFailurePayment(JNIEnv *env, jobject self, jint a0, jstring a1) {
    out("SnwNdkPaymentActivity.onFailurePayment");
    out(" %d", (int) a0);
    arg_str(env, a1);
    end();
}

JNIEXPORT jint JNICALL Java_jp_renlarix_ndk_payment_SnwNdkPaymentActivity_closeTransaction(JNIEnv *env, jobject self, jstring a0) {
    out("SnwNdkPaymentActivity.closeTransaction");
    arg_str(env, a0);
    end();
    return 0;
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_payment_SnwNdkPaymentActivity_checkReceipt(JNIEnv *env, jobject self, jobject a0, jstring a1, jstring a2, jstring a3, jstring a4) {
    out("SnwNdkPaymentActivity.checkReceipt");
    arg_obj(env, a0);
    arg_str(env, a1);
    arg_str(env, a2);
    arg_str(env, a3);
    arg_str(env, a4);
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_payment_SnwNdkPaymentActivity_checkReceiptForRestore(JNIEnv *env, jobject self, jobject a0, jstring a1, jstring a2, jstring a3, jstring a4) {
    out("SnwNdkPaymentActivity.checkReceiptForRestore");
    arg_obj(env, a0);
    arg_str(env, a1);
    arg_str(env, a2);
    arg_str(env, a3);
    arg_str(env, a4);
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_payment_SnwNdkPaymentNoWebViewActivity_checkReceipt(JNIEnv *env, jobject self, jobject a0, jstring a1, jstring a2, jstring a3, jstring a4) {
    out("SnwNdkPaymentNoWebViewActivity.checkReceipt");
    arg_obj(env, a0);
    arg_str(env, a1);
    arg_str(env, a2);
    arg_str(env, a3);
    arg_str(env, a4);
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_payment_SnwNdkPaymentNoWebViewActivity_checkReceiptForRestore(JNIEnv *env, jobject self, jobject a0, jstring a1, jstring a2, jstring a3, jstring a4) {
    out("SnwNdkPaymentNoWebViewActivity.checkReceiptForRestore");
    arg_obj(env, a0);
    arg_str(env, a1);
    arg_str(env, a2);
    arg_str(env, a3);
    arg_str(env, a4);
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_payment_SnwNdkPaymentNoWebViewActivity_onFailurePayment(JNIEnv *env, jobject self, jint a0, jstring a1) {
    out("SnwNdkPaymentNoWebViewActivity.onFailurePayment");
    out(" %d", (int) a0);
    arg_str(env, a1);
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_payment_SnwNdkPaymentNoWebViewActivity_onSuccessPayment(JNIEnv *env, jobject self) {
    out("SnwNdkPaymentNoWebViewActivity.onSuccessPayment");
    end();
}

JNIEXPORT jint JNICALL Java_jp_renlarix_ndk_payment_SnwNdkPaymentNoWebViewActivity_closeTransaction(JNIEnv *env, jobject self, jstring a0) {
    out("SnwNdkPaymentNoWebViewActivity.closeTransaction");
    arg_str(env, a0);
    end();
    return 0;
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_asynctask_SnwNdkAsyncByteArrayTask_callback(JNIEnv *env, jobject self, jint a0, jbyteArray a1, jint a2, jstring a3, jstring a4) {
    out("SnwNdkAsyncByteArrayTask.callback");
    out(" %d", (int) a0);
    arg_bytes(env, a1);
    out(" %d", (int) a2);
    arg_str(env, a3);
    arg_str(env, a4);
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_asynctask_SnwNdkAsyncPaymentConfirmTask_callback(JNIEnv *env, jobject self, jobject a0, jint a1, jstring a2, jint a3, jstring a4, jboolean a5) {
    out("SnwNdkAsyncPaymentConfirmTask.callback");
    arg_obj(env, a0);
    out(" %d", (int) a1);
    arg_str(env, a2);
    out(" %d", (int) a3);
    arg_str(env, a4);
    out(" %s", a5 ? "true" : "false");
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_asynctask_SnwNdkAsyncPaymentTask_callback(JNIEnv *env, jobject self, jobject a0, jint a1, jstring a2, jint a3, jstring a4, jboolean a5) {
    out("SnwNdkAsyncPaymentTask.callback");
    arg_obj(env, a0);
    out(" %d", (int) a1);
    arg_str(env, a2);
    out(" %d", (int) a3);
    arg_str(env, a4);
    out(" %s", a5 ? "true" : "false");
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_asynctask_SnwNdkAsyncReceiptTask_callback(JNIEnv *env, jobject self, jobject a0, jint a1, jstring a2, jstring a3) {
    out("SnwNdkAsyncReceiptTask.callback");
    arg_obj(env, a0);
    out(" %d", (int) a1);
    arg_str(env, a2);
    arg_str(env, a3);
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_asynctask_SnwNdkAsyncTask_callback(JNIEnv *env, jobject self, jint a0, jstring a1, jstring a2, jstring a3) {
    out("SnwNdkAsyncTask.callback");
    out(" %d", (int) a0);
    arg_str(env, a1);
    arg_str(env, a2);
    arg_str(env, a3);
    end();
}

JNIEXPORT void JNICALL Java_jp_renlarix_ndk_asynctask_SnwNdkAuthenticateTask_authenticate(JNIEnv *env, jobject self, jobject a0, jstring a1, jstring a2) {
    out("SnwNdkAuthenticateTask.authenticate");
    arg_obj(env, a0);
    arg_str(env, a1);
    arg_str(env, a2);
    end();
}

JNIEXPORT jint JNICALL Java_jp_renlarix_ndk_asynctask_SnwNdkAvatarTask_task(JNIEnv *env, jobject self, jobject a0, jstring a1, jstring a2, jstring a3) {
    out("SnwNdkAvatarTask.task");
    arg_obj(env, a0);
    arg_str(env, a1);
    arg_str(env, a2);
    arg_str(env, a3);
    end();
    return 0;
}

JNIEXPORT jint JNICALL Java_jp_renlarix_ndk_asynctask_SnwNdkGetFriendsTask_task(JNIEnv *env, jobject self, jobject a0, jstring a1, jstring a2, jstring a3, jstring a4, jstring a5, jstring a6, jstring a7, jint a8, jint a9) {
    out("SnwNdkGetFriendsTask.task");
    arg_obj(env, a0);
    arg_str(env, a1);
    arg_str(env, a2);
    arg_str(env, a3);
    arg_str(env, a4);
    arg_str(env, a5);
    arg_str(env, a6);
    arg_str(env, a7);
    out(" %d", (int) a8);
    out(" %d", (int) a9);
    end();
    return 0;
}

JNIEXPORT jint JNICALL Java_jp_renlarix_ndk_asynctask_SnwNdkListTask_task(JNIEnv *env, jobject self, jobject a0, jstring a1, jint a2, jint a3) {
    out("SnwNdkListTask.task");
    arg_obj(env, a0);
    arg_str(env, a1);
    out(" %d", (int) a2);
    out(" %d", (int) a3);
    end();
    return 0;
}

JNIEXPORT jint JNICALL Java_jp_renlarix_ndk_asynctask_SnwNdkStringIntTask_task(JNIEnv *env, jobject self, jobject a0, jstring a1, jint a2) {
    out("SnwNdkStringIntTask.task");
    arg_obj(env, a0);
    arg_str(env, a1);
    out(" %d", (int) a2);
    end();
    return 0;
}

JNIEXPORT jint JNICALL Java_jp_renlarix_ndk_asynctask_SnwNdkStringStringTask_task(JNIEnv *env, jobject self, jobject a0, jstring a1, jstring a2) {
    out("SnwNdkStringStringTask.task");
    arg_obj(env, a0);
    arg_str(env, a1);
    arg_str(env, a2);
    end();
    return 0;
}

JNIEXPORT jint JNICALL Java_jp_renlarix_ndk_asynctask_SnwNdkStringTask_task(JNIEnv *env, jobject self, jobject a0, jstring a1) {
    out("SnwNdkStringTask.task");
    arg_obj(env, a0);
    arg_str(env, a1);
    end();
    return 0;
}

JNIEXPORT jint JNICALL Java_jp_renlarix_ndk_asynctask_SnwNdkVoidTask_task(JNIEnv *env, jobject self, jobject a0) {
    out("SnwNdkVoidTask.task");
    arg_obj(env, a0);
    end();
    return 0;
}
