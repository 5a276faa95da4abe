/*
 * A callback with a single no-argument method, leaving each implementer to decide how to react to
 * updateQuickDial.
 */
package com.mx.garralia.navigation;

/**
 * 快速拨号数据更新接口
 */
public interface QuickDialUpdateListener {
	public void updateQuickDial();
}
