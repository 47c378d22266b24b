/*
 * Lets the user draw freehand strokes over a picture and writes the result back to disk. onCreate
 * reads the paths and the type from the Intent, decodes the picture and wraps it in a DoodleView.
 * The color and width buttons push their choices into that view. Each finished gesture is painted
 * into a writable copy of the picture. done saves that copy and only then reports back.
 */
package com.selmelia.wpchat.android.doodle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.wpchat.android.BaseActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.io.File;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

/**
 * 图片涂鸦：在输入图片上画线(6种颜色、6种粗细，可重置)，完成后保存到输出路径。
 * 参数：doodle.image.input.path 输入图片，doodle.image.output.path 输出图片，type 来源：
 * 1 提问图片，setResult(RESULT_OK)返回；2 答疑聊天图片，3 聊天图片/问题图片，发送广播 doodle.image(带输出路径)
 */
public class DoodleMainActivity extends BaseActivity {

    public static final String PARAM_INPUT_PATH = "doodle.image.input.path";
    public static final String PARAM_OUTPUT_PATH = "doodle.image.output.path";
    public static final String PARAM_TYPE = "type";

    /**
     * COLORS, COLOR_IDS and COLOR_LAYOUT_IDS are matched by index, and so are PEN_SIZES and
     * PEN_SIZE_IDS. Each group must keep the same length and order, because the click loops and
     * the select methods use one index across them.
     */
    private static final int[] COLORS = { 0xffff0000, 0xffffcc00, 0xff33cc33, 0xff3366ff, 0xff000000, 0xffffffff };
    // 画笔粗细(dp)
    private static final int[] PEN_SIZES = { 2, 4, 6, 9, 12, 16 };

    private static final int[] COLOR_IDS = { R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5, R.id.color6 };
    private static final int[] COLOR_LAYOUT_IDS = { R.id.color1Layout, R.id.color2Layout, R.id.color3Layout, R.id.color4Layout,
            R.id.color5Layout, R.id.color6Layout };
    private static final int[] PEN_SIZE_IDS = { R.id.penSize1, R.id.penSize2, R.id.penSize3, R.id.penSize4, R.id.penSize5,
            R.id.penSize6 };

    /**
     * Both are read once in onCreate. type defaults to 0 when missing, and done then finishes
     * without reporting anything.
     */
    private String outputPath;
    private int type;

    private DoodleView doodleView;

