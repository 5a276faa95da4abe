/*
 * Plain hotword record; weight decides the order, and link is set to the same value as url when
 * parsed.
 */
package com.mx.garralia;

/**
 * 热词对象
 * 
 * 
 */
public final class HotwordItem {

	public String title;
	public String url;
	public String link;
	public int weight;
}
