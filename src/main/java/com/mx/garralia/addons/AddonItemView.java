/*
 * One row of the online addon list, inflated from a layout resource with direct handles to its
 * icon, text fields and action button. AddonListAdapter creates or recycles these rows and fills
 * the public fields for each AddonInfo.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.R;

final class AddonItemView extends RelativeLayout
{
	final MxAddonsListClientView	owner;
	public ImageView				icon;
	public TextView					size;
	public TextView					title;
	public TextView					version;
	public TextView					description;
	public Button					button;


	public AddonItemView(MxAddonsListClientView pOwner, Context context)
	{
		super(context);		
		owner = pOwner;
		// Passing this as the root attaches the inflated children to this RelativeLayout, so the
		// findViewById calls below can find them.
		View.inflate(context, R.layout.addon_item, this);
		// Rows live inside a ListView, which needs AbsListView.LayoutParams rather than plain
		// ViewGroup params.
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		icon = (ImageView) findViewById(R.id.icon);
		title = (TextView) findViewById(R.id.title);
		size = (TextView) findViewById(R.id.size);
		version = (TextView) findViewById(R.id.version);
		description = (TextView) findViewById(R.id.description);
		button = (Button) findViewById(R.id.button);
	}

}
