/*
 * Renders a two-button validation dialog into a new ARGB_8888 Bitmap and stores where the cancel
 * and confirm buttons were drawn in the static bound fields, where callers can read them back.
 * There are three layouts. The first is a full-screen overlay with a centered panel, which can be
 * flipped for Unity and is the only one to draw the gaze pointer from trackerXY and sweepAngle.
 * The other two are panel-only landscape and portrait versions, chosen by isLandscape. Each layout
 * draws a backdrop, a rounded panel and a centered message, then an outline, fill and label for
 * each button; btnSelected 1 or 2 highlights cancel or confirm. Every draw overwrites the shared
 * bounds.
 */
package com.zenralia.sdk.pay.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.zenralia.sdk.pay.i18n.MjI18N;

/**
 * 支付sdk画板类
 *
 * @ClassName ZenraliaPaySdkCanvas
 */
public class ZenraliaPaySdkCanvas {

    /**
     * The selected outline and the selected fill use the same blue, so a selected button's fill
     * merges with its outline and reads as one solid block. An unselected button keeps its grey
     * outline around a dark fill.
     */
    private static int btnBorderdSelectedColor = Color.parseColor("#157DB1");
    private static int btnBorderdDefaultColor = Color.parseColor("#9FAAAE");

    private static int btnSelectedColor = Color.parseColor("#157DB1");
    private static int btnDefaultColor = Color.parseColor("#011F2C");

    /**
     * The unselected label color is the same grey as the unselected outline, and the message text
     * always uses it, whatever is selected.
     */
    private static int tvSelectedColor = Color.parseColor("#D5E9F4");
    private static int tvDefaultColor = Color.parseColor("#9FAAAE");

    /**
     * 左边取消按钮的位置
     */
    public static float btnCancelLeft;
    /**
     * 上方取消按钮的位置
     */
    public static float btnCancelTop;
    /**
     * 右边取消按钮的位置
     */
    public static float btnCancelRight;
    /**
     * 下方取消按钮的位置
     */
    public static float btnCancelBottom;

    /**
     * 左边确认按钮的位置
     */
    public static float btnConfirmLeft;
    /**
     * 上方确认按钮的位置
     */
    public static float btnConfirmTop;
    /**
     * 右边确认按钮的位置
     */
    public static float btnConfirmRight;
    /**
     * 下方确认按钮的位置
     */
    public static float btnConfirmBottom;

    /**
     * Where the gaze pointer lies on the VR dialog, x and y from 0 to 1; null draws no pointer.
     * Set by the render every frame.
     */
    public static float[] trackerXY;
    /**
     * How far the gaze pointer's dwell arc is filled, 0 to 360 degrees. Set by the render.
     */
    public static int sweepAngle;

    /**
     * 生成一个Bitmap画板（mobile UI）
     *
     * @param screenWidth  屏幕宽度
     * @param screenHeigh  屏幕高度
     * @param msg          提示消息
     * @param btnSelected  当前选中的按钮（0：都不被选中，1：取消按钮被选中，2：确认按钮被选中）
     * @param isLandscape  是否横屏
     * @return Bitmap
     */
    public static Bitmap drawValidation(int screenWidth, int screenHeigh, String msg, int btnSelected, boolean isLandscape) {
        // Both branches return a bitmap that holds only the panel and is smaller than the screen,
        // unlike the four-argument form, whose bitmap is exactly the screen size.
        if (isLandscape) {
            return drawValidationForLandscape(screenWidth, screenHeigh, msg, btnSelected);
        }

        return drawValidationForPortrait(screenWidth, screenHeigh, msg, btnSelected);
    }

