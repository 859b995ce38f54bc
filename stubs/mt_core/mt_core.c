/*
 * Stand-in for the missing native core library mt_core and the PTT server behind it, written for
 * this project. The real core is not available; this library only gives the JVM the JNI symbols
 * the app declares (every `native` method of MTService and JalsaNoMain) and forwards each call to
 * the static Java method of the same name and arguments in class mtcore.Core (stubs/mt_core/java),
 * which holds the core's behaviour. For instance natives the Java object itself is not passed.
 *
 * mtcore/Core is looked up on every call with FindClass, which from inside a native method uses the
 * class loader of the class declaring that native (Robolectric's sandbox loader in tests), so
 * nothing is cached across class loaders. If Core or the method is missing, FindClass or
 * GetStaticMethodID leaves its Java exception pending, and the app sees it when the native returns.
 */
#include <jni.h>

/* The first two parameters of every native: instance natives get the object, static ones the class. */
#define J JNIEnv *env, jobject self

static int core_method(JNIEnv *env, const char *name, const char *sig, jclass *cls, jmethodID *m)
{
    *cls = (*env)->FindClass(env, "mtcore/Core");
    if (*cls == NULL)
        return 0;
    *m = (*env)->GetStaticMethodID(env, *cls, name, sig);
    if (*m == NULL) {
        (*env)->DeleteLocalRef(env, *cls);
        return 0;
    }
    return 1;
}

