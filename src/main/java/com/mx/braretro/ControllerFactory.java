/*
 * Hook that lets callers decide how MxTask controllers are constructed.
 */
package com.mx.braretro;

import android.content.Context;
import android.os.Handler;

public interface ControllerFactory {

    /**
     * 根据上下文和消息Handler创建一个MxTask
     */
    MxTask createController(Context context, Handler msgHandler);
}