    private View penColorOperate;
    private View penSizeOperate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doodle_main);

        String inputPath = getIntent().getStringExtra(PARAM_INPUT_PATH);
        outputPath = getIntent().getStringExtra(PARAM_OUTPUT_PATH);
        type = getIntent().getIntExtra(PARAM_TYPE, 0);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        Bitmap bitmap = null;
        // A missing path or a missing file leaves bitmap null, so it takes the same exit as a
        // failed decode.
        if (inputPath != null && new File(inputPath).exists()) {
            bitmap = BitmapDecoderUtils.decodeSampledBitmapFromFile(inputPath, dm.widthPixels, dm.heightPixels);
        }
        if (bitmap == null) {
            ToastUtils.displayTextShort(this, "图片不存在");
            // The return is needed: without it the rest of onCreate would run with doodleView
            // still null.
            finish();
            return;
        }

        doodleView = new DoodleView(this, bitmap);
        FrameLayout doodleLayout = (FrameLayout) findViewById(R.id.doodleLayout);
        doodleLayout.addView(doodleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        penColorOperate = findViewById(R.id.penColorOperate);
        penSizeOperate = findViewById(R.id.penSizeOperate);

        // 取消
        findViewById(R.id.closeImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 完成：保存并返回
        findViewById(R.id.okImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        // 重置为原图
        findViewById(R.id.resetImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doodleView.reset();
            }
        });

        // 颜色、粗细面板切换
        findViewById(R.id.selectPenColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                penColorOperate.setVisibility(penColorOperate.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                penSizeOperate.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.selectPenSize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                penSizeOperate.setVisibility(penSizeOperate.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                penColorOperate.setVisibility(View.GONE);
            }
        });

        for (int i = 0; i < COLOR_IDS.length; i++) {
            final int index = i;
            findViewById(COLOR_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectColor(index);
                }
            });
        }
        for (int i = 0; i < PEN_SIZE_IDS.length; i++) {
            final int index = i;
            findViewById(PEN_SIZE_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPenSize(index);
                }
            });
        }

        // 默认红色、第二种粗细
        selectColor(0);
        selectPenSize(1);
    }

    /**
     * Sets the pen color and repaints every color frame: the chosen frame gets the highlight color
     * and the others a transparent background.
     */
    private void selectColor(int index) {
        doodleView.setPenColor(COLORS[index]);
        for (int i = 0; i < COLOR_LAYOUT_IDS.length; i++) {
            findViewById(COLOR_LAYOUT_IDS[i]).setBackgroundColor(i == index ? 0xffff8400 : Color.TRANSPARENT);
        }
    }

    private void selectPenSize(int index) {
        // Converts dp to pixels. For example, index 1 (4 dp) on a screen with density 2.0 gives a
        // pen 8 px wide on screen.
        doodleView.setPenWidth(PEN_SIZES[index] * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PEN_SIZE_IDS.length; i++) {
            findViewById(PEN_SIZE_IDS[i]).setBackgroundColor(i == index ? 0xffff8400 : 0xff555555);
        }
    }

    /**
     * 保存涂鸦后的图片到输出路径，按type返回结果
     */
    private void done() {
        // When the save fails, the activity stays open and reports nothing, so the user can retry
        // or cancel.
        if (!doodleView.save(outputPath)) {
            ToastUtils.displayTextShort(this, "图片保存失败");
            return;
        }

        switch (type) {
            case 1:
                // Type 1 returns RESULT_OK with no data Intent, so the caller must already know
                // the output path it passed in.
                setResult(Activity.RESULT_OK);
                break;
            case 2:
            case 3:
                // Types 2 and 3 announce the saved file with a broadcast that carries the output
                // path under PARAM_OUTPUT_PATH.
                sendBroadcast(new Intent("doodle.image").putExtra(PARAM_OUTPUT_PATH, outputPath));
                break;
            default:
                break;
        }
        finish();
    }

    /**
     * 涂鸦画布：图片按比例居中显示，手指画的线按图片坐标画在图片的可写副本上
     */
    private static class DoodleView extends View {
        /**
         * original is never drawn on. bitmap is the mutable working copy that bitmapCanvas paints
         * into and that save writes out.
         */
        private final Bitmap original;
        private Bitmap bitmap;
        private Canvas bitmapCanvas;

        // 图片坐标 -> 屏幕坐标
        private final Matrix matrix = new Matrix();
        /**
         * inverse maps touch points from the screen back to picture coordinates, so strokes are
         * stored in the picture's own pixels.
         */
        private final Matrix inverse = new Matrix();
        private float scale = 1f;

        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float penWidth;

        private final Path path = new Path();
        private float startX;
        private float startY;
        private boolean moved;

        DoodleView(Context context, Bitmap original) {
            super(context);
            this.original = original;
            setBackgroundColor(Color.BLACK);

            penPaint.setStyle(Paint.Style.STROKE);
            penPaint.setStrokeJoin(Paint.Join.ROUND);
            penPaint.setStrokeCap(Paint.Cap.ROUND);

            // reset also creates the first working copy and its canvas, so it has to run before
            // any draw, touch or size call.
            reset();
        }

        void setPenColor(int color) {
            penPaint.setColor(color);
        }

        /**
         * 屏幕上的粗细(像素)，画到图片上时按缩放比例换算
         */
        void setPenWidth(float penWidth) {
            this.penWidth = penWidth;
            // The paint draws in picture coordinates, so the screen width is divided by scale. For
            // example, 12 px at a scale of 0.96 gives a stroke 12.5 px wide in the picture, which
            // shows as 12 px on screen.
            penPaint.setStrokeWidth(penWidth / scale);
        }

        /**
         * 清除所有涂鸦，恢复原图
         */
        void reset() {
            // The copy has the same size as the original, so the matrix from onSizeChanged stays
            // valid after a reset. Any unfinished stroke is also dropped.
            bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
            bitmapCanvas = new Canvas(bitmap);
            path.reset();
            invalidate();
        }

        boolean save(String outputPath) {
            // Commons IO creates missing parent folders, and try-with-resources closes the stream
            // even if compress throws. Any exception, including one from a null path, is logged
            // and returns false.
            try (OutputStream out = FileUtils.openOutputStream(new File(outputPath))) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                LogUtils.error(e);
                return false;
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // 按比例缩放到控件内并居中
            scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
            // Recomputing the inverse and the pen width here keeps touch mapping and stroke
            // thickness matched to each new size.
            matrix.invert(inverse);
            setPenWidth(penWidth);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.save();
            canvas.concat(matrix);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            // 正在画的线
            canvas.drawPath(path, penPaint);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] point = { event.getX(), event.getY() };
            // Each point is converted to picture coordinates first. Touches outside the picture
            // map outside its bounds and are clipped when painted.
            inverse.mapPoints(point);

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    path.reset();
                    path.moveTo(point[0], point[1]);
                    startX = point[0];
                    startY = point[1];
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(point[0], point[1]);
                    moved = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // 画到图片上；只点了一下时画一个点
                    if (moved) {
                        path.lineTo(point[0], point[1]);
                        // Only at this point does the stroke become part of the saved picture.
                        // Until UP it exists only in path, which is drawn on screen.
                        bitmapCanvas.drawPath(path, penPaint);
                    } else {
                        // A tap with no movement draws a single point, which the round cap turns
                        // into a dot as wide as the pen.
                        bitmapCanvas.drawPoint(startX, startY, penPaint);
                    }
                    path.reset();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    path.reset();
                    break;
                default:
                    return true;
            }
            invalidate();
            // Returning true for DOWN keeps the MOVE and UP events coming to this view.
            return true;
        }
    }
}
