/*
 * Builds its layout in code: a DrawingView that takes all spare height above a full-width Save
 * button. The view keeps finished strokes on an off-screen bitmap, and save compresses that bitmap
 * to PNG, so a stroke still in progress shows on screen but is not saved. The file name carries
 * the current time in milliseconds, so each save makes a new file.
 */
package com.calraro.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A white canvas drawn on by touch. Save writes the drawing as a PNG in the app's external files
 * folder and returns its path as extra "IMAGEPATH" with RESULT_OK; Back leaves with the default
 * RESULT_CANCELED.
 */
public class Drawing_Activity extends Activity {

    private DrawingView drawingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        drawingView = new DrawingView(this);
        // Height 0 with weight 1 makes the drawing view fill whatever height the button leaves.
        layout.addView(drawingView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button btnSave = new Button(this);
        btnSave.setText("Save");
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(btnSave, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void save() {
        // getExternalFilesDir(null) is the app's own external files folder.
        File file = new File(getExternalFilesDir(null), "drawing_" + System.currentTimeMillis() + ".png");
        try {
            // On an IOException the method returns before setting a result, so the activity stays
            // open and Save can be pressed again.
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect; the whole bitmap, white
            // background included, is written.
            drawingView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The result carries only the absolute path; the image itself stays in the file.
        Intent data = new Intent();
        data.putExtra("IMAGEPATH", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Keeps finished strokes on a bitmap the size of the view and draws the stroke in progress
     * on top of it.
     */
    private static class DrawingView extends View {

        /**
         * One paint draws both the live stroke and the strokes baked into the bitmap, so both look
         * the same: black, 8 pixels wide, with round ends and joins.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The stroke being drawn; it is emptied when the finger lifts.
         */
        private final Path path = new Path();
        private Bitmap bitmap;
        private Canvas canvas;

        DrawingView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(8f);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Every size change replaces the bitmap with a fresh one of the new size, so strokes
            // drawn earlier do not carry over.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // The white fill gives the saved PNG an opaque background instead of transparent
            // pixels.
            canvas.drawColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas viewCanvas) {
            // The bitmap is drawn first, then the live path on top of it.
            viewCanvas.drawBitmap(bitmap, 0, 0, null);
            viewCanvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Starts the stroke at the touch point; path is empty here because it was
                    // reset at the previous ACTION_UP.
                    path.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    // Commits the finished stroke into the bitmap, then clears path so the stroke
                    // is not drawn twice.
                    canvas.drawPath(path, paint);
                    path.reset();
                    break;
            }
            // Redraws after every event so the line follows the finger.
            invalidate();
            // Returning true claims the gesture; otherwise ACTION_MOVE and ACTION_UP would not
            // arrive after ACTION_DOWN.
            return true;
        }
    }
}
