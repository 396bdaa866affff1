/*
 * Stand-in for the plug-in's native runtime (the glasses renderer and device host that Unity's
 * native plug-in loads). It is not that runtime: it implements every `native` method of the Java
 * side, reports each call as one line on Java's System.out - the method's name and its arguments,
 * numbers as numbers, byte arrays as their length and hex bytes, objects by class name - and
 * returns a plain value.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define LINE_MAX_CHARS 4096

static int conn_id_counter = 0;

static void append(char *line, size_t *len, const char *fmt, ...) {
  if (*len >= LINE_MAX_CHARS) {
    return;
  }
  va_list args;
  va_start(args, fmt);
  int n = vsnprintf(line + *len, LINE_MAX_CHARS - *len, fmt, args);
  va_end(args);
  if (n > 0) {
    *len += (size_t) n;
  }
}

/*
 * Prints "name(arg, ...)" on System.out. Each letter of types takes one argument:
 * j a jlong, i a jint, f a jfloat, b a jbyteArray, o any other object.
 */
static void report(JNIEnv *env, const char *name, const char *types, ...) {
  char line[LINE_MAX_CHARS];
  size_t len = 0;
  va_list args;
  va_start(args, types);
  append(line, &len, "%s(", name);
  for (const char *t = types; *t; t++) {
    if (t != types) {
      append(line, &len, ", ");
    }
    if (*t == 'j') {
      append(line, &len, "%lld", (long long) va_arg(args, jlong));
    } else if (*t == 'i') {
      append(line, &len, "%d", (int) va_arg(args, jint));
    } else if (*t == 'f') {
      append(line, &len, "%g", va_arg(args, double));
    } else {
      jobject object = va_arg(args, jobject);
      if (object == NULL) {
        append(line, &len, "null");
      } else if (*t == 'b') {
        jsize size = (*env)->GetArrayLength(env, object);
        jbyte *bytes = (*env)->GetByteArrayElements(env, object, NULL);
        append(line, &len, "[%d] ", (int) size);
        for (jsize k = 0; k < size; k++) {
          append(line, &len, "%02x", (unsigned char) bytes[k]);
        }
        (*env)->ReleaseByteArrayElements(env, object, bytes, JNI_ABORT);
      } else {
        jclass classClass = (*env)->FindClass(env, "java/lang/Class");
        jmethodID getName = (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;");
        jstring className = (*env)->CallObjectMethod(env, (*env)->GetObjectClass(env, object), getName);
        const char *chars = (*env)->GetStringUTFChars(env, className, NULL);
        append(line, &len, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, className, chars);
      }
    }
  }
  va_end(args);
  append(line, &len, ")");

  jclass system = (*env)->FindClass(env, "java/lang/System");
  jobject out = (*env)->GetStaticObjectField(env, system,
      (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
  jmethodID println = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/io/PrintStream"),
      "println", "(Ljava/lang/String;)V");
  (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static jlong utils_handle(JNIEnv *env, jclass utils) {
  return (*env)->GetStaticLongField(env, utils,
      (*env)->GetStaticFieldID(env, utils, "mNativeHandle", "J"));
}

/* ai.nreal.controller.Utils: packets arrive with Utils.mNativeHandle as their first argument. */

JNIEXPORT void JNICALL Java_ai_nreal_controller_Utils_sendTouchData(JNIEnv *env, jclass utils, jbyteArray data) {
  report(env, "Utils.sendTouchData", "jb", utils_handle(env, utils), data);
}

JNIEXPORT void JNICALL Java_ai_nreal_controller_Utils_send3dfData(JNIEnv *env, jclass utils, jbyteArray data) {
  report(env, "Utils.send3dfData", "jb", utils_handle(env, utils), data);
}

JNIEXPORT void JNICALL Java_ai_nreal_controller_Utils_start3DOF(JNIEnv *env, jclass utils, jint mode) {
  report(env, "Utils.start3DOF", "i", mode);
}

JNIEXPORT void JNICALL Java_ai_nreal_controller_Utils_stop3DOF(JNIEnv *env, jclass utils) {
  report(env, "Utils.stop3DOF", "");
}

JNIEXPORT void JNICALL Java_ai_nreal_controller_Utils_calcIMUWithBias(JNIEnv *env, jclass utils,
    jfloat gx, jfloat gy, jfloat gz, jfloat gbx, jfloat gby, jfloat gbz,
    jfloat ax, jfloat ay, jfloat az, jfloat abx, jfloat aby, jfloat abz,
    jfloat mx, jfloat my, jfloat mz, jfloat mbx, jfloat mby, jfloat mbz, jlong timeStampMs) {
  report(env, "Utils.calcIMUWithBias", "ffffffffffffffffffj", gx, gy, gz, gbx, gby, gbz,
      ax, ay, az, abx, aby, abz, mx, my, mz, mbx, mby, mbz, timeStampMs);
}

JNIEXPORT void JNICALL Java_ai_nreal_controller_Utils_getQuaternion(JNIEnv *env, jclass utils,
    jfloatArray w, jfloatArray x, jfloatArray y, jfloatArray z) {
  report(env, "Utils.getQuaternion", "oooo", w, x, y, z);
  const jfloat one = 1.0f, zero = 0.0f;
  (*env)->SetFloatArrayRegion(env, w, 0, 1, &one);
  (*env)->SetFloatArrayRegion(env, x, 0, 1, &zero);
  (*env)->SetFloatArrayRegion(env, y, 0, 1, &zero);
  (*env)->SetFloatArrayRegion(env, z, 0, 1, &zero);
}

/* ai.nreal.framework.net.binder */

JNIEXPORT void JNICALL Java_ai_nreal_framework_net_binder_Connection_nativeRemoveConnection(JNIEnv *env, jclass c,
    jlong conn_handle, jint conn_id) {
  report(env, "Connection.nativeRemoveConnection", "ji", conn_handle, conn_id);
}

JNIEXPORT void JNICALL Java_ai_nreal_framework_net_binder_Connection_nativeOnMessage(JNIEnv *env, jclass c,
    jlong conn_handle, jint conn_id, jbyteArray data) {
  report(env, "Connection.nativeOnMessage", "jib", conn_handle, conn_id, data);
}

JNIEXPORT void JNICALL Java_ai_nreal_framework_net_binder_Connection_nativeOnFd(JNIEnv *env, jclass c,
    jlong conn_handle, jint conn_id, jint fd, jbyteArray data) {
  report(env, "Connection.nativeOnFd", "jiib", conn_handle, conn_id, fd, data);
}

JNIEXPORT jlong JNICALL Java_ai_nreal_framework_net_binder_Acceptor_nativeGetAcceptorHandle(JNIEnv *env, jclass c,
    jbyteArray server_name) {
  report(env, "Acceptor.nativeGetAcceptorHandle", "b", server_name);
  return server_name != NULL && (*env)->GetArrayLength(env, server_name) > 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_ai_nreal_framework_net_binder_Acceptor_nativeGetNewConnId(JNIEnv *env, jclass c,
    jlong acceptor_handle) {
  report(env, "Acceptor.nativeGetNewConnId", "j", acceptor_handle);
  return __atomic_add_fetch(&conn_id_counter, 1, __ATOMIC_SEQ_CST);
}

JNIEXPORT void JNICALL Java_ai_nreal_framework_net_binder_Acceptor_nativePreNewConnection(JNIEnv *env, jclass c,
    jlong acceptor_handle, jint conn_id, jobject connection) {
  report(env, "Acceptor.nativePreNewConnection", "jio", acceptor_handle, conn_id, connection);
}

JNIEXPORT void JNICALL Java_ai_nreal_framework_net_binder_Acceptor_nativePostNewConnection(JNIEnv *env, jclass c,
    jlong acceptor_handle, jint conn_id) {
  report(env, "Acceptor.nativePostNewConnection", "ji", acceptor_handle, conn_id);
}

JNIEXPORT void JNICALL Java_ai_nreal_framework_net_binder_Connector_nativeNewConnection(JNIEnv *env, jclass c,
    jlong connector_handle, jobject connection) {
  report(env, "Connector.nativeNewConnection", "jo", connector_handle, connection);
}

JNIEXPORT void JNICALL Java_ai_nreal_framework_net_binder_Connector_nativeConnectFailed(JNIEnv *env, jclass c,
    jlong connector_handle) {
  report(env, "Connector.nativeConnectFailed", "j", connector_handle);
}

/* ai.nreal.sparrow.util */

JNIEXPORT void JNICALL Java_ai_nreal_sparrow_util_SurfaceListener_nativeOnSurfaceFrameAvailale(JNIEnv *env, jobject self,
    jlong nativePtr, jlong userData, jobject surfaceTexture) {
  report(env, "sparrow.SurfaceListener.nativeOnSurfaceFrameAvailale", "jjo", nativePtr, userData, surfaceTexture);
}

JNIEXPORT void JNICALL Java_ai_nreal_sparrow_util_ImageListener_nativeOnImageAvailale(JNIEnv *env, jobject self,
    jlong nativePtr, jlong userData, jobject imageReader) {
  report(env, "ImageListener.nativeOnImageAvailale", "jjo", nativePtr, userData, imageReader);
}

/* ai.nreal.sdk */

JNIEXPORT jint JNICALL Java_ai_nreal_sdk_PrimaryDisplayListener_nativePrimaryDisplayEvent(JNIEnv *env, jobject self,
    jlong nativeHandle, jint displayId, jint event) {
  report(env, "PrimaryDisplayListener.nativePrimaryDisplayEvent", "jii", nativeHandle, displayId, event);
  return 0;
}

JNIEXPORT jint JNICALL Java_ai_nreal_sdk_GlassesDisplay_nativeRunOnGlassesDisplay(JNIEnv *env, jobject self,
    jlong nativeHandle, jobject glassesDisplayView) {
  report(env, "GlassesDisplay.nativeRunOnGlassesDisplay", "jo", nativeHandle, glassesDisplayView);
  return 0;
}

JNIEXPORT jint JNICALL Java_ai_nreal_sdk_GlassesDisplay_nativeOnControllerSufaceCreate(JNIEnv *env, jobject self,
    jlong nativeHandle, jobject surface) {
  report(env, "GlassesDisplay.nativeOnControllerSufaceCreate", "jo", nativeHandle, surface);
  return 0;
}

JNIEXPORT jint JNICALL Java_ai_nreal_sdk_SurfaceListener_nativeOnSufaceCreated(JNIEnv *env, jobject self,
    jlong nativeHandle, jobject surface) {
  report(env, "SurfaceListener.nativeOnSufaceCreated", "jo", nativeHandle, surface);
  return 0;
}

JNIEXPORT jint JNICALL Java_ai_nreal_sdk_SurfaceListener_nativeOnSurfaceChanged(JNIEnv *env, jobject self,
    jlong nativeHandle, jobject surface, jint format, jint width, jint height) {
  report(env, "SurfaceListener.nativeOnSurfaceChanged", "joiii", nativeHandle, surface, format, width, height);
  return 0;
}

JNIEXPORT jint JNICALL Java_ai_nreal_sdk_SurfaceListener_nativeOnSurfaceDestroyed(JNIEnv *env, jobject self,
    jlong nativeHandle, jobject surface) {
  report(env, "SurfaceListener.nativeOnSurfaceDestroyed", "jo", nativeHandle, surface);
  return 0;
}

JNIEXPORT void JNICALL Java_ai_nreal_sdk_MediaProjectionService_HWEncoderSetMediaProjection(JNIEnv *env, jobject self,
    jlong nativeHandle, jobject mediaProjection) {
  report(env, "MediaProjectionService.HWEncoderSetMediaProjection", "jo", nativeHandle, mediaProjection);
}

JNIEXPORT jint JNICALL Java_ai_nreal_sdk_GlassesListener_nativeGlassesDisplayOnShow(JNIEnv *env, jobject self,
    jlong nativeHandle) {
  report(env, "GlassesListener.nativeGlassesDisplayOnShow", "j", nativeHandle);
  return 0;
}

JNIEXPORT jint JNICALL Java_ai_nreal_sdk_GlassesListener_nativeGlassesDisplayOnCancel(JNIEnv *env, jobject self,
    jlong nativeHandle) {
  report(env, "GlassesListener.nativeGlassesDisplayOnCancel", "j", nativeHandle);
  return 0;
}
