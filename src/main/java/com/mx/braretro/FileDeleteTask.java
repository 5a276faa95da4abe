/*
 * Deletes the given files on the AsyncTask background thread and returns null. A null array is
 * accepted and does nothing.
 */
package com.mx.braretro;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask {

    @Override
    public final Object doInBackground(Object... params) {
        File[] files = (File[]) params;
        if(files != null) {
            for(File f : files) {
                f.delete();
            }
        }
        return null;
    }
    
}
