package com.JalsaNo.Model;

/**
 * The local sign-in configuration read with Gson from config.json (assets, or the copy that
 * FileLogManager.writeJSONToInternalFile writes), e.g.
 * {"signInConfig":{"userName":"u","password":"p","serverId":"1","enableTTS":"yes"}}.
 */
public class LocalConfig {

    public SignInConfig signInConfig;

    public LocalConfig() {
    }

    /**
     * The credentials and server to sign in with, and whether text-to-speech is on ("yes").
     */
    public static class SignInConfig {

        public String userName;
        public String password;
        public String serverId;
        public String enableTTS;

        public SignInConfig() {
        }
    }
}