/* A native of class CLS returning R, forwarded to Core.NAME(SIG) through CallStatic<KIND>Method. */
#define FWD(R, KIND, CLS, NAME, SIG, PARAMS, ...)                                              \
    JNIEXPORT R JNICALL Java_com_JalsaNo_Main_##CLS##_##NAME PARAMS                            \
    {                                                                                          \
        jclass core_c;                                                                         \
        jmethodID core_m;                                                                      \
        R core_r;                                                                              \
        (void) self;                                                                           \
        if (!core_method(env, #NAME, SIG, &core_c, &core_m))                                   \
            return (R) 0;                                                                      \
        core_r = (*env)->CallStatic##KIND##Method(env, core_c, core_m, ##__VA_ARGS__);         \
        (*env)->DeleteLocalRef(env, core_c);                                                   \
        return core_r;                                                                         \
    }

#define FWD_VOID(CLS, NAME, SIG, PARAMS, ...)                                                  \
    JNIEXPORT void JNICALL Java_com_JalsaNo_Main_##CLS##_##NAME PARAMS                         \
    {                                                                                          \
        jclass core_c;                                                                         \
        jmethodID core_m;                                                                      \
        (void) self;                                                                           \
        if (!core_method(env, #NAME, SIG, &core_c, &core_m))                                   \
            return;                                                                            \
        (*env)->CallStaticVoidMethod(env, core_c, core_m, ##__VA_ARGS__);                      \
        (*env)->DeleteLocalRef(env, core_c);                                                   \
    }

#define STR "Ljava/lang/String;"
#define OBJ "Ljava/lang/Object;"

/* MTService, instance natives */
FWD(jint, Int, MTService, AudioStatInit, "()I", (J))
FWD(jint, Int, MTService, AudioStatUpdate, "()I", (J))
FWD_VOID(MTService, PositionReady, "()V", (J))
FWD(jint, Int, MTService, coreAsyncCBFunc, "(IZ)I", (J, jint ptt_id, jboolean press), ptt_id, press)
FWD(jint, Int, MTService, coreNextServerIPAddress, "([I)I", (J, jintArray ip), ip)
FWD(jint, Int, MTService, coreSetDeviceType, "(I)I", (J, jint type), type)
FWD(jint, Int, MTService, coreSetAppVersion, "([I)I", (J, jintArray version), version)
FWD(jint, Int, MTService, coreStopSessionToRepeat, "()I", (J))
FWD(jint, Int, MTService, coreChangeState, "(I)I", (J, jint state), state)
FWD(jint, Int, MTService, coreRecordCBFunc, "([BIIZ)I",
    (J, jbyteArray data, jint size, jint codec, jboolean changed), data, size, codec, changed)
FWD(jint, Int, MTService, coreIPAddressChanged, "([I)I", (J, jintArray ip), ip)
FWD(jint, Int, MTService, coreInitAndCreate, "(" STR "ZZZ)I",
    (J, jstring dir, jboolean a, jboolean b, jboolean c), dir, a, b, c)
FWD(jint, Int, MTService, coreSignIn, "(" STR STR STR "[I" STR "[IIZZZZZJ)I",
    (J, jstring user, jstring password, jstring server, jintArray ip, jstring nat, jintArray ports,
     jint flags, jboolean b1, jboolean b2, jboolean b3, jboolean b4, jboolean b5, jlong imsi),
    user, password, server, ip, nat, ports, flags, b1, b2, b3, b4, b5, imsi)
FWD(jint, Int, MTService, coreTerminate, "()I", (J))
FWD(jboolean, Boolean, MTService, coreAllowSettingDevice, "(I)Z", (J, jint device), device)
FWD(jboolean, Boolean, MTService, coreIsVoiceCallOngoing, "()Z", (J))
FWD(jboolean, Boolean, MTService, coreVoiceCallStarted, "()Z", (J))
FWD(jboolean, Boolean, MTService, coreVoiceCallEnded, "()Z", (J))
FWD(jboolean, Boolean, MTService, coreUpdateRestoreState, "(I)Z", (J, jint state), state)
FWD(jboolean, Boolean, MTService, coreSendAlarmCallback, "(I)Z", (J, jint alarm), alarm)
FWD(jboolean, Boolean, MTService, coreBlockPtt, "(I)Z", (J, jint block), block)
FWD(jlong, Long, MTService, coreGetWatchDockCount, "()J", (J))
FWD_VOID(MTService, coreSendMicrophoneAlarm, "(I" STR "I)V",
         (J, jint count, jstring text, jint time), count, text, time)
FWD_VOID(MTService, coreSendSos, "(II" STR "I)V",
         (J, jint sender, jint preAlarm, jstring text, jint length), sender, preAlarm, text, length)
FWD(jint, Int, MTService, sendDormantKAByTimer, "()I", (J))

/* MTService, static natives */
FWD(jint, Int, MTService, DecodeBuffer, "([BI[BI)I",
    (J, jbyteArray in, jint inSize, jbyteArray out, jint outSize), in, inSize, out, outSize)
FWD(jintArray, Object, MTService, coreGetTCPKeepAliveServerAddressNBO, "()[I", (J))
FWD(jshort, Short, MTService, coreGetTCPKeepAliveServerPortNBO, "()S", (J))
FWD(jboolean, Boolean, MTService, coreLeaveAllActiveSessions, "()Z", (J))
FWD_VOID(MTService, coreUpdateCapability, "(II)V", (J, jint cap, jint on), cap, on)
FWD(jint, Int, MTService, coreshouldSendGPS, "(Z)I", (J, jboolean send), send)

/* JalsaNoMain, instance natives */
FWD(jint, Int, JalsaNoMain, coreonUIEvent, "(II)I", (J, jint event, jint param), event, param)
FWD(jint, Int, JalsaNoMain, coreGetCurrentCallGroupIndex, "()I", (J))
FWD(jboolean, Boolean, JalsaNoMain, coreIsEndEnabled, "()Z", (J))
FWD(jboolean, Boolean, JalsaNoMain, coreIsPttEnabled, "()Z", (J))
FWD(jint, Int, JalsaNoMain, coreGetInitialUserState, "()I", (J))
FWD_VOID(JalsaNoMain, coreSetInitialUserState, "(I)V", (J, jint state), state)
FWD(jobject, Object, JalsaNoMain, coreGetContactFromId, "(JZ)" OBJ, (J, jlong id, jboolean art), id, art)
FWD_VOID(JalsaNoMain, coreIsTelcel, "(Z)V", (J, jboolean on), on)
FWD_VOID(JalsaNoMain, coreUseGeo, "(Z)V", (J, jboolean on), on)
FWD_VOID(JalsaNoMain, coreManDOwn, "(Z)V", (J, jboolean on), on)
FWD(jint, Int, JalsaNoMain, coreOriginateUnknownCall, "(JIZZ)I",
    (J, jlong id, jint digits, jboolean priv, jboolean emergency), id, digits, priv, emergency)
FWD_VOID(JalsaNoMain, coreSetDNDPersistance, "(Z)V", (J, jboolean on), on)
FWD_VOID(JalsaNoMain, coreSetOldSosFlow, "(Z)V", (J, jboolean on), on)
FWD_VOID(JalsaNoMain, coreNetworkLoss, "()V", (J))
FWD_VOID(JalsaNoMain, coreNetworkResume, "()V", (J))
FWD_VOID(JalsaNoMain, coreSendGroupsListFromDB, "(I[J[" STR "[I[I[IZ)V",
         (J, jint count, jlongArray ids, jobjectArray names, jintArray states, jintArray large,
          jintArray types, jboolean dalvik),
         count, ids, names, states, large, types, dalvik)
FWD_VOID(JalsaNoMain, coreSendContactListFromDB, "(I[J[" STR "[IZ)V",
         (J, jint count, jlongArray ids, jobjectArray names, jintArray states, jboolean dalvik),
         count, ids, names, states, dalvik)
FWD(jboolean, Boolean, JalsaNoMain, coreOriginateCall, "(JIZZI)Z",
    (J, jlong to, jint ott, jboolean archiver, jboolean monitor, jint group), to, ott, archiver, monitor, group)
FWD(jobject, Object, JalsaNoMain, coreGetGroup, "(IZ)" OBJ, (J, jint index, jboolean radio), index, radio)
FWD(jobject, Object, JalsaNoMain, coreGetDialogInfo, "(IZ)" OBJ, (J, jint id, jboolean radio), id, radio)
FWD(jboolean, Boolean, JalsaNoMain, coreOnContactUIEvent, "(III)Z",
    (J, jint contact, jint group, jint action), contact, group, action)
FWD(jint, Int, JalsaNoMain, coreSendIM, "(JJ" STR ")I", (J, jlong dialog, jlong id, jstring text), dialog, id, text)
FWD_VOID(JalsaNoMain, coreSendReadAck, "(JJ[J)V", (J, jlong dialog, jlong sender, jlongArray ids), dialog, sender, ids)
FWD(jboolean, Boolean, JalsaNoMain, coreRequestCallBack, "(JI)Z", (J, jlong remote, jint address), remote, address)
FWD_VOID(JalsaNoMain, coreSendGroupContactIDMapListFromDB, "(JI[JZZ)V",
         (J, jlong group, jint count, jlongArray ids, jboolean dalvik, jboolean last),
         group, count, ids, dalvik, last)
