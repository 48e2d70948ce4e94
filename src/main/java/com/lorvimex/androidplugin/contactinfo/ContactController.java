/*
 * Starts a GetContactInfoTask on the fragment's activity and relays its results to
 * IContactCallback. getContactsTask creates and runs a new task and keeps it so that destroyLoader
 * can cancel it. The task reports back through IGetContactInfoTask, and a result is passed on only
 * if a listener is set.
 */
package com.lorvimex.androidplugin.contactinfo;

import android.app.Fragment;

/**
 * Headless fragment that runs GetContactInfoTask on its activity and hands the result on to the
 * callback, off the UI thread as the task reports it.
 */
public class ContactController extends Fragment implements IGetContactInfoTask {

    private IContactCallback iContactCallback;
    /**
     * Holds only the latest task; calling getContactsTask again replaces it, so destroyLoader
     * cancels the newest.
     */
    private GetContactInfoTask getContactInfoTask;

    public void setContactControllerCallbackListener(IContactCallback iContactCallback) {
        this.iContactCallback = iContactCallback;
    }

    public void getContactsTask() {
        if (getActivity() != null) {
            getContactInfoTask = new GetContactInfoTask(getActivity(), this);
            getContactInfoTask.execute();
        }
    }

    /**
     * A cancelled task never reaches onPostExecute, so its loading dialog is dismissed here.
     */
    public void destroyLoader() {
        if (getContactInfoTask != null) {
            getContactInfoTask.cancel(true);
            getContactInfoTask.HideLoading();
        }
    }

    @Override
    public void GetContactInfoTaskComplete(String names, String numbers, String emails) {
        if (iContactCallback != null) {
            iContactCallback.GetContactComplete(names, numbers, emails);
        }
    }

    @Override
    public void GetContactInfoTaskFail() {
        if (iContactCallback != null) {
            iContactCallback.GetContactFail();
        }
    }
}
