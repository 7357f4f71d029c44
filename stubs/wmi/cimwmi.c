/*
 * Stand-in for the native library cimwmi, which on Windows bridges the project's wbem and com
 * wrappers to WMI's COM interfaces.  This is not that bridge: it is a thin JNI shim that hands
 * each native call, with its receiver and arguments, to the Java stand-in wmistub.Natives in
 * stubs/wmi, where all of the work is done.
 */
#include <jni.h>

static jclass bridge;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
  JNIEnv *env;
  jclass c;
  if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
    return JNI_ERR;
  c = (*env)->FindClass(env, "wmistub/Natives");
  if (c == NULL)
    return JNI_ERR;
  bridge = (*env)->NewGlobalRef(env, c);
  return JNI_VERSION_1_6;
}

#define O "Ljava/lang/Object;"
#define S "Ljava/lang/String;"
#define W(c) "Lcom/ibm/sysmgt/cim/wmi/" c ";"
#define ARGS(...) __VA_ARGS__

/* Java_..._pkg_Cls_name(env, self, params) calls Natives.Cls_name(self, args) of signature sig. */
#define CALL(kind, cls, name, sig, ...) \
  (*env)->CallStatic##kind##Method(env, bridge, \
    (*env)->GetStaticMethodID(env, bridge, #cls "_" #name, "(" O sig), self, ##__VA_ARGS__)
#define FWD(pkg, cls, type, kind, name, sig, params, ...) \
  JNIEXPORT type JNICALL Java_com_ibm_sysmgt_cim_wmi_##pkg##_##cls##_##name(JNIEnv *env, jobject self ARGS params) \
  { return (type) CALL(kind, cls, name, sig, ##__VA_ARGS__); }
#define FWDV(pkg, cls, name, sig, params, ...) \
  JNIEXPORT void JNICALL Java_com_ibm_sysmgt_cim_wmi_##pkg##_##cls##_##name(JNIEnv *env, jobject self ARGS params) \
  { CALL(Void, cls, name, sig, ##__VA_ARGS__); }
#define INIT(pkg, cls) \
  JNIEXPORT void JNICALL Java_com_ibm_sysmgt_cim_wmi_##pkg##_##cls##_initClass(JNIEnv *env, jclass c) {}

INIT(com, WinSupport)

INIT(com, Variant)
FWD(com, Variant, jlong, Long, create, ")J", ())
FWDV(com, Variant, release, ")V", ())
FWDV(com, Variant, clear, ")V", ())
FWD(com, Variant, jboolean, Boolean, getBooleanNative, ")Z", ())
FWD(com, Variant, jshort, Short, getvt, ")S", ())
FWDV(com, Variant, putNull, ")V", ())
FWDV(com, Variant, putBoolean, "Z)V", (, jboolean b), b)
FWDV(com, Variant, putDouble, "D)V", (, jdouble d), d)
FWDV(com, Variant, putFloat, "F)V", (, jfloat f), f)
FWDV(com, Variant, putInt, "I)V", (, jint i), i)
FWDV(com, Variant, putShort, "S)V", (, jshort s), s)
FWDV(com, Variant, putString, S ")V", (, jstring s), s)
FWD(com, Variant, jboolean, Boolean, toBoolean, ")Z", ())
FWD(com, Variant, jdouble, Double, toDouble, ")D", ())
FWD(com, Variant, jfloat, Float, toFloat, ")F", ())
FWD(com, Variant, jint, Int, toInt, ")I", ())
FWD(com, Variant, jshort, Short, toShort, ")S", ())
FWD(com, Variant, jstring, Object, asString, ")" S, ())
FWD(com, Variant, jbooleanArray, Object, toBooleanArray, ")[Z", ())
FWD(com, Variant, jcharArray, Object, toCharArray, ")[C", ())
FWD(com, Variant, jdoubleArray, Object, toDoubleArray, ")[D", ())
FWD(com, Variant, jfloatArray, Object, toFloatArray, ")[F", ())
FWD(com, Variant, jintArray, Object, toIntArray, ")[I", ())
FWD(com, Variant, jshortArray, Object, toShortArray, ")[S", ())
FWD(com, Variant, jobjectArray, Object, toStringArray, ")[" S, ())
FWDV(com, Variant, putBooleanArray, "[Z)V", (, jbooleanArray a), a)
FWDV(com, Variant, putCharArray, "[C)V", (, jcharArray a), a)
FWDV(com, Variant, putDoubleArray, "[D)V", (, jdoubleArray a), a)
FWDV(com, Variant, putFloatArray, "[F)V", (, jfloatArray a), a)
FWDV(com, Variant, putIntegerArray, "[I)V", (, jintArray a), a)
FWDV(com, Variant, putShortArray, "[S)V", (, jshortArray a), a)
FWDV(com, Variant, putStringArray, "[" S ")V", (, jobjectArray a), a)

INIT(wbem, WbemClassObject)
FWD(wbem, WbemClassObject, jlong, Long, create, ")J", ())
FWDV(wbem, WbemClassObject, release, ")V", ())
FWD(wbem, WbemClassObject, jint, Int, Get, S O "[I)I", (, jstring n, jobject v, jintArray f), n, v, f)
FWDV(wbem, WbemClassObject, Put, S O "I)V", (, jstring n, jobject v, jint t), n, v, t)
FWDV(wbem, WbemClassObject, BeginEnumeration, "I)V", (, jint flags), flags)
FWD(wbem, WbemClassObject, jstring, Object, Next, O "[I[I)" S, (, jobject v, jintArray t, jintArray f), v, t, f)
FWDV(wbem, WbemClassObject, EndEnumeration, ")V", ())
FWD(wbem, WbemClassObject, jobject, Object, GetQualifierSet, ")" W("wbem/WbemQualifierSet"), ())
FWD(wbem, WbemClassObject, jobject, Object, GetPropertyQualifierSet, S ")" W("wbem/WbemQualifierSet"),
    (, jstring n), n)
FWD(wbem, WbemClassObject, jobject, Object, GetMethodQualifierSet, S ")" W("wbem/WbemQualifierSet"),
    (, jstring n), n)
FWD(wbem, WbemClassObject, jobject, Object, SpawnInstance, ")" W("wbem/WbemClassObject"), ())
FWDV(wbem, WbemClassObject, BeginMethodEnumeration, "I)V", (, jint flags), flags)
FWD(wbem, WbemClassObject, jstring, Object, NextMethod, "I[" O "[" O ")" S,
    (, jint flags, jobjectArray in, jobjectArray out), flags, in, out)
FWDV(wbem, WbemClassObject, EndMethodEnumeration, ")V", ())
FWDV(wbem, WbemClassObject, GetMethod, S "I[" O "[" O ")V",
     (, jstring n, jint flags, jobjectArray in, jobjectArray out), n, flags, in, out)

INIT(wbem, WbemQualifierSet)
FWDV(wbem, WbemQualifierSet, release, ")V", ())
FWDV(wbem, WbemQualifierSet, BeginEnumeration, "I)V", (, jint flags), flags)
FWD(wbem, WbemQualifierSet, jstring, Object, Next, "I" O "[I)" S, (, jint flags, jobject v, jintArray f), flags, v, f)
FWDV(wbem, WbemQualifierSet, EndEnumeration, ")V", ())
FWD(wbem, WbemQualifierSet, jobject, Object, Get, S "[I)" W("com/Variant"), (, jstring n, jintArray f), n, f)

INIT(wbem, WbemLocator)
FWD(wbem, WbemLocator, jlong, Long, create, ")J", ())
FWDV(wbem, WbemLocator, release, ")V", ())
FWD(wbem, WbemLocator, jobject, Object, ConnectServer, S S S S "I" S ")" W("wbem/WbemServices"),
    (, jstring r, jstring u, jstring p, jstring l, jint f, jstring a), r, u, p, l, f, a)

INIT(wbem, WbemServices)
FWDV(wbem, WbemServices, release, ")V", ())
FWD(wbem, WbemServices, jobject, Object, OpenNameSpace, S ")" W("wbem/WbemServices"), (, jstring n), n)
FWD(wbem, WbemServices, jobject, Object, GetObject, S "I)" W("wbem/WbemClassObject"), (, jstring p, jint f), p, f)
FWD(wbem, WbemServices, jobject, Object, CreateClassEnum, S "I)" W("wbem/EnumWbemClassObject"),
    (, jstring c, jint f), c, f)
FWD(wbem, WbemServices, jobject, Object, CreateInstanceEnum, S "I)" W("wbem/EnumWbemClassObject"),
    (, jstring c, jint f), c, f)
FWD(wbem, WbemServices, jobject, Object, execQuery, S "I)" W("wbem/EnumWbemClassObject"),
    (, jstring q, jint f), q, f)
FWDV(wbem, WbemServices, PutInstance, O "I)V", (, jobject o, jint f), o, f)
FWDV(wbem, WbemServices, DeleteInstance, S "I)V", (, jstring p, jint f), p, f)
FWDV(wbem, WbemServices, DeleteClass, S "I)V", (, jstring c, jint f), c, f)
FWD(wbem, WbemServices, jobject, Object, ExecMethod, S S "I" O ")" W("wbem/WbemClassObject"),
    (, jstring p, jstring m, jint f, jobject in), p, m, f, in)

INIT(wbem, EnumWbemClassObject)
FWDV(wbem, EnumWbemClassObject, release, ")V", ())
FWD(wbem, EnumWbemClassObject, jint, Int, Next, "I[" O ")I", (, jint t, jobjectArray a), t, a)
