package com.JalsaNo.kiosk.model;

import android.graphics.drawable.Drawable;

/**
 * An installed application that can be launched: its package, its label and its icon.
 */
public class App {
    public String _packageName;
    public String _name;
    public Drawable _icon;

    public App(String packageName, String name, Drawable icon) {
        this._packageName = packageName;
        this._name = name;
        this._icon = icon;
    }

    @Override
    public String toString() {
        return "App{" + _packageName + ", " + _name + '}';
    }
}