    /**
     * 生成一个Bitmap画板（inner UI）
     *
     * @param isUnity      是否为Unity，是则将图像镜像翻转
     * @param screenWidth  屏幕宽度
     * @param screenHeigh  屏幕高度
     * @param msg          提示消息
     * @param btnSelected  当前选中的按钮（0：都不被选中，1：取消按钮被选中，2：确认按钮被选中）
     * @return Bitmap
     */
    public static Bitmap drawValidation(boolean isUnity, int screenWidth, int screenHeigh, String msg, int btnSelected) {
        // This calls the four-argument inner UI, which records the button bounds as the other
        // two layouts do.
        Bitmap bitmap = drawValidation(screenWidth, screenHeigh, msg, btnSelected);

        // Mirroring x and then rotating 180 degrees cancels out horizontally, so the net effect is
        // a vertical flip: a pixel at (x, y) ends up at (x, height - 1 - y). The button bounds
        // stored by the call above are not changed, so they still describe the unflipped image.
        if (isUnity) {
            Matrix matrix = new Matrix();
            matrix.postScale(-1f, 1f);
            matrix.postRotate(180);
            // createBitmap shifts the transformed image back into positive coordinates, so the
            // flipped result keeps the source's width and height. It replaces the reference that
            // is returned.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }

    /**
     * Draws the full-screen variant, in which button bounds are stored in full-screen coordinates.
     * The panel takes the middle half of the width and spans from 1/3.5 to 1 - 1/3.5 of the
     * height. For example, 1920 by 1080 gives a panel from (480, 308.57) to (1440, 771.43), 960
     * wide and about 462.86 high.
     */
    public static Bitmap drawValidation(int screenWidth, int screenHeigh, String msg, int btnSelected) {

        Bitmap bm = Bitmap.createBitmap(screenWidth, screenHeigh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        //绘制半透明背景
        canvas.drawColor(Color.parseColor("#60000000"));
        //绘制背景区域

        //背景区域画笔
        Paint pBorder = new Paint();
        pBorder.setAntiAlias(true);
        pBorder.setColor(Color.parseColor("#083241"));
        pBorder.setStyle(Paint.Style.FILL);
        pBorder.setAlpha(255);

        //计算背景矩形区域
        RectF rectBorder = new RectF();
        // screenWidth / 4 is integer division, while screenHeigh / 3.5 is floating point, so only
        // the top and bottom edges can be fractional.
        rectBorder.left = screenWidth / 4;
        rectBorder.top = (float) (screenHeigh / 3.5);
        rectBorder.right = screenWidth - screenWidth / 4;
        rectBorder.bottom = (float) (screenHeigh - screenHeigh / 3.5);
        //绘制背景矩形
        canvas.drawRoundRect(rectBorder, 20, 20, pBorder);

        //绘制提示
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(40);
        textPaint.setColor(tvDefaultColor);

        // The layout is 10 pixels narrower than the panel (950 for the example) and centers each
        // line within that width. A StaticLayout draws from the canvas origin, so the canvas is
        // moved to the panel's left edge and about a fifth of the way down before drawing.
        StaticLayout layout = new StaticLayout(msg, textPaint, (int) (rectBorder.right - rectBorder.left - 10), Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        //令画布位移至背景区域高度的五分之一处
        canvas.translate(rectBorder.left, rectBorder.top + (rectBorder.bottom - rectBorder.top) / 5 + 10);
        //绘制StaticLayout
        layout.draw(canvas);
        // This exact inverse restores the untranslated canvas. Every rectangle below is in bitmap
        // coordinates and would otherwise be shifted by the message offset, which is 480 right and
        // about 411 down for 1920 by 1080.
        canvas.translate(-rectBorder.left, -(rectBorder.top + (rectBorder.bottom - rectBorder.top) / 5 + 10));

        //绘制按钮边框（按钮背后只有一个边框）
        if (btnSelected == 1) {
            pBorder.setColor(btnBorderdSelectedColor);//选中
        } else {
            pBorder.setColor(btnBorderdDefaultColor);//默认
        }
        // One Paint serves outlines, fills, labels and the pointer, so each block sets the style,
        // color and stroke it needs before drawing. setColor also replaces the alpha, which is why
        // setAlpha comes after it.
        pBorder.setStyle(Paint.Style.STROKE);//空心（描边，框）
        pBorder.setAlpha(255);
        pBorder.setStrokeWidth(3);

        RectF rectBtnBorderdCancel = new RectF();
        // Each button is 35% of the panel width. There is a 10% margin at each side and a 10% gap
        // between the buttons, and both buttons span from three fifths to four fifths of the panel
        // height. With the 960 by 462.86 panel, cancel runs x 576 to 912 and y 586.29 to 678.86.
        rectBtnBorderdCancel.left = rectBorder.left + (rectBorder.right - rectBorder.left) / 10;
        rectBtnBorderdCancel.top = rectBorder.bottom - (rectBorder.bottom - rectBorder.top) / 5 * 2;
        rectBtnBorderdCancel.right = rectBtnBorderdCancel.left + (rectBorder.right - rectBorder.left) / 10 * 7 / 2;
        rectBtnBorderdCancel.bottom = rectBtnBorderdCancel.top + (rectBorder.bottom - rectBorder.top) / 5;

        canvas.drawRoundRect(rectBtnBorderdCancel, 20, 20, pBorder);

        btnCancelLeft = rectBtnBorderdCancel.left;
        btnCancelTop = rectBtnBorderdCancel.top;
        btnCancelRight = rectBtnBorderdCancel.right;
        btnCancelBottom = rectBtnBorderdCancel.bottom;

        //绘制按钮
        pBorder.setStyle(Paint.Style.FILL);
        // A selected button is filled over its whole outline rectangle. An unselected one is
        // filled 3 pixels inside it, the stroke width, so the grey outline stays visible around
        // the dark fill.
        if (btnSelected == 1) {
            pBorder.setColor(btnSelectedColor);//选中
            canvas.drawRoundRect(rectBtnBorderdCancel, 20, 20, pBorder);
        } else {
            pBorder.setColor(btnDefaultColor);//默认
            RectF rectBtnCancel = new RectF(rectBtnBorderdCancel);
            rectBtnCancel.left += 3;
            rectBtnCancel.top += 3;
            rectBtnCancel.right -= 3;
            rectBtnCancel.bottom -= 3;
            canvas.drawRoundRect(rectBtnCancel, 20, 20, pBorder);
        }

        //绘制按钮边框（按钮背后只有一个边框）
        if (btnSelected == 2) {
            pBorder.setColor(btnBorderdSelectedColor);//选中
        } else {
            pBorder.setColor(btnBorderdDefaultColor);//默认
        }
        pBorder.setStyle(Paint.Style.STROKE);//空心（描边，框）
        pBorder.setAlpha(255);
        pBorder.setStrokeWidth(3);

        RectF rectBtnBorderdConfirm = new RectF();
        // Built from its right edge inward, the confirm rectangle mirrors cancel about the panel's
        // vertical center: x 1008 to 1344 in the example, with the same y range.
        rectBtnBorderdConfirm.right = rectBorder.right - (rectBorder.right - rectBorder.left) / 10;
        rectBtnBorderdConfirm.top = rectBorder.bottom - (rectBorder.bottom - rectBorder.top) / 5 * 2;
        rectBtnBorderdConfirm.left = rectBtnBorderdConfirm.right - (rectBorder.right - rectBorder.left) / 10 * 7 / 2;
        rectBtnBorderdConfirm.bottom = rectBtnBorderdConfirm.top + (rectBorder.bottom - rectBorder.top) / 5;

        canvas.drawRoundRect(rectBtnBorderdConfirm, 20, 20, pBorder);

        // Like the cancel bounds, these are stored from the outline rectangle before any fill, so
        // they never reflect the 3-pixel inset used for unselected fills.
        btnConfirmLeft = rectBtnBorderdConfirm.left;
        btnConfirmTop = rectBtnBorderdConfirm.top;
        btnConfirmRight = rectBtnBorderdConfirm.right;
        btnConfirmBottom = rectBtnBorderdConfirm.bottom;

        pBorder.setStyle(Paint.Style.FILL);
        if (btnSelected == 2) {
            pBorder.setColor(btnSelectedColor);//选中
            canvas.drawRoundRect(rectBtnBorderdConfirm, 20, 20, pBorder);
        } else {
            pBorder.setColor(btnDefaultColor);//默认
            RectF rectBtnConfirm = new RectF(rectBtnBorderdConfirm);
            rectBtnConfirm.left += 3;
            rectBtnConfirm.top += 3;
            rectBtnConfirm.right -= 3;
            rectBtnConfirm.bottom -= 3;
            canvas.drawRoundRect(rectBtnConfirm, 20, 20, pBorder);
        }

        //绘制字符
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        if (btnSelected == 1) {
            //说明是选中状态
            pBorder.setColor(tvSelectedColor);
        } else {
            pBorder.setColor(tvDefaultColor);
        }

        // Labels are size 30 in this layout, and the same bold sans-serif face serves both
        // buttons.
        pBorder.setTextSize(30);
        pBorder.setTypeface(typeface);
        pBorder.setTextAlign(Align.CENTER);
        Rect bounds = new Rect();
        String str = MjI18N.getInstance().getI18NString("confirm");
        pBorder.getTextBounds(str, 0, str.length(), bounds);
        FontMetricsInt fontMetricsInt = pBorder.getFontMetricsInt();

        // Align.CENTER makes tvCx the middle of the text. The baseline centers the font's
        // ascent-to-descent box on tvCy: with ascent -28 and descent 8, (8 + 28) / 2 = 18 and
        // baseLineY = tvCy + 10, so the box spans tvCy - 18 to tvCy + 18. FontMetricsInt fields
        // are ints, so an odd height halves downward.
        float tvCx = rectBtnBorderdCancel.left + (rectBtnBorderdCancel.right - rectBtnBorderdCancel.left) / 2;
        float tvCy = rectBtnBorderdCancel.top + (rectBtnBorderdCancel.bottom - rectBtnBorderdCancel.top) / 2;
        float baseLineY = tvCy - fontMetricsInt.descent + (fontMetricsInt.descent - fontMetricsInt.ascent) / 2;
        canvas.drawText(MjI18N.getInstance().getI18NString("cancel"), tvCx, baseLineY, pBorder);


        //绘制字符
        if (btnSelected == 2) {
            pBorder.setColor(tvSelectedColor);
        } else {
            pBorder.setColor(tvDefaultColor);
        }
        pBorder.setTextSize(30);
        pBorder.setTypeface(typeface);
        pBorder.setTextAlign(Align.CENTER);
        bounds = new Rect();
        str = MjI18N.getInstance().getI18NString("confirm");
        pBorder.getTextBounds(str, 0, str.length(), bounds);
        fontMetricsInt = pBorder.getFontMetricsInt();

        tvCx = rectBtnBorderdConfirm.left + (rectBtnBorderdConfirm.right - rectBtnBorderdConfirm.left) / 2;
        tvCy = rectBtnBorderdConfirm.top + (rectBtnBorderdConfirm.bottom - rectBtnBorderdConfirm.top) / 2;
        baseLineY = tvCy - fontMetricsInt.descent + (fontMetricsInt.descent - fontMetricsInt.ascent) / 2;
        canvas.drawText(MjI18N.getInstance().getI18NString("confirm"), tvCx, baseLineY, pBorder);

        // trackerXY holds fractions of the bitmap size, so (0.5, 0.5) on 1920 by 1080 puts the
        // pointer at (960, 540). It is drawn last so it lies over the buttons, and it is part of
        // the bitmap before any Unity flip, so it flips with the rest.
        if (trackerXY != null) {
            // The gaze pointer, ringed by its dwell arc filled clockwise from the top.
            float px = trackerXY[0] * screenWidth;
            float py = trackerXY[1] * screenHeigh;
            pBorder.setColor(tvSelectedColor);
            pBorder.setStyle(Paint.Style.FILL);
            canvas.drawCircle(px, py, 6, pBorder);
            pBorder.setStyle(Paint.Style.STROKE);
            pBorder.setStrokeWidth(4);
            // Android angles start at three o'clock and grow clockwise, so -90 starts at twelve.
            // With useCenter false only the rim is stroked: a sweepAngle of 90 draws the quarter
            // from twelve to three, and 360 draws a full ring of radius 20 around the 6-pixel dot.
            canvas.drawArc(new RectF(px - 20, py - 20, px + 20, py + 20), -90, sweepAngle, false, pBorder);
        }

        return bm;
    }

    /**
     * 人机验证界面的横屏UI
     *
     * @param screenWidth  屏幕宽度
     * @param screenHeigh  屏幕高度
     * @param msg          提示信息
     * @param btnSelected  选中的按钮编号
     * @return Bitmap
     */
    public static Bitmap drawValidationForLandscape(int screenWidth, int screenHeigh, String msg, int btnSelected) {
        // The landscape bitmap is the panel alone: half the screen width, and the height minus two
        // 1/3.5 margins, which matches the panel size in the full-screen layout. For 1920 by 1080
        // that gives 960 wide and (int)(1080 - 617.14) = 462 high, with the cast dropping the
        // fraction.
        screenWidth = screenWidth / 2;
        screenHeigh = (int) (screenHeigh - (screenHeigh / 3.5 * 2));
        Bitmap bm = Bitmap.createBitmap(screenWidth, screenHeigh, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bm);
        //绘制半透明背景
        canvas.drawColor(Color.parseColor("#60000000"));
        //绘制背景区域

        //背景区域画笔
        Paint pBorder = new Paint();
        pBorder.setAntiAlias(true);
        pBorder.setColor(Color.parseColor("#083241"));
        pBorder.setStyle(Paint.Style.FILL);
        pBorder.setAlpha(255);

        //计算背景矩形区域
        RectF rectBorder = new RectF();
        // The panel covers the whole bitmap, so the translucent fill drawn first shows only at the
        // four corners outside the 20-pixel radius.
        rectBorder.left = 0;
        rectBorder.top = 0;
        rectBorder.right = screenWidth;
        rectBorder.bottom = screenHeigh;
        //绘制背景矩形
        canvas.drawRoundRect(rectBorder, 20, 20, pBorder);

        //绘制提示
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // The message is size 60 and the labels 45 here, against 40 and 30 in the full-screen
        // layout, because this bitmap is only the panel.
        textPaint.setTextSize(60);
        textPaint.setColor(tvDefaultColor);
        //生成居中的多行文本布局
        StaticLayout layout = new StaticLayout(msg, textPaint, bm.getWidth() - 15, Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        //令画布位移至高度的百分之二十处
        canvas.translate(0, screenHeigh / 5);
        //绘制StaticLayout
        layout.draw(canvas);
        // screenHeigh is an int, so both shifts use integer division. Java truncates toward zero,
        // so -462 / 5 is -92, the exact negative of 462 / 5, and the canvas returns to its origin.
        canvas.translate(0, -screenHeigh / 5);
        //绘制按钮边框（按钮背后只有一个边框）
        if (btnSelected == 1) {
            pBorder.setColor(btnBorderdSelectedColor);//选中
        } else {
            pBorder.setColor(btnBorderdDefaultColor);//默认
        }
        pBorder.setStyle(Paint.Style.STROKE);//空心（描边，框）
        pBorder.setAlpha(255);
        pBorder.setStrokeWidth(3);

        RectF rectBtnBorderdCancel = new RectF();
        // These are the same proportions as the full-screen layout, but relative to a panel at the
        // origin. For 960 by 462, cancel spans x 96 to 432 and y 277.2 to 369.6, and confirm spans
        // x 528 to 864.
        rectBtnBorderdCancel.left = rectBorder.left + (rectBorder.right - rectBorder.left) / 10;
        rectBtnBorderdCancel.top = rectBorder.bottom - (rectBorder.bottom - rectBorder.top) / 5 * 2;
        rectBtnBorderdCancel.right = rectBtnBorderdCancel.left + (rectBorder.right - rectBorder.left) / 10 * 7 / 2;
        rectBtnBorderdCancel.bottom = rectBtnBorderdCancel.top + (rectBorder.bottom - rectBorder.top) / 5;

        canvas.drawRoundRect(rectBtnBorderdCancel, 20, 20, pBorder);

        // These bounds are in bitmap coordinates, with the origin at the panel's top-left corner,
        // not in screen coordinates. They hold whatever the last draw stored.
        btnCancelLeft = rectBtnBorderdCancel.left;
        btnCancelTop = rectBtnBorderdCancel.top;
        btnCancelRight = rectBtnBorderdCancel.right;
        btnCancelBottom = rectBtnBorderdCancel.bottom;

        //绘制按钮
        pBorder.setStyle(Paint.Style.FILL);
        if (btnSelected == 1) {
            pBorder.setColor(btnSelectedColor);//选中
            canvas.drawRoundRect(rectBtnBorderdCancel, 20, 20, pBorder);
        } else {
            pBorder.setColor(btnDefaultColor);//默认
            RectF rectBtnCancel = new RectF(rectBtnBorderdCancel);
            rectBtnCancel.left += 3;
            rectBtnCancel.top += 3;
            rectBtnCancel.right -= 3;
            rectBtnCancel.bottom -= 3;
            canvas.drawRoundRect(rectBtnCancel, 20, 20, pBorder);
        }

        //绘制按钮边框（按钮背后只有一个边框）
        if (btnSelected == 2) {
            pBorder.setColor(btnBorderdSelectedColor);//选中
        } else {
            pBorder.setColor(btnBorderdDefaultColor);//默认
        }
        pBorder.setStyle(Paint.Style.STROKE);//空心（描边，框）
        pBorder.setAlpha(255);
        pBorder.setStrokeWidth(3);

        RectF rectBtnBorderdConfirm = new RectF();
        rectBtnBorderdConfirm.right = rectBorder.right - (rectBorder.right - rectBorder.left) / 10;
        rectBtnBorderdConfirm.top = rectBorder.bottom - (rectBorder.bottom - rectBorder.top) / 5 * 2;
        rectBtnBorderdConfirm.left = rectBtnBorderdConfirm.right - (rectBorder.right - rectBorder.left) / 10 * 7 / 2;
        rectBtnBorderdConfirm.bottom = rectBtnBorderdConfirm.top + (rectBorder.bottom - rectBorder.top) / 5;

        canvas.drawRoundRect(rectBtnBorderdConfirm, 20, 20, pBorder);

        btnConfirmLeft = rectBtnBorderdConfirm.left;
        btnConfirmTop = rectBtnBorderdConfirm.top;
        btnConfirmRight = rectBtnBorderdConfirm.right;
        btnConfirmBottom = rectBtnBorderdConfirm.bottom;

        pBorder.setStyle(Paint.Style.FILL);
        if (btnSelected == 2) {
            pBorder.setColor(btnSelectedColor);//选中
            canvas.drawRoundRect(rectBtnBorderdConfirm, 20, 20, pBorder);
        } else {
            pBorder.setColor(btnDefaultColor);//默认
            RectF rectBtnConfirm = new RectF(rectBtnBorderdConfirm);
            rectBtnConfirm.left += 3;
            rectBtnConfirm.top += 3;
            rectBtnConfirm.right -= 3;
            rectBtnConfirm.bottom -= 3;
            canvas.drawRoundRect(rectBtnConfirm, 20, 20, pBorder);
        }

        //绘制字符
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        if (btnSelected == 1) {
            //说明是选中状态
            pBorder.setColor(tvSelectedColor);
        } else {
            pBorder.setColor(tvDefaultColor);
        }

        pBorder.setTextSize(45);
        pBorder.setTypeface(typeface);
        pBorder.setTextAlign(Align.CENTER);
        Rect bounds = new Rect();
        String str = MjI18N.getInstance().getI18NString("confirm");
        pBorder.getTextBounds(str, 0, str.length(), bounds);
        FontMetricsInt fontMetricsInt = pBorder.getFontMetricsInt();

        // Label placement repeats the full-screen computation at size 45, so the baseline offset
        // grows with the larger font metrics.
        float tvCx = rectBtnBorderdCancel.left + (rectBtnBorderdCancel.right - rectBtnBorderdCancel.left) / 2;
        float tvCy = rectBtnBorderdCancel.top + (rectBtnBorderdCancel.bottom - rectBtnBorderdCancel.top) / 2;
        float baseLineY = tvCy - fontMetricsInt.descent + (fontMetricsInt.descent - fontMetricsInt.ascent) / 2;
        canvas.drawText(MjI18N.getInstance().getI18NString("cancel"), tvCx, baseLineY, pBorder);


        //绘制字符
        if (btnSelected == 2) {
            pBorder.setColor(tvSelectedColor);
        } else {
            pBorder.setColor(tvDefaultColor);
        }
        pBorder.setTextSize(45);
        pBorder.setTypeface(typeface);
        pBorder.setTextAlign(Align.CENTER);
        bounds = new Rect();
        str = MjI18N.getInstance().getI18NString("confirm");
        pBorder.getTextBounds(str, 0, str.length(), bounds);
        fontMetricsInt = pBorder.getFontMetricsInt();

        tvCx = rectBtnBorderdConfirm.left + (rectBtnBorderdConfirm.right - rectBtnBorderdConfirm.left) / 2;
        tvCy = rectBtnBorderdConfirm.top + (rectBtnBorderdConfirm.bottom - rectBtnBorderdConfirm.top) / 2;
        baseLineY = tvCy - fontMetricsInt.descent + (fontMetricsInt.descent - fontMetricsInt.ascent) / 2;
        canvas.drawText(MjI18N.getInstance().getI18NString("confirm"), tvCx, baseLineY, pBorder);

        return bm;
    }

    /**
     * 人机验证界面的竖屏UI
     *
     * @param screenWidth  屏幕宽度
     * @param screenHeigh  屏幕高度
     * @param msg          提示信息
     * @param btnSelected  选中的按钮编号
     * @return Bitmap
     */
    public static Bitmap drawValidationForPortrait(int screenWidth, int screenHeigh, String msg, int btnSelected) {
        // Portrait keeps 80% of the width and about a quarter of the height, using integer
        // division: 1080 by 1920 gives 864 wide and 1920 - 240 * 6 = 480 high. Because h / 8 is
        // truncated first, a height not divisible by 8 keeps slightly more, e.g. 1925 gives 1925 -
        // 1440 = 485.
        screenWidth = screenWidth - screenWidth / 5;
        screenHeigh =  screenHeigh - (screenHeigh / 8 * 6);
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeigh, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        //背景区域画笔
        Paint pBorder = new Paint();
        //绘制透明背景
        canvas.drawColor(Color.TRANSPARENT);
        //绘制背景区域
        pBorder.setAntiAlias(true);
        // This layout has no translucent veil. Drawing transparent over a fresh bitmap changes
        // nothing, so the corners outside the rounded panel stay fully transparent.
        pBorder.setColor(Color.parseColor("#083241"));
        pBorder.setStyle(Paint.Style.FILL);
        pBorder.setAlpha(255);

        //计算背景矩形区域
        RectF rectBorder = new RectF();
        rectBorder.left = 0;
        rectBorder.top = 0;
        rectBorder.right = screenWidth;
        rectBorder.bottom = screenHeigh;
        //绘制背景矩形
        canvas.drawRoundRect(rectBorder, 20, 20, pBorder);

        //绘制提示
        TextPaint textPaint = new TextPaint();
        // The message is wrapped to the bitmap width minus 8, and nothing limits the layout's
        // height. The room above the buttons, from one fifth to three fifths of the height (96 to
        // 288 for a 480-high panel), bounds how many lines fit clear of them.
        textPaint.setTextSize(60);
        textPaint.setColor(tvDefaultColor);
        textPaint.setAntiAlias(true);
        //生成居中的多行文本布局
        StaticLayout layout = new StaticLayout(msg, textPaint, bitmap.getWidth() - 8, Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        //令画布位移至高度的百分之二十处
        canvas.translate(0, screenHeigh / 5);
        //绘制StaticLayout
        layout.draw(canvas);
        canvas.translate(0, -screenHeigh / 5);


        //绘制按钮边框（按钮背后只有一个边框）
        if (btnSelected == 1) {
            pBorder.setColor(btnBorderdSelectedColor);//选中
        } else {
            pBorder.setColor(btnBorderdDefaultColor);//默认
        }
        pBorder.setStyle(Paint.Style.STROKE);//空心（描边，框）
        pBorder.setAlpha(255);
        pBorder.setStrokeWidth(3);

        RectF rectBtnBorderdCancel = new RectF();
        // For the 864 by 480 panel, cancel spans x 86.4 to 388.8 and confirm spans x 475.2 to
        // 777.6, both with y 288 to 384.
        rectBtnBorderdCancel.left = rectBorder.left + (rectBorder.right - rectBorder.left) / 10;
        rectBtnBorderdCancel.top = rectBorder.bottom - (rectBorder.bottom - rectBorder.top) / 5 * 2;
        rectBtnBorderdCancel.right = rectBtnBorderdCancel.left + (rectBorder.right - rectBorder.left) / 10 * 7 / 2;
        rectBtnBorderdCancel.bottom = rectBtnBorderdCancel.top + (rectBorder.bottom - rectBorder.top) / 5;

        canvas.drawRoundRect(rectBtnBorderdCancel, 20, 20, pBorder);

        // Same rule as in landscape: the bounds are bitmap-relative and are overwritten by every
        // draw.
        btnCancelLeft = rectBtnBorderdCancel.left;
        btnCancelTop = rectBtnBorderdCancel.top;
        btnCancelRight = rectBtnBorderdCancel.right;
        btnCancelBottom = rectBtnBorderdCancel.bottom;

        //绘制按钮
        pBorder.setStyle(Paint.Style.FILL);
        if (btnSelected == 1) {
            pBorder.setColor(btnSelectedColor);//选中
            canvas.drawRoundRect(rectBtnBorderdCancel, 20, 20, pBorder);
        } else {
            pBorder.setColor(btnDefaultColor);//默认
            RectF rectBtnCancel = new RectF(rectBtnBorderdCancel);
            rectBtnCancel.left += 3;
            rectBtnCancel.top += 3;
            rectBtnCancel.right -= 3;
            rectBtnCancel.bottom -= 3;
            canvas.drawRoundRect(rectBtnCancel, 20, 20, pBorder);
        }

        //绘制按钮边框（按钮背后只有一个边框）
        if (btnSelected == 2) {
            pBorder.setColor(btnBorderdSelectedColor);//选中
        } else {
            pBorder.setColor(btnBorderdDefaultColor);//默认
        }
        pBorder.setStyle(Paint.Style.STROKE);//空心（描边，框）
        pBorder.setAlpha(255);
        pBorder.setStrokeWidth(3);

        RectF rectBtnBorderdConfirm = new RectF();
        rectBtnBorderdConfirm.right = rectBorder.right - (rectBorder.right - rectBorder.left) / 10;
        rectBtnBorderdConfirm.top = rectBorder.bottom - (rectBorder.bottom - rectBorder.top) / 5 * 2;
        rectBtnBorderdConfirm.left = rectBtnBorderdConfirm.right - (rectBorder.right - rectBorder.left) / 10 * 7 / 2;
        rectBtnBorderdConfirm.bottom = rectBtnBorderdConfirm.top + (rectBorder.bottom - rectBorder.top) / 5;

        canvas.drawRoundRect(rectBtnBorderdConfirm, 20, 20, pBorder);

        btnConfirmLeft = rectBtnBorderdConfirm.left;
        btnConfirmTop = rectBtnBorderdConfirm.top;
        btnConfirmRight = rectBtnBorderdConfirm.right;
        btnConfirmBottom = rectBtnBorderdConfirm.bottom;
        pBorder.setStyle(Paint.Style.FILL);
        if (btnSelected == 2) {
            pBorder.setColor(btnSelectedColor);//选中
            canvas.drawRoundRect(rectBtnBorderdConfirm, 20, 20, pBorder);
        } else {
            pBorder.setColor(btnDefaultColor);//默认
            RectF rectBtnConfirm = new RectF(rectBtnBorderdConfirm);
            rectBtnConfirm.left += 3;
            rectBtnConfirm.top += 3;
            rectBtnConfirm.right -= 3;
            rectBtnConfirm.bottom -= 3;
            canvas.drawRoundRect(rectBtnConfirm, 20, 20, pBorder);
        }

        //绘制字符
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        if (btnSelected == 1) {
            //说明是选中状态
            pBorder.setColor(tvSelectedColor);
        } else {
            pBorder.setColor(tvDefaultColor);
        }

        pBorder.setTextSize(45);
        pBorder.setTypeface(typeface);
        pBorder.setTextAlign(Align.CENTER);
        Rect bounds = new Rect();
        String str = MjI18N.getInstance().getI18NString("cancel");
        pBorder.getTextBounds(str, 0, str.length(), bounds);
        FontMetricsInt fontMetricsInt = pBorder.getFontMetricsInt();

        // Each button's own outline rectangle, not the panel, supplies tvCx and tvCy, so labels
        // stay centered however the panel is sized.
        float tvCx = rectBtnBorderdCancel.left + (rectBtnBorderdCancel.right - rectBtnBorderdCancel.left) / 2;
        float tvCy = rectBtnBorderdCancel.top + (rectBtnBorderdCancel.bottom - rectBtnBorderdCancel.top) / 2;
        float baseLineY = tvCy - fontMetricsInt.descent + (fontMetricsInt.descent - fontMetricsInt.ascent) / 2;
        canvas.drawText(MjI18N.getInstance().getI18NString("cancel"), tvCx, baseLineY, pBorder);


        //绘制字符
        if (btnSelected == 2) {
            pBorder.setColor(tvSelectedColor);
        } else {
            pBorder.setColor(tvDefaultColor);
        }
        pBorder.setTextSize(45);
        pBorder.setTypeface(typeface);
        pBorder.setTextAlign(Align.CENTER);
        bounds = new Rect();
        str = MjI18N.getInstance().getI18NString("confirm");
        pBorder.getTextBounds(str, 0, str.length(), bounds);
        fontMetricsInt = pBorder.getFontMetricsInt();

        tvCx = rectBtnBorderdConfirm.left + (rectBtnBorderdConfirm.right - rectBtnBorderdConfirm.left) / 2;
        tvCy = rectBtnBorderdConfirm.top + (rectBtnBorderdConfirm.bottom - rectBtnBorderdConfirm.top) / 2;
        baseLineY = tvCy - fontMetricsInt.descent + (fontMetricsInt.descent - fontMetricsInt.ascent) / 2;
        canvas.drawText(MjI18N.getInstance().getI18NString("confirm"), tvCx, baseLineY, pBorder);


        // As in landscape, the panel-sized bitmap is returned with no gaze pointer and no flip.
        return bitmap;
    }
}
