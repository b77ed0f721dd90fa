package com.miririx.ride;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.miririx.ride.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: creates and resumes the launcher activity against the server at
 * ride.api.url, with a location given through Android's location service, prints what the home
 * screen shows and saves a screenshot as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends RideTestBase {

	@Test
	public void start() throws Exception {
		setLocation(39.9087, 116.3975, "北京市", "北京市东城区东长安街");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		Thread.sleep(1000); // the banner images load on their own thread
		settle();
		View root = activity.getWindow().getDecorView();
		System.out.println("服务器: " + System.getProperty("ride.api.url"));
		print(root);
		BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		System.out.println("地图中心: " + map.getCenter().latitude + "," + map.getCenter().longitude
				+ "  标记: " + map.getOverlays().size());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target/home.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: target/home.png");
	}

	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
