/*
 * Runs a falling-block matching game on a surface holder. A loop thread paces frames at about 50
 * ms, and each frame first updates and then draws whichever of three scenes is current: title,
 * play or game over. Touch events from the UI thread reach the same scene methods with a null
 * canvas, and both paths lock on the holder, so input never interleaves with a frame update. In
 * play, touches only set flags that the next update consumes. The update moves the controlled
 * piece through the blocks grid and, on landing, runs a chain of game-over check, match search,
 * blink, removal, settling and respawn, steered by deleteflg, deletedmoveflg and deletedflg. High
 * scores for each mode are read from shared preferences in init and written back at game over.
 */
package jp.eldeza.apli.iroiro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

public class MainThread extends Thread {

	/**
	 * Used for system services, shared preferences, toasts, and for setContentView and
	 * findViewById in the menu handler.
	 */
	private MainActivity	context			= null;
	/**
	 * Toasts are posted through this handler so that they run on its thread rather than on the
	 * loop thread.
	 */
	private Handler			handler			= null;
	/**
	 * Supplies the canvas for each frame, and also serves as the lock shared by run, onTouchEvent
	 * and setThreadLoop.
	 */
	private SurfaceHolder	holder			= null;

	/**
	 * Physical screen size in pixels; the height is reduced by USE_AD_H, which is 0 here.
	 */
	private int				SCREEN_WIDTH		= 0;
	private int				SCREEN_HEIGHT		= 0;
	/**
	 * The center of the 480x640 play area, not of the whole screen.
	 */
	private int				USE_CENTER_X		= 0;
	private int				USE_CENTER_Y		= 0;
	/**
	 * Left edge of the play area, which is centered horizontally; a 720 px wide screen gives 120,
	 * and a 400 px one gives -40, so the area spills off both sides.
	 */
	private int				USE_ORIGN_X			= 0;
	private int				USE_ORIGN_Y			= 0;
	private int				USE_AD_H              = 0;

	/**
	 * Indexes into the int[4] rectangles built by each scene: left, top, width and height, in that
	 * order.
	 */
	private static final int	BTN_X	= 0;
	private static final int	BTN_Y	= 1;
	private static final int	BTN_W	= 2;
	private static final int	BTN_H	= 3;

	// 経過時間(ミリ秒)
	private static final int		PROC_MILISEC				= 50;
	// 変更するカウンタ
	private static final int		SPEED_CHANGE_CNT			= 2000;
	// 使用する画面サイズ
	private static final int		USE_SCREEN_WIDTH			= 480;
	private static final int		USE_SCREEN_HEIGHT		= 640;

	// シーンID
	private static final int		SCRN_TITLE			= 1;
	private static final int		SCRN_PLAY			= 2;
	private static final int		SCRN_GAMEOVER			= 3;
	// シーン
	private int		scrn	= SCRN_TITLE;

	// 速度
	private static final int[]	FALL_SPEEDS				=
		{ 10, 8, 6, 4, 2, 1 };

	/**
	 * Created once in the constructor and only read afterwards; the text size of pBUTTON_STR (20)
	 * also sizes every button.
	 */
	private Paint	pSCREEN_BACKGROUND		= null;
	private Paint	pGAME_BACKGROUND		= null;
	private Paint	pBLOCKS_BACKGROUND		= null;
	private Paint	pBUTTON_BACK			= null;
	private Paint	pBUTTON_STR				= null;
	private Paint	pVOLUME_WAKU			= null;
	private Paint	pVOLUME_METER			= null;
	private Paint	pTITLE_STR				= null;
	private Paint	pGAMEOVER_STR			= null;
	private Paint	pHIGHSCORE_STR			= null;
	private Paint	pSCORE_STR				= null;

	/**
	 * Cleared through setThreadLoop; run checks it before each frame.
	 */
	private boolean		loopFlg		= true;

	/**
	 * down is held: a press on the down button sets it, and a release there or any other touch in
	 * the play area clears it. left, right and irekae are one-shot requests that the update
	 * consumes.
	 */
	private boolean		down		= false;
	private boolean		right		= false;
	private boolean		left		= false;
	private boolean		irekae		= false;

	// 画面表示用の全ブロック
	private ArrayList<Block>	dspAllBlocks		= new ArrayList<Block>();
	// 操作するブロック
	private ArrayList<Block>	ctrlBlocks			= new ArrayList<Block>();

	// 現在の速度
	private int				fall_speed				= 0;

	// ブロック
	private Block[][]		blocks					= null;

	// 上下カウンタ
	private int		game_cnt		= 0;
	/**
	 * deleteflg means the blink animation over deletes is running, deletedmoveflg means settled
	 * blocks are falling one step at a time, and deletedflg means the chain is over and the next
	 * piece should spawn.
	 */
	private boolean		deleteflg	= false;
	private boolean		deletedmoveflg	= false;
	private boolean		deletedflg	= false;
	/**
	 * combines holds the connected group found by check from one starting block; deletes collects
	 * every group of four or more in one pass.
	 */
	private ArrayList<Block>	combines	= new ArrayList<Block>();
	private ArrayList<Block>	deletes		= new ArrayList<Block>();
	/**
	 * The color kind that the recursive check matches against; checkDelete sets it afresh for each
	 * starting block.
	 */
	private int		target_kind		= 0;
	// アニメーションカウンタ
	private int		anime_cnt		= 0;
	/**
	 * Count how many controlled blocks have a free cell on that side this frame; the piece shifts
	 * only when the count equals the piece size.
	 */
	private int		leftmoveflg		= 0;
	private int		rightmoveflg	= 0;
	/**
	 * True in advanced mode. It is passed to each new Block, and it chooses between highscore1 and
	 * highscore2.
	 */
	private boolean		randflg		= true;
	private int		highscore1		= 0;
	private int		highscore2		= 0;
	/**
	 * point collects the chain's points and is added to score only when the chain ends.
	 * continue_cnt counts deletion rounds in the current chain, and delblock_cnt is the number of
	 * blocks removed in the latest round.
	 */
	private int		score			= 0;
	private int		point			= 0;
	private int		continue_cnt	= 0;
	private int		delblock_cnt	= 0;
	/**
	 * Read by the posted runnable when it runs, not when it is posted.
	 */
	private String		tstMsg	= null;
	/**
	 * Private preferences file "save"; the editor is kept for the writes made at game over.
	 */
	private SharedPreferences	preferences	= null;
	private SharedPreferences.Editor	editor	= null;

