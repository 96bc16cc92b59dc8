/*
 * Runs as a JUnit method under Robolectric with native graphics, but asserts nothing. It starts
 * the in-process stub server, builds and sets up the welcome activity, and drains the main looper.
 * It then prints the visible text of the decor view tree and writes a PNG screenshot to
 * target/screen.png. The server is stopped in a finally block, so a failure during setup, drawing
 * or writing still releases it.
 */
package com.fendetia.hongruan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动入口（不是测试，不断言）：mvn -q test -Dtest=AppLauncher
 * 在进程内启动替身服务器，在 Robolectric 里打开启动页，打印屏幕上的文字，截图存到 target/screen.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			Activity activity = Robolectric.buildActivity(WelComeActivity.class).setup().get();
			// Idling the main looper runs work posted during setup, so the printed text and the
			// screenshot show the settled screen.
			shadowOf(Looper.getMainLooper()).idle();

			View root = activity.getWindow().getDecorView();
			System.out.println("== " + activity.getClass().getSimpleName());
			printTexts(root);

			// Under Robolectric the decor view may have no size, and Bitmap.createBitmap throws
			// for a zero width or height, so a fixed 480×800 layout is forced first.
			if (root.getWidth() == 0 || root.getHeight() == 0) {
				root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
			}
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			// The path is relative with a directory part, so mkdirs creates target/ if it is
			// absent before the stream opens.
			png.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(png);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			System.out.println("== screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	// 打印看得见的 TextView（含 Button、EditText）上的文字，输入框为空时打印提示
	private static void printTexts(View view) {
		// isShown is false when this view or any ancestor is not visible, so whole hidden subtrees
		// are skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText();
			// Non-empty text is printed as is; an empty field prints its hint in parentheses, and
			// a field with neither prints nothing.
			if (text.length() > 0) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
			} else if (tv.getHint() != null) {
				System.out.println("  " + view.getClass().getSimpleName() + ": (" + tv.getHint() + ")");
			}
		}
		// Groups recurse into each child in index order, so the output follows the order of the
		// view tree.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
