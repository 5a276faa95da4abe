/*
 * Holds the four child views of one most-visited row so bindView can avoid repeated lookups.
 * MostVisitedAdapter.newView fills the fields after construction. The byte parameter of the
 * package-visible constructor is ignored.
 */
package com.mx.garralia.navigation;

import android.widget.ImageView;
import android.widget.TextView;

final class MostVisitedViewHolder {
	final QuickDialMostVisitedFragment fragment;
	
	private MostVisitedViewHolder(QuickDialMostVisitedFragment quickdialmostvisitedfragment)
	{
		super();
		this.fragment = quickdialmostvisitedfragment;
	}
	
	MostVisitedViewHolder(QuickDialMostVisitedFragment quickdialmostvisitedfragment, byte b)
	{
		this(quickdialmostvisitedfragment);
	}
	
	ImageView icon;
	ImageView toggleIcon;
	TextView title;
	TextView url;
	
}
