// Stand-in for the map SDK's MapView (com.baidu.mapapi.map): a plain placeholder view holding one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextSize(32);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void showZoomControls(boolean show) {}

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls and showZoomControls do nothing here, whereas the SDK's MapView
     * pauses, resumes and frees its map rendering.
     */
    public void onPause() {}

    public void onResume() {}

    public void onDestroy() {}

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFDDE8D0);
        canvas.drawText("地图", getWidth() / 2f, getHeight() / 2f, paint);
    }
}
