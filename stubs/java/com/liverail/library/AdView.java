// Stand-in for LiveRail's video AdView.
package com.liverail.library;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}
}
