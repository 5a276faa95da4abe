/*
 * Holds one pushed action's outcome as four public fields that the caller fills before passing the
 * object to ActionLogManager.report.
 */
package com.mx.garralia.cloud.action;

/**
 * How the app handled one action pushed to it: the push id, the pushed data (JSON text), a status
 * (1 handled, -1 failed) and a message saying why.
 */
public class ActionLog {
    public String id;
    public String data;
    public int status;
    public String message;
}
