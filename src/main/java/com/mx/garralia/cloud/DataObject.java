/*
 * Holds the addressing fields of one transfer: sender and destination device ids, a type string
 * and a screen name. Only the sender id is set by the constructor; the other fields start null.
 */
package com.mx.garralia.cloud;

final class DataObject
{
    protected String destDeviceId;
    protected String type;
    protected String fromDeviceId;
    protected String screenName;
    
    public DataObject(final String mFromDeviceId) {
        this.destDeviceId = null;
        this.type = null;
        this.fromDeviceId = mFromDeviceId;
        this.screenName = null;
    }
    
    @Override
    public final String toString() {
        // Writes every field into one bracketed line, with unset fields appearing as "null".
        return new StringBuilder("DataObject [mDestDeviceId=").append(this.destDeviceId).append(", mType=").append(this.type).append(", mFromDeviceId=").append(this.fromDeviceId).append(", mScreenName=").append(this.screenName).append(']').toString();
    }
}
