/*
 * Reads the screenshot URLs and the tapped index from the Intent and shows them in a title-less
 * Gallery. It then moves the starting selection so the tapped image is the one shown first.
 */
package com.galmeza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Gallery;

import com.galmeza.util.ResourceIds;

import java.util.ArrayList;

/**
 * Full-size screenshots in an endless gallery, opened on the one tapped in the detail screen.
 */
public final class GoldActivity extends Activity {

	public static final String screenshotsKey = "screenshots";
	public static final String positionKey = "position";

	ResourceIds resourceIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceIds = ResourceIds.getInstance(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ArrayList urls = getIntent().getStringArrayListExtra(screenshotsKey);
		// A missing extra becomes an empty list, so the adapter always gets a non-null list.
		if (urls == null) urls = new ArrayList();
		Gallery gallery = new Gallery(this);
		gallery.setAdapter(new GalleryAdapter(this, this, urls));
		int position = getIntent().getIntExtra(positionKey, 0);
		// Several screenshots start in the middle of the endless range, on the tapped one.
		if (urls.size() > 1) {
			// Subtracting middle % size keeps the base a multiple of the list size, so base plus
			// position still maps to position: with 4 URLs the base is 1073741820, and a tapped
			// index 1 becomes 1073741821, whose remainder by 4 is 1.
			int middle = Integer.MAX_VALUE / 2;
			position += middle - middle % urls.size();
		}
		gallery.setSelection(position);
		setContentView(gallery);
	}
}
