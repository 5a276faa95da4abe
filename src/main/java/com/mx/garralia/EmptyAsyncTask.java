/*
 * AsyncTask whose background step does nothing and returns null; the byte-argument constructor
 * only forwards to the private no-argument one.
 */
package com.mx.garralia;

import android.os.AsyncTask;

final class EmptyAsyncTask extends AsyncTask {

    private EmptyAsyncTask() {
        super();
    }
    
    EmptyAsyncTask(byte unused) {
        this();
    }
    
    /* (not Java doc)
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    public final Object doInBackground(Object[] params) {
        return null;
    }
    
}
