package com.norrorex.mkk;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.norrorex.ls.R;

/**
 * The start (README: mvn -B -q test -Dtest=Start): the stand-in server and MainActivity under
 * Robolectric until its first load is done, then target/screen.png and the texts on screen.
 * Its name is outside surefire's default includes, so a plain mvn test does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		Harness.fresh();
		MainActivity act = Harness.startMain();
		final View splash = act.findViewById(R.id.imgBackground);
		// The splash going GONE marks the end of the first load; the screenshot would show the
		// splash if taken sooner.
		assertTrue("the splash fades out", Harness.waitFor(() -> splash.getVisibility() == View.GONE, 5000));

		View root = act.getWindow().getDecorView();
		int w = act.getResources().getDisplayMetrics().widthPixels, h = act.getResources().getDisplayMetrics().heightPixels;
		// Measuring and laying out at the exact display size before drawing makes the picture
		// exactly w by h pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The build directory (target/ unless -Dbuild.dir says otherwise) holds the resource package named here.
		Properties cfg = new Properties();
		// Robolectric writes this file and names the resource package in it. If it is absent,
		// getResourceAsStream gives null and load throws.
		cfg.load(Start.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
		File dir = new File(cfg.getProperty("android_resource_apk")).getParentFile();
		File png = new File(dir, "screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder sb = new StringBuilder();
		texts(root, sb);
		System.out.println("=== " + png + " (" + w + "x" + h + ") ===");
		System.out.print(sb);
		System.out.println("=== end of screen ===");
	}

	/** The shown texts under v, one line each; a list row's texts on one line, joined by " | ". */
	static void texts(View v, StringBuilder sb) {
		// isShown is false when this view or any ancestor is hidden, so hidden subtrees are
		// skipped whole.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = ((ViewGroup) v).getChildAt(i);
				// Each child of an AdapterView is a row. It is collected on its own so that, for
				// example, "Ege Basket\n8\n" becomes "Ege Basket | 8".
				if (v instanceof AdapterView) {
					StringBuilder row = new StringBuilder();
					texts(c, row);
					if (row.length() > 0)
						sb.append(row.toString().trim().replace("\n", " | ")).append('\n');
				} else
					texts(c, sb);
			}
	}
}
