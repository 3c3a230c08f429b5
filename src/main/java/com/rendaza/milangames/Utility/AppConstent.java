package com.rendaza.milangames.Utility;

public class AppConstent {
    // The API server's address; a run points it at its own server.
    public static String BASEURL = "http://127.0.0.1:8080/";

    public static final String APPKeyCode = "MilanGamesApp2024";
}