	Random	rnd		= new Random(); 

	/************************************************************************************************************************
	 * コンストラクタ
	 ***********************************************************************************************************************/
	public MainThread(SurfaceHolder holder, MainActivity context, Handler handler) {
		super();
		this.holder = holder;
		this.context = context;
		this.handler = handler;

		// ディスプレイ情報を取得
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// These sizes are computed once here and not recomputed anywhere else in this class.
		SCREEN_WIDTH = display.getWidth();
		SCREEN_HEIGHT = display.getHeight() - USE_AD_H;
		USE_ORIGN_X = (SCREEN_WIDTH - USE_SCREEN_WIDTH) / 2;
		USE_ORIGN_Y  = 0;
		USE_CENTER_X = USE_ORIGN_X + USE_SCREEN_WIDTH / 2;
		// Derived from the fixed 640 px area height rather than the screen height, so it is 320
		// whenever USE_AD_H is 0.
		USE_CENTER_Y = USE_SCREEN_HEIGHT / 2 - USE_AD_H;

		// セーブデータ取得
		preferences = context.getSharedPreferences("save", MainActivity.MODE_PRIVATE);
		editor = preferences.edit();

		// スクリーン背景
		this.pSCREEN_BACKGROUND = new Paint();
		this.pSCREEN_BACKGROUND.setColor(Color.BLACK);
		
		// ゲーム画面背景
		this.pGAME_BACKGROUND = new Paint();
		this.pGAME_BACKGROUND.setColor(Color.GRAY);

		// ブロック背景
		this.pBLOCKS_BACKGROUND = new Paint();
		this.pBLOCKS_BACKGROUND.setColor(Color.DKGRAY);

		// ボタン背景
		this.pBUTTON_BACK = new Paint();
		this.pBUTTON_BACK.setColor(Color.BLUE);

		// ボタン文字列
		this.pBUTTON_STR = new Paint();
		this.pBUTTON_STR.setColor(Color.WHITE);
		// Size 20 makes a button 3*20+10 = 70 px wide in play and 9*20 = 180 px wide on the title
		// screen.
		this.pBUTTON_STR.setTextSize(20);

		// 音量枠
		this.pVOLUME_WAKU = new Paint();
		this.pVOLUME_WAKU.setColor(Color.WHITE);
		this.pVOLUME_WAKU.setStrokeWidth(2);
		this.pVOLUME_WAKU.setStyle(Paint.Style.STROKE);
		
		// 音量メータ
		this.pVOLUME_METER = new Paint();
		this.pVOLUME_METER.setColor(Color.YELLOW);
		this.pVOLUME_METER.setTextSize(20);

		// タイトル文字列
		this.pTITLE_STR = new Paint();
		this.pTITLE_STR.setColor(Color.WHITE);
		this.pTITLE_STR.setTextSize(40);

		// ゲームオーバー文字列
		this.pGAMEOVER_STR = new Paint();
		this.pGAMEOVER_STR.setColor(Color.RED);
		this.pGAMEOVER_STR.setTextSize(40);

		// ハイスコア文字列
		this.pHIGHSCORE_STR = new Paint();
		this.pHIGHSCORE_STR.setColor(Color.YELLOW);
		this.pHIGHSCORE_STR.setTextSize(18);

		// スコア文字列
		this.pSCORE_STR = new Paint();
		this.pSCORE_STR.setColor(Color.MAGENTA);
		this.pSCORE_STR.setTextSize(18);
	}

