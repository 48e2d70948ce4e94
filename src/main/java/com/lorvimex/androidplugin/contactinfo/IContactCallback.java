/*
 * Called with three contact strings on success, or with nothing on failure.
 */
package com.lorvimex.androidplugin.contactinfo;

/**
 * Contact results handed on by ContactController, implemented by the plug-in's caller.
 */
public interface IContactCallback {
    void GetContactComplete(String names, String numbers, String emails);
    void GetContactFail();
}
