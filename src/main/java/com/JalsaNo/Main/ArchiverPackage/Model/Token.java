package com.JalsaNo.Main.ArchiverPackage.Model;

/**
 * Gson model of the archiver's /auth answer: {"token": "..."}.
 */
public class Token {
    public String token;
}
