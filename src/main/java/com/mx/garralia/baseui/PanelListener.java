/*
 * Empty marker interface with no methods; implementers only take on the type.
 */
package com.mx.garralia.baseui;

public interface PanelListener {}
