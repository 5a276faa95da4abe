/*
 * Lets an implementer report whether its panel may be dismissed right now.
 */
package com.mx.garralia.baseui;

public interface PanelDismissCheck {
	public boolean canDismiss();
}
