/*
 * Caches the seven child views of one recommendation row. RecommendAdapter.getView stores the
 * holder in the row's tag and fetches it again when the row is recycled. The fields are assigned
 * after construction, and the byte argument is unused.
 */
package com.mx.garralia.navigation;

import android.widget.ImageView;
import android.widget.TextView;

final class RecommendViewHolder {
	final QuickDialRecommendFragment fragment;
	private RecommendViewHolder(QuickDialRecommendFragment quickdialrecommendfragment) {
		super();
		fragment = quickdialrecommendfragment;
	}
	
	RecommendViewHolder(QuickDialRecommendFragment quickdialrecommendfragment, byte b) {
		this(quickdialrecommendfragment);
	}
	
	ImageView icon;
    ImageView favicon;
    TextView appName;
    TextView description;
    TextView category;
    TextView newBadge;
    TextView recommendBadge;
}