	/************************************************************************************************************************
	 * run
	 ***********************************************************************************************************************/
	@Override
	public void run() {

		Canvas canvas = null;
		// High scores are loaded before the first frame, so the title screen can show them at
		// once.
		init();

		while (loopFlg) {
			try {
				// Pacing: if a frame takes 20 ms, the thread sleeps 30 ms; if it takes 50 ms or
				// more, the next frame starts at once.
				long start = System.currentTimeMillis();

				canvas = holder.lockCanvas();
				// lockCanvas can return null while the surface is unavailable; continue still
				// passes through finally, which skips posting when the canvas is null.
				if (canvas == null) {
					continue;
				}

				// メインのスレッド処理
				synchronized (holder) {
					// The update and the draw both run under the holder lock, so a touch or a
					// setThreadLoop call waits for the whole frame to finish.
					mainProc(canvas);
				}

				// 処理待ち
				long done = System.currentTimeMillis() - start;

				long left = (PROC_MILISEC - done);
				if (left > 0) {
					sleep(left);
				}
			}

			catch (Exception e) {
				// Any exception, including InterruptedException from sleep, is only printed, and
				// the loop goes on while loopFlg stays true.
				e.printStackTrace();
			}

			finally {
				if (canvas != null) {
					// Posting in finally releases the locked canvas even when mainProc throws.
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/************************************************************************************************************************
	 * スレッドループ変更
	 ***********************************************************************************************************************/
	public void setThreadLoop(boolean flg) {
		// Because this waits on the holder lock, the current frame finishes first, and the loop
		// stops at its next check.
		synchronized (holder) {
			this.loopFlg = flg;
		}
	}

	/************************************************************************************************************************
	 * スレッド終了
	 ***********************************************************************************************************************/
	public void exit() {
	}

	/************************************************************************************************************************
	 * タッチエベント
	 ***********************************************************************************************************************/
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reach the current scene with a null canvas, so only its touch branch runs. They
		// take the frame's lock, so a touch lands between frames.
		synchronized (holder) {
			switch (scrn) {
				case SCRN_TITLE:
					scrnTitle(null, event);
					break;
				case SCRN_PLAY:
					scrnPlay(null, event);
					break;
				case SCRN_GAMEOVER:
					scrnGameover(null, event);
					break;
			}
		}
			// Every event is reported as consumed, whether or not it hit a button.
			return true;
	}

	/************************************************************************************************************************
	 * メイン処理
	 ***********************************************************************************************************************/
	private void mainProc(Canvas canvas) {
		// 背景
		canvas.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, pSCREEN_BACKGROUND);

		// The scene is chosen once per frame. The (null, null) call runs the update branch, which
		// only the play scene has; the title and game-over scenes just build their rectangles. If
		// the update switches the scene (game over), this frame still draws the old one.
		switch (scrn) {
			case SCRN_TITLE:
				scrnTitle(null, null);
				scrnTitle(canvas, null);
				break;
			case SCRN_PLAY:
				scrnPlay(null, null);
				scrnPlay(canvas, null);
				break;
			case SCRN_GAMEOVER:
				scrnGameover(null, null);
				scrnGameover(canvas, null);
				break;
		}
	}

	/************************************************************************************************************************
	 * 初期化
	 ***********************************************************************************************************************/
	public void init() {
		// セーブデータからハイスコア取得
		highscore1 = preferences.getInt("highscore1", 0);
		highscore2 = preferences.getInt("highscore2", 0);
	}

	/************************************************************************************************************************
	 * 初回起動画面
	 ***********************************************************************************************************************/
	private void scrnTitle(Canvas canvas, MotionEvent evt) {

		// 開始ボタン
		int[] btnAdvanced = new int[4];
		// Nine text sizes wide, one per full-width character of the nine-character label, and
		// centered on USE_CENTER_X.
		int advanced_width = (int) (this.pBUTTON_STR.getTextSize() * 9);
		btnAdvanced[BTN_X] = USE_CENTER_X - advanced_width / 2;
		// The top is set so that drawing at top minus ascent (ascent is negative) puts the
		// baseline at USE_CENTER_Y+100, which is 420 px.
		btnAdvanced[BTN_Y] = (int) (USE_CENTER_Y + 50 + 50 + this.pBUTTON_STR.ascent());
		btnAdvanced[BTN_W] = advanced_width;
		// The height covers the text size plus the ascent and descent of the font.
		btnAdvanced[BTN_H] = (int) (this.pBUTTON_STR.getTextSize() + this.pBUTTON_STR.ascent() * -1 + this.pBUTTON_STR.descent());
		// 開始ボタン
		int[] btnBeginner = new int[4];
		int beginner_width = (int) (this.pBUTTON_STR.getTextSize() * 9);
		btnBeginner[BTN_X] = USE_CENTER_X - beginner_width / 2;
		// The baseline lands at USE_CENTER_Y+20+150, which is 490 px, below the advanced button.
		btnBeginner[BTN_Y] = (int) (USE_CENTER_Y + this.pBUTTON_STR.getTextSize() + 50 + 50 + 50 + this.pBUTTON_STR.ascent());
		btnBeginner[BTN_W] = beginner_width;
		btnBeginner[BTN_H] = (int) (this.pBUTTON_STR.getTextSize() + this.pBUTTON_STR.ascent() * -1 + this.pBUTTON_STR.descent());
		// Canvas
		if (canvas != null) {
			// 背景
			canvas.drawRect(USE_ORIGN_X, USE_ORIGN_Y, USE_ORIGN_X + USE_SCREEN_WIDTH, USE_ORIGN_Y + USE_SCREEN_HEIGHT, this.pGAME_BACKGROUND);
			// ----------
			// 上級編ボタン
			drawBtnRect(canvas, btnAdvanced, this.pBUTTON_BACK);
			canvas.drawText("上級編（字合わせ）", btnAdvanced[BTN_X], btnAdvanced[BTN_Y] - this.pBUTTON_STR.ascent(), this.pBUTTON_STR);
			// ----------
			// 初級編ボタン
			drawBtnRect(canvas, btnBeginner, this.pBUTTON_BACK);
			canvas.drawText("初級編（色合わせ）", btnBeginner[BTN_X], btnBeginner[BTN_Y] - this.pBUTTON_STR.ascent(), this.pBUTTON_STR);
			// ----------
			// タイトル
			canvas.drawText("《　いろいろ　》", USE_CENTER_X - this.pTITLE_STR.getTextSize() * 8 / 2f, USE_ORIGN_Y + 100 - this.pTITLE_STR.ascent(), this.pTITLE_STR);
			if(highscore1 > 0){
				String	strHighscore = "ハイスコア(上級)：" + highscore1;
				canvas.drawText(strHighscore, USE_CENTER_X - this.pHIGHSCORE_STR.getTextSize() * 8 / 2f, USE_ORIGN_Y + 140 - this.pHIGHSCORE_STR.ascent(), this.pHIGHSCORE_STR);
			}
			if(highscore2 > 0){
				String	strHighscore = "ハイスコア(初級)：" + highscore2;
				canvas.drawText(strHighscore, USE_CENTER_X - this.pHIGHSCORE_STR.getTextSize() * 8 / 2f, USE_ORIGN_Y + 180 - this.pHIGHSCORE_STR.ascent(), this.pHIGHSCORE_STR);
			}

		}
		// タッチ
		else if (evt != null) {
			// ----------
			// 上級編ボタン
			if (touchBtnRect(evt, btnAdvanced, MotionEvent.ACTION_DOWN)) {
				// Starting a game resets the grid, the lists, the speed index, the frame counter,
				// the score and the held down flag; the mode is stored in randflg.
				this.scrn = SCRN_PLAY;
				this.dspAllBlocks.clear();
				this.ctrlBlocks.clear();
				this.fall_speed = 0;

				// The grid is Block.SY rows by Block.SX columns, indexed blocks[y][x]. The last
				// indexes 12 and 5 used elsewhere depend on it.
				this.blocks = new Block[Block.SY][Block.SX];
				this.game_cnt = 0;
				this.score = 0;
				this.down = false;
				this.randflg = true;

				// Creates three blocks with arguments 2, 1 and 0, in that order. makeBlock
				// registers each one for drawing and in the grid, and this loop adds them to the
				// controlled piece directly.
				for (int i = 2; i >= 0; i--) {
					this.ctrlBlocks.add(makeBlock(i));
				}
			}
			// ----------
			// 初級編ボタン
			else if (touchBtnRect(evt, btnBeginner, MotionEvent.ACTION_DOWN)) {
				this.scrn = SCRN_PLAY;
				this.dspAllBlocks.clear();
				this.ctrlBlocks.clear();
				this.fall_speed = 0;

				this.blocks = new Block[Block.SY][Block.SX];
				this.game_cnt = 0;
				this.score = 0;
				this.down = false;
				// Same as the advanced start except for randflg false, which changes the blocks
				// made and the high score used.
				this.randflg = false;

				for (int i = 2; i >= 0; i--) {
					this.ctrlBlocks.add(makeBlock(i));
				}
			}
		}
	}

	/************************************************************************************************************************
	 * 画面表示
	 ***********************************************************************************************************************/
	private void scrnPlay(Canvas canvas, MotionEvent evt) {

		// スクリーン
		int[] btnScreen = new int[4];
		// The whole play area as a rectangle, used to catch touches that miss every button.
		btnScreen[BTN_X] = USE_ORIGN_X;
		btnScreen[BTN_Y] = USE_ORIGN_Y;
		btnScreen[BTN_W] = USE_SCREEN_WIDTH;
		btnScreen[BTN_H] = USE_SCREEN_HEIGHT;

		// 下ボタン
		int[] btnDown = new int[4];
		int downWidth = (int) (this.pBUTTON_STR.getTextSize() * 3) + 10;
		btnDown[BTN_X] = USE_CENTER_X - downWidth / 2;
		// With size 20, the down button's baseline sits at 455+80+50, which is 585 px, below the
		// row of the other three buttons.
		btnDown[BTN_Y] = (int) (USE_ORIGN_Y + 455 + this.pBUTTON_STR.getTextSize() * (3f + 1f) + 50 + this.pBUTTON_STR.ascent());
		btnDown[BTN_W] = downWidth;
		btnDown[BTN_H] = (int) (this.pBUTTON_STR.ascent() * -1.0f + this.pBUTTON_STR.descent()) * 3;

		// 左ボタン
		int[] btnLeft = new int[4];
		int leftWidth = (int) (this.pBUTTON_STR.getTextSize() * 3) + 10;
		// The left button starts at center-145 and the right at center+75, while the swap button
		// spans center-35 to center+35, leaving 40 px gaps on each side.
		btnLeft[BTN_X] = USE_CENTER_X - leftWidth / 2 - leftWidth - 40;
		btnLeft[BTN_Y] = (int) (USE_ORIGN_Y + 455 + this.pBUTTON_STR.getTextSize() * 1f + 20 + this.pBUTTON_STR.ascent());
		btnLeft[BTN_W] = leftWidth;
		// The side buttons are seven line heights tall, against three for the swap and down
		// buttons, so they reach down beside the down button.
		btnLeft[BTN_H] = (int) (this.pBUTTON_STR.ascent() * -1.0f + this.pBUTTON_STR.descent()) * 7;

		// 右ボタン
		int rightWidth = (int) (this.pBUTTON_STR.getTextSize() * 3) + 10;
		int[] btnRight = new int[4];
		btnRight[BTN_X] = USE_CENTER_X + rightWidth / 2 + 40;
		btnRight[BTN_Y] = (int) (USE_ORIGN_Y + 455 + this.pBUTTON_STR.getTextSize() * 1f + 20 + this.pBUTTON_STR.ascent());
		btnRight[BTN_W] = rightWidth;
		btnRight[BTN_H] = (int) (this.pBUTTON_STR.ascent() * -1.0f + this.pBUTTON_STR.descent()) * 7;

		// 入替ボタン
		int[] btnIrekae = new int[4];
		int irekaeWidth = (int) (this.pBUTTON_STR.getTextSize() * 3) + 10;
		btnIrekae[BTN_X] = USE_CENTER_X - irekaeWidth / 2;
		btnIrekae[BTN_Y] = (int) (USE_ORIGN_Y + 455 + this.pBUTTON_STR.getTextSize() * 1f + 20 + this.pBUTTON_STR.ascent());
		btnIrekae[BTN_W] = irekaeWidth;
		btnIrekae[BTN_H] = (int) (this.pBUTTON_STR.ascent() * -1.0f + this.pBUTTON_STR.descent()) * 3;

		// 描画
		if (canvas != null) {
			// 背景
			canvas.drawRect(USE_ORIGN_X, USE_ORIGN_Y, USE_ORIGN_X + USE_SCREEN_WIDTH, USE_ORIGN_Y + USE_SCREEN_HEIGHT, this.pGAME_BACKGROUND);
			// ----------
			// ブロック背景
			canvas.drawRect(USE_CENTER_X - 25 * 12 / 2, USE_ORIGN_Y, USE_CENTER_X + 25 * 12 / 2, USE_ORIGN_Y + 455, this.pBLOCKS_BACKGROUND);
			// ----------
			// 下ボタン
			drawBtnRect(canvas, btnDown, this.pBUTTON_BACK);
			canvas.drawText("　↓　", btnDown[BTN_X] + this.pBUTTON_STR.getTextSize() / 4f, btnDown[BTN_Y] - this.pBUTTON_STR.ascent(), this.pBUTTON_STR);
			// ----------
			// 左ボタン
			drawBtnRect(canvas, btnLeft, this.pBUTTON_BACK);
			canvas.drawText("　←　", btnLeft[BTN_X], btnLeft[BTN_Y] - this.pBUTTON_STR.ascent(), this.pBUTTON_STR);
			// ----------
			// 右ボタン
			drawBtnRect(canvas, btnRight, this.pBUTTON_BACK);
			canvas.drawText("　→　", btnRight[BTN_X], btnRight[BTN_Y] - this.pBUTTON_STR.ascent(), this.pBUTTON_STR);
			// ----------
			// 入替ボタン
			drawBtnRect(canvas, btnIrekae, this.pBUTTON_BACK);
			canvas.drawText("入　替", btnIrekae[BTN_X] + this.pBUTTON_STR.getTextSize() / 4f, btnIrekae[BTN_Y] - this.pBUTTON_STR.ascent(), this.pBUTTON_STR);
			// ----------
			// ブロック
			for(int i = 0; i < this.dspAllBlocks.size(); i++){
				this.dspAllBlocks.get(i).dsp(canvas, USE_CENTER_X, USE_ORIGN_Y);
			}
			// ----------
			// スコア
			String strScore = "得点：" + this.score;
			canvas.drawText(strScore, USE_SCREEN_WIDTH - (strScore.length() * this.pSCORE_STR.getTextSize()) - 100, USE_ORIGN_Y + 10 - this.pSCORE_STR.ascent(), this.pSCORE_STR);

		}
		else if (evt != null) {
			// ----------
			// 下ボタン：押下
			if (touchBtnRect(evt, btnDown, MotionEvent.ACTION_DOWN)) {
				this.down = true;
			}
			// ----------
			// 下ボタン：離上
			else if (touchBtnRect(evt, btnDown, MotionEvent.ACTION_UP)) {
				this.down = false;
			}
			// ----------
			// 左ボタン：押下
			else if (touchBtnRect(evt, btnLeft, MotionEvent.ACTION_DOWN)) {
				this.left = true;
				this.down = false;
			}
			// ----------
			// 右ボタン：押下
			else if (touchBtnRect(evt, btnRight, MotionEvent.ACTION_DOWN)) {
				this.right = true;
				this.down = false;
			}
			// ----------
			// 入替ボタン：押下
			else if (touchBtnRect(evt, btnIrekae, MotionEvent.ACTION_DOWN)) {
				this.irekae = true;
				this.down = false;
			}
			// ----------
			// スクリーン：押下
			else if (touchBtnRect(evt, btnScreen, MotionEvent.ACTION_DOWN)
					|| touchBtnRect(evt, btnScreen, MotionEvent.ACTION_MOVE)
					|| touchBtnRect(evt, btnScreen, MotionEvent.ACTION_UP)
			) {
				// Any other touch inside the play area, including move events, stops the fast
				// drop.
				this.down = false;
			}
		}
		// 更新処理
		else{
			// 上下カウント
			if(this.game_cnt >= SPEED_CHANGE_CNT){
				this.game_cnt = 0;
				if(this.fall_speed < FALL_SPEEDS.length - 1){
					this.fall_speed++;
				}
			}
			else{
				this.game_cnt++;
			}

			// ブロック入替
			if(this.irekae == true && this.ctrlBlocks.size() > 0){
				this.irekae = false;
				int tmp_bodyColor = this.ctrlBlocks.get(0).getBodyColor();
				int tmp_colorKind = this.ctrlBlocks.get(0).getColorKind();
				// 入替
				for(int i = 1; i < this.ctrlBlocks.size(); i++){
					this.ctrlBlocks.get(i - 1).setBodyColor(this.ctrlBlocks.get(i).getBodyColor());
					this.ctrlBlocks.get(i - 1).setColorKind(this.ctrlBlocks.get(i).getColorKind());
				}
				// 入替
				this.ctrlBlocks.get(this.ctrlBlocks.size() - 1).setBodyColor(tmp_bodyColor);
				this.ctrlBlocks.get(this.ctrlBlocks.size() - 1).setColorKind(tmp_colorKind);
			}
			// ブロック落下
			int		cnt = 0;
			this.leftmoveflg = 0;
			this.rightmoveflg = 0;
			// Each move updates the grid immediately, so a block earlier in the list frees its
			// cell before later blocks test theirs. With down held and a fall step due, a block
			// can move two rows in one frame.
			for(int i = 0; i < this.ctrlBlocks.size(); i++){
				Block tmpBlock = this.ctrlBlocks.get(i);
				// 下ボタン
				if(this.down == true){
					// 下端に達しておらず、下にブロックなし
					if(tmpBlock.getPY() + 1 < Block.SY && this.blocks[tmpBlock.getPY() + 1][tmpBlock.getPX()] == null){
						this.blocks[tmpBlock.getPY()][tmpBlock.getPX()] = null;
						tmpBlock.plusPY();
						this.blocks[tmpBlock.getPY()][tmpBlock.getPX()] = tmpBlock;
					}
					else{
						cnt++;
					}
				}
				// 左ボタン
				if(this.left == true){
					// Sideways moves are only counted here; they are applied after the loop, once
					// every block has been checked.
					if(tmpBlock.getPX() - 1 >= 0	// 左端に達しておらず
							&&	// かつ
							this.blocks[tmpBlock.getPY()][tmpBlock.getPX() - 1] == null	// 左にブロックなし
					){
						this.leftmoveflg++;
					}
				}
				// 右ボタン
				if(this.right == true){
					if(tmpBlock.getPX() + 1 < Block.SX	// 右端に達しておらず
							&&	// かつ
							this.blocks[tmpBlock.getPY()][tmpBlock.getPX() + 1] == null	// 右にブロックなし
					){
						this.rightmoveflg++;
					}
				}
				// 落下
				if(tmpBlock.doFallSpeedLpCnt() == true){
					// The counter is reloaded from the current speed each time it fires, so a
					// speed-up takes effect from the next step.
					tmpBlock.setFallSpeedLpCnt(FALL_SPEEDS[this.fall_speed]);
					// 下端に達しておらず、下にブロックなし
					if(tmpBlock.getPY() + 1 < Block.SY && this.blocks[tmpBlock.getPY() + 1][tmpBlock.getPX()] == null){
						this.blocks[tmpBlock.getPY()][tmpBlock.getPX()] = null;
						tmpBlock.plusPY();
						this.blocks[tmpBlock.getPY()][tmpBlock.getPX()] = tmpBlock;
					}
					else{
						cnt++;
					}
				}
			}
			// Sideways requests are one-shot and are dropped even when the move was not possible.
			this.left = false;
			this.right = false;
			// A landing is recognised when a fast drop or a fall step was blocked for all three
			// blocks this frame; with both blocked, six are counted.
			if(cnt >= 3){
				// 操作ブロックをクリア
				this.ctrlBlocks.clear();
				// ゲームオーバー判定
				
				if(checkGameover()){
					// Returning here skips deletion, the sideways move and the respawn for this
					// frame.
					return;
				}
				// 消去判定
				checkDelete();
				this.continue_cnt = 0;
				this.point = 0;
			}
			// ブロック移動
			for(int i = 0; i < this.ctrlBlocks.size(); i++){
				Block tmpBlock = this.ctrlBlocks.get(i);
				// 左のブロック移動
				if(this.leftmoveflg == this.ctrlBlocks.size()){
					this.blocks[tmpBlock.getPY()][tmpBlock.getPX()] = null;
					tmpBlock.minusPX();
					this.blocks[tmpBlock.getPY()][tmpBlock.getPX()] = tmpBlock;
				}
				// 右のブロック移動
				else if(this.rightmoveflg == this.ctrlBlocks.size()){
					this.blocks[tmpBlock.getPY()][tmpBlock.getPX()] = null;
					tmpBlock.plusPX();
					this.blocks[tmpBlock.getPY()][tmpBlock.getPX()] = tmpBlock;
				}
			}
			// 消去フラグ
			if(this.deleteflg == true){
				this.anime_cnt++;
				// On odd counts the blocks are shown and on even counts hidden, so eight frames
				// give four blinks, and at 8 they are hidden when removed.
				if(this.anime_cnt % 2 == 1){
					for(int i = 0; i < this.deletes.size(); i++){
						this.deletes.get(i).setNodspFlg(false);
					}
				}
				else{
					for(int i = 0; i < this.deletes.size(); i++){
						this.deletes.get(i).setNodspFlg(true);
					}
				}
				if(this.anime_cnt == 8){
					this.continue_cnt++;
					this.delblock_cnt = this.deletes.size();
					// 10 times the round number times the blocks beyond three. For example,
					// removing 4 in round 1 gives 10*1*1 = 10, and removing 5 in round 2 gives
					// 10*2*2 = 40. Two groups of 4 in one round count as 8, giving 10*1*5 = 50.
					this.point += (10 * this.continue_cnt) * (this.delblock_cnt - 3);
					for(int i = 0; i < this.deletes.size(); i++){
						Block	_waitdelblock = this.deletes.get(i);
						this.blocks[_waitdelblock.getPY()][_waitdelblock.getPX()] = null;
						this.dspAllBlocks.remove(_waitdelblock);
					}
					this.deleteflg = false;
					this.anime_cnt = 0;
					// One settle step runs right after removal; if anything fell, settling
					// continues, and otherwise the chain ends.
					this.deletedmoveflg = checkMove();
					this.deletedflg = !this.deletedmoveflg;
				}
			}
			// 移動チェック
			if(this.deletedmoveflg == true){
			    this.anime_cnt++;
	            // Settling drops blocks one row every fourth frame. When nothing moves anymore, a
	            // new search starts the next round, which then scores with a higher continue_cnt.
	            if (this.anime_cnt == 4){
                    this.anime_cnt = 0;
                    this.deletedmoveflg = checkMove();
                    if (this.deletedmoveflg == false){
                        checkDelete();
                    }
	            }
			}
			// 消去フラグ
			if(this.deletedflg == true){
				this.deletedflg = false;
				// 操作するブロック(カラムの数)分のブロックを作成する
				for (int i = 2; i >= 0; i--) {
					setCtrlBlock(makeBlock(i));
				}
				// The chain's points are credited only now, after the last round has settled.
				this.score += this.point;
			}
		}
	}

	/************************************************************************************************************************
	 * 画面表示
	 ***********************************************************************************************************************/
	private void scrnGameover(Canvas canvas, MotionEvent evt) {

		// 戻るボタン
		int[] btnBack = new int[4];
		// Five text sizes wide, matching the five-character label.
		int back_width = (int) (this.pBUTTON_STR.getTextSize() * 5);
		btnBack[BTN_X] = USE_CENTER_X - back_width / 2;
		// Baseline at USE_CENTER_Y+200, which is 520 px.
		btnBack[BTN_Y] = (int) (USE_CENTER_Y + 50 + 50 + 50 + 50 + this.pBUTTON_STR.ascent());
		btnBack[BTN_W] = back_width;
		btnBack[BTN_H] = (int) (this.pBUTTON_STR.getTextSize() + this.pBUTTON_STR.ascent() * -1 + this.pBUTTON_STR.descent());

		if (canvas != null) {
			// 背景
			canvas.drawRect(USE_ORIGN_X, USE_ORIGN_Y, USE_ORIGN_X + USE_SCREEN_WIDTH, USE_ORIGN_Y + USE_SCREEN_HEIGHT, this.pGAME_BACKGROUND);
			// ----------
			// 戻るボタン
			drawBtnRect(canvas, btnBack, this.pBUTTON_BACK);
			canvas.drawText("最初に戻る", btnBack[BTN_X], btnBack[BTN_Y] - this.pBUTTON_STR.ascent(), this.pBUTTON_STR);
			// ----------
			// ゲームオーバー
			canvas.drawText("ゲームオーバー", USE_CENTER_X - this.pGAMEOVER_STR.getTextSize() * 7 / 2f, USE_ORIGN_Y + 100 - this.pGAMEOVER_STR.ascent(), this.pGAMEOVER_STR);
			// ----------
			// ハイスコア
			String	strHighscore = "";
			// Shows the high score of the mode just played, which checkGameover has already
			// updated.
			if(this.randflg){
				strHighscore = "ハイスコア(上級)：" + this.highscore1;
			}
			else{
				strHighscore = "ハイスコア(初級)：" + this.highscore2;
			}
			canvas.drawText(strHighscore, USE_CENTER_X - this.pHIGHSCORE_STR.getTextSize() * 8 / 2f, USE_ORIGN_Y + 170 - this.pHIGHSCORE_STR.ascent(), this.pHIGHSCORE_STR);
			// スコア(今回)
			String	strScore = "今回の得点：" + this.score;
			canvas.drawText(strScore, USE_CENTER_X - this.pSCORE_STR.getTextSize() * 8 / 2f, USE_ORIGN_Y + 200 - this.pSCORE_STR.ascent(), this.pSCORE_STR);

		}
		else if (evt != null) {
			// ----------
			// 戻るボタン
			if (touchBtnRect(evt, btnBack, MotionEvent.ACTION_DOWN)) {
				// Only the scene changes here; the game state is reset when a start button on the
				// title screen is pressed.
				this.scrn = SCRN_TITLE;
			}
		}
	}

	/************************************************************************************************************************
	 * Showメッセージ
	 ***********************************************************************************************************************/
	private void showToastMessage(String strMessage) {
		// The runnable reads tstMsg when it runs on the handler's thread, so it shows whatever the
		// field holds at that moment.
		this.tstMsg = strMessage;

		// 表示ハンドラー
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, tstMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/************************************************************************************************************************
	 * 乱数を返します
	 ***********************************************************************************************************************/
	public int rand(int no){
		// Returns a value from 0 to no-1; Random.nextInt throws IllegalArgumentException if no is
		// not positive.
		return this.rnd.nextInt(no);
	}

	/************************************************************************************************************************
	 * ボタン矩形描画
	 ***********************************************************************************************************************/
	public void drawBtnRect(Canvas canvas, int[] rect, Paint pRect) {
		// The rectangle runs from (x, y) to (x+w, y+h).
		canvas.drawRect(rect[BTN_X], rect[BTN_Y], rect[BTN_X] + rect[BTN_W], rect[BTN_Y] + rect[BTN_H], pRect);
	}

	/************************************************************************************************************************
	 * タッチ判定
	 ***********************************************************************************************************************/
	public boolean touchBtnRect(MotionEvent evt, int[] btn, int mode) {
		// The action must equal mode exactly, and the inequalities are strict, so a touch exactly
		// on an edge misses.
		return evt.getAction() == mode
				&& evt.getX() > btn[BTN_X] && evt.getX() < btn[BTN_X] + btn[BTN_W]
						&& evt.getY() > btn[BTN_Y] && evt.getY() < btn[BTN_Y] + btn[BTN_H];
	}

	/************************************************************************************************************************
	 * ブロック捜査
	 ***********************************************************************************************************************/
	public void check(Block block){
		// Flood fill over orthogonal neighbours. Only blocks of the target kind get the checked
		// flag, so a block of another kind can still be reached for a different target later.
		if(block.getCheckedFlg() == true){
			return;
		}

		if(this.target_kind == block.getColorKind()){
			block.setCheckedFlg(true);
			this.combines.add(block);

			// 上にブロックがあれば
			if(block.getPY() > 0 && this.blocks[block.getPY() - 1][block.getPX()] != null){
				check(this.blocks[block.getPY() - 1][block.getPX()]);
			}
			// 左にブロックがあれば
			if(block.getPX() > 0 && this.blocks[block.getPY()][block.getPX() - 1] != null){
				check(this.blocks[block.getPY()][block.getPX() - 1]);
			}
			if(block.getPY() < 12 && this.blocks[block.getPY() + 1][block.getPX()] != null){
				check(this.blocks[block.getPY() + 1][block.getPX()]);
			}
			if(block.getPX() < 5 && this.blocks[block.getPY()][block.getPX() + 1] != null){
				check(this.blocks[block.getPY()][block.getPX() + 1]);
			}

		}

	}

	 /************************************************************************************************************************
	  * ブロック捜査
	  ***********************************************************************************************************************/
	public void checkDelete(){
		// Checked flags are reset once per pass, not once per starting block. A block already in a
		// group therefore returns at once for later starts, leaving their combines empty, and each
		// block enters deletes at most once.
		this.deletes.clear();
		for(int i = 0; i < this.dspAllBlocks.size(); i++){
			Block tmpBlock = this.dspAllBlocks.get(i);
			tmpBlock.resetCheckedFlg();
		}
		for(int i = 0; i < this.dspAllBlocks.size(); i++){
			Block tmpBlock = this.dspAllBlocks.get(i);
			this.combines.clear();
			this.target_kind = tmpBlock.getColorKind();

			check(tmpBlock);

			// Four or more connected blocks of one kind form a match.
			if(this.combines.size() >= 4){
				for(int j = 0; j < this.combines.size(); j++){
					this.deletes.add(this.combines.get(j));
				}
			}
		}
		// Exactly one of the two flags is set, which decides whether the play update blinks
		// matches or spawns the next piece.
		if(this.deletes.size() == 0){
			this.deletedflg = true;
		}
		else{
			this.deleteflg = true;
		}
	}

	 /************************************************************************************************************************
	  * ブロック捜査
	  ***********************************************************************************************************************/
	public boolean checkMove(){
		// Drops every block that has an empty cell below it by one row, and reports whether
		// anything moved. Rows are scanned bottom-up from 11 to 0, so a block moved into row y+1
		// is not seen again in the same pass and falls at most one row per call. Row 12 has no row
		// below it.
		boolean flg = false;
		// 消去後、下が空いているブロックを1段落下
		for (int y2 = 11; y2 >= 0; y2--) {
			for (int x2 = 0; x2 < Block.SX; x2++) {
				// ブロックあり
				if (this.blocks[y2][x2] != null) {
					Block _tmpBlock = this.blocks[y2][x2];
					// 下にブロックがない場合、下に移動
					if (this.blocks[y2 + 1][x2] == null) {
						this.blocks[_tmpBlock.getPY()][_tmpBlock.getPX()] = null;
						_tmpBlock.plusPY();
						this.blocks[_tmpBlock.getPY()][_tmpBlock.getPX()] = _tmpBlock;
						flg = true;
					}
				}
			}
		}
		return flg;
	}

	/************************************************************************************************************************
	 * Dp->Px
	 ***********************************************************************************************************************/
	public static float convertDp2Px(float dp, Context context) {

		// For example, 10 dp at density 2.0 gives 20 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/************************************************************************************************************************
	 * Px->Dp
	 ***********************************************************************************************************************/
	public static float convertPx2Dp(int px, Context context) {

		// The int pixel value is divided by the float density, so the result keeps its fraction.
		return px / context.getResources().getDisplayMetrics().density;
	}

	/************************************************************************************************************************
	 * ブロック作成
	 ***********************************************************************************************************************/
	public Block makeBlock(int pos_y){
		Block block = new Block(pos_y, this.randflg);
		// The new block starts its fall counter from the current speed.
		block.setFallSpeedLpCnt(FALL_SPEEDS[this.fall_speed]);
		// Registers the block for drawing and deletion checks, and in the grid, so that no other
		// block of the new piece can fall into its cell. The caller decides whether it joins the
		// controlled piece.
		this.dspAllBlocks.add(block);
		this.blocks[block.getPY()][block.getPX()] = block;
		return block;
	}

	public void setCtrlBlock(Block block){
		this.ctrlBlocks.add(block);
	}

	public boolean checkGameover(){
		for(int i = 0; i < this.dspAllBlocks.size(); i++){
			Block	_tmp_blk = this.dspAllBlocks.get(i);
			// Game over is any block in column 2 of row 0 once a piece has landed.
			if(_tmp_blk.getPX() == 2 && _tmp_blk.getPY() == 0){
				// ゲームオーバー
				this.scrn = SCRN_GAMEOVER;
				if(this.randflg){
					if(this.highscore1 < this.score){
						this.highscore1 = this.score;
					}
					// The mode's high score is written even when it was not beaten.
					this.editor.putInt("highscore1", this.highscore1);
				}
				else{
					if(this.highscore2 < this.score){
						this.highscore2 = this.score;
					}
					this.editor.putInt("highscore2", this.highscore2);
				}
				// commit writes synchronously on this thread before returning.
				this.editor.commit();
				return true;
			}
		}
		return false;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true keeps the menu shown every time.
		return true;
	}

	/************************************************************************************************************************
	 * オプションメニュー作成
	 ***********************************************************************************************************************/
	public boolean onCreateOptionsMenu(Menu menu) {

		// 「プライバシーポリシー」メニューを表示
		menu.add(Menu.NONE, 1, Menu.NONE, "プライバシーポリシー");
		// ホームページメニューを表示
		menu.add(Menu.NONE, 2, Menu.NONE, "ExampleSoft Home Page");

		// The item ids 1 and 2 are the cases handled in onOptionsItemSelected.
		return true;
	}

	/************************************************************************************************************************
	 * オプションメニュー選択
	 ***********************************************************************************************************************/
	public boolean onOptionsItemSelected(MenuItem item) {

		// 選択されたメニューによって処理を振り分け
		switch (item.getItemId()) {
	    // 「プライバシーポリシー」
	    case 1:
	    	// Replaces the activity's whole content with the main layout and loads the privacy
	    	// policy page into its WebView.
	    	context.setContentView(R.layout.main);
	    	WebView webView = (WebView) context.findViewById(R.id.webview);
			// プライバシーポリシーのURLをWebViewに表示させる
			webView.loadUrl("https://www.examplesoft.example/android_appli/ex/privacy_policy.html");

			break;
	    // ホームページ
	    case 2:
	    	context.setContentView(R.layout.main);
			WebView webView2 = (WebView) context.findViewById(R.id.webview);
			// WebViewでJavaScriptを使わせる設定
			webView2.getSettings().setJavaScriptEnabled(true);
			// JavaScript is enabled only for the home page view.
			webView2.loadUrl("https://www.examplesoft.example/home/");
			break;
		}

		// Returns true for every item, including ids that match no case.
		return true;
	}

}
