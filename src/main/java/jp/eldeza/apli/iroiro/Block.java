/*
 * Models one cell-sized block that shows a color word from COLOR_STRS drawn in a paint color from
 * COLORS, and the two may not match. Each block keeps a grid position, with column pX limited to
 * 0..SX-1 and row pY limited to 0..SY-1 by the plus and minus movers, along with a countdown
 * counter, a checked flag and a hide flag. dsp turns the grid cell into a pixel rectangle relative
 * to the canvas origin it is given and centers the word inside it.
 */
package jp.eldeza.apli.iroiro;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class Block {
    public static final String[] COLOR_STRS =
            {"赤", "青", "緑", "黄", "紫", "白"};
    /**
     * This array runs parallel to COLOR_STRS: the same index names and paints the same color. The
     * constructor taking randflg uses colorKind as a COLORS index, so both arrays must keep the
     * same length and order.
     */
    public static final int[] COLORS =
            {Color.RED, Color.rgb(100, 100, 255), Color.GREEN,
                    Color.YELLOW, Color.rgb(124, 75, 141), Color.WHITE};
    /**
     * WIDTH and HEIGHT give the pixel size of one grid cell.
     */
    public static final int WIDTH = 50, HEIGHT = 35;
    /**
     * SX columns by SY rows, so valid cells are columns 0..5 and rows 0..12; LINE_W is the
     * rectangle stroke width.
     */
    public static final int SX = 6, SY = 13, LINE_W = 5;
    /**
     * x and y hold the pixel corner computed by the last dsp call and are recomputed on every
     * draw.
     */
    private int x = 0, y = 0, pX = 0, pY = 0, colorKind = 0, bodyColor = 0,
            fall_speed_lpcnt = 0;
    private Paint pStr = null,pBody=null;
    private boolean checkedflg = false, nodspflg = false;
    private Random rnd = new Random();

    /**
     * Picks the word and the paint color independently and starts the block at column 2, row 0.
     */
    public Block() {
        colorKind = rand(COLOR_STRS.length);
        bodyColor = rand(COLORS.length);
        pX = 2;
        pY = 0;

        pStr = new Paint();
        pStr.setColor(COLORS[bodyColor]);
        pStr.setTextSize(25);

        pBody = new Paint();
        pBody.setColor(COLORS[bodyColor]);
        pBody.setStrokeWidth(LINE_W);
        pBody.setStyle(Paint.Style.STROKE);
    }

    public Block(int pY, boolean randflg) {
        colorKind = rand(COLOR_STRS.length);

        pX = 2;
        this.pY = pY;
        // When randflg is false, the word and the paint always match. When it is true, the color is
        // drawn on its own and may still match.
        if(randflg){
            bodyColor = rand(COLORS.length);
        }else {
            bodyColor = colorKind;
        }


        pStr = new Paint();
        pStr.setTextSize(25);

        pBody = new Paint();
        pBody.setColor(COLORS[bodyColor]);
        pBody.setStrokeWidth(LINE_W);
        pBody.setStyle(Paint.Style.STROKE);

    }

    /**
     * Both colorKind and bodyColor index the static arrays, so each must be in 0..5 or the COLORS
     * lookup below throws.
     */
    public Block(int colorKind, int pX, int pY, int bodyColor) {
        this.colorKind = colorKind;
        this.pX = pX;
        this.pY = pY;
        this.bodyColor = bodyColor;


        pStr = new Paint();
        pStr.setColor(COLORS[this.bodyColor]);
        pStr.setTextSize(25);

        pBody = new Paint();
        pBody.setColor(COLORS[this.bodyColor]);
        pBody.setStrokeWidth(LINE_W);
        pBody.setStyle(Paint.Style.STROKE);
    }

    private int rand(int n) {
        return rnd.nextInt(n);
    }

    /**
     * Decrements the counter and reports true once it reaches zero or below, clamping it at 0;
     * after setFallSpeedLpCnt(3) the calls return false, false, true, and they keep returning true
     * until the counter is set again.
     */
    public boolean doFallSpeedLpCnt() {
        boolean retFlg = false;
        fall_speed_lpcnt--;
        if (fall_speed_lpcnt <= 0) {
            fall_speed_lpcnt = 0;
            retFlg = true;
        }
        return retFlg;
    }

    public int getBodyColor() {
        return bodyColor;
    }

    public boolean getCheckedFlg() {
        return checkedflg;
    }

    public int getColorKind() {
        return colorKind;
    }

    public int getFallSpeedLpCnt() {
        return fall_speed_lpcnt;
    }

    public int getPX() {
        return pX;
    }

    public int getPY() {
        return pY;
    }

    /**
     * Stops at column 0 and returns the resulting column, so a caller can compare it with the old
     * value to see whether the block moved.
     */
    public int minusPX() {
        if (pX != 0) {
            pX--;
        }
        return pX;
    }

    /**
     * Caps the column at SX-1 = 5.
     */
    public int plusPX() {
        if (pX < SX - 1) {
            pX++;
        }
        return pX;
    }

    /**
     * Caps the row at SY-1 = 12, the bottom row; it never wraps.
     */
    public int plusPY() {
        if (pY < SY - 1) {
            pY++;
        }
        return pY;
    }

    public void resetCheckedFlg() {
        this.checkedflg = false;
    }

    public void resetFallSpeedLpCnt() {
        fall_speed_lpcnt = 0;
    }

    public void setBodyColor(int bodyColor) {
        this.bodyColor = bodyColor;
    }

    public void setCheckedFlg(boolean checkedflg) {
        this.checkedflg = checkedflg;
    }

    public void setColorKind(int colorKind) {
        this.colorKind = colorKind;
    }

    public void setFallSpeedLpCnt(int fall_speed_lpcnt) {
        this.fall_speed_lpcnt = fall_speed_lpcnt;
    }

    public void setNodspFlg(boolean f) {
        this.nodspflg = f;
    }

    public void setPX(int pX) {
        this.pX = pX;
    }

    public void setPY(int pY) {
        this.pY = pY;
    }

    /**
     * ブロック描画
     */
    public void dsp(Canvas c, int cX, int cY) {
        if (nodspflg) {
            return;
        }
        // Both paints are recolored on every draw, so setBodyColor shows at once. This also sets
        // pStr's color, which the randflg constructor leaves unset.
        pStr.setColor(COLORS[bodyColor]);

        pBody.setColor(COLORS[bodyColor]);
        // Centers the 300-pixel-wide grid (6 × 50) on cX and shifts it by half the stroke (5/2 = 2
        // in integer math); for cX = 400 and pX = 2 this gives 400 - 150 - 2 + 100 = 348.
        x = cX - (SX * WIDTH / 2) - (LINE_W / 2) + (pX * WIDTH);
        y = cY + (pY * HEIGHT);
        c.drawRect(x, y, x + WIDTH, y + HEIGHT, pBody);

        // Estimates the text width as character count times text size, which treats each glyph as
        // square; a one-character word at size 25 gives 25, so centerX = (50 - 25) / 2 = 12.5.
        float fStrLen = (COLOR_STRS[colorKind].length()) * pStr.getTextSize();
        float centerX = (WIDTH - fStrLen) / 2f;
        float fontHeight = pStr.descent() - pStr.ascent();
        // Vertical padding inside the cell; subtracting ascent (a negative value) below moves the
        // baseline down so the top of the glyph sits at y + centerY.
        float centerY = (HEIGHT - fontHeight) / 2f;

        c.drawText(COLOR_STRS[colorKind], x + centerX, y - pStr.ascent() + centerY, pStr);
    }

}
