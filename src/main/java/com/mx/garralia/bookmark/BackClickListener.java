/*
 * Forwards a click on the toolbar's back button to the bookmark view's goBack.
 */
package com.mx.garralia.bookmark;

import android.view.View;

final class BackClickListener implements View.OnClickListener
{
	final BookmarkToolbar toolbar;
	
	BackClickListener(BookmarkToolbar toolbar)
	{
		this.toolbar = toolbar;
	}

	public final void onClick(View v)
	{ 
		toolbar.view.goBack();
	}
}
