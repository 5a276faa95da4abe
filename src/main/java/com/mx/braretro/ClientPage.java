/*
 * Contract for a page held in a page group. A page supplies a view, handles commands and carries a
 * group id. It also takes part in activation, state save and restore, configuration changes,
 * activity results, and back and forward navigation.
 */
package com.mx.braretro;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface ClientPage extends ViewProvider, CommandHandler {

    void setGroupId(String id);

    String getGroupId();

    /**
     * 当该实例被加入站件堆栈后，调用此方法 这时调用方需要将其显示到视图上
     */
    void onActive();

    void afterActive();

    /**
     * 释放所有资源
     */
    void destory();

    /**
     * 保存当前状态
     */
    void saveState(Bundle bundle);

    /**
     * 回复窗口状态
     */
    boolean restore(Bundle bundle);

    void onConfigurationChanged(Configuration config);

    void onClientViewResult(Intent data, int requestCode, int resultCode);

    void goForward();

    void goBack();

    boolean canForward();

    boolean canGoBack();

    Object clientSnapshot(boolean forGroup);

}
