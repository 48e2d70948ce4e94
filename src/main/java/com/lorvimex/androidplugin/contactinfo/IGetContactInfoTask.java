/*
 * ContactController implements it and forwards both results to IContactCallback with the same
 * arguments.
 */
package com.lorvimex.androidplugin.contactinfo;

/**
 * Results of GetContactInfoTask: comma-joined lists, or a failure when there are no contacts.
 */
public interface IGetContactInfoTask {
    void GetContactInfoTaskComplete(String names, String numbers, String emails);
    void GetContactInfoTaskFail();
}
