package com.JalsaNo.Main;

/** Each test starts as a new process would: no core session, no service state kept in statics. */
final class TestState {
    static void reset() throws Exception {
        mtcore.Core.reset();
        MTService.isCoreInitSuccess = false;
        MTService.isCoreSigninSuccess = false;
        MTService.theInst = null;
        JalsaNoMain.sharedPreferences = null;
        JalsaNoMain.groupList.clear();
    }
}
