/*
 * Runs a tile-linking fireworks game on a full-screen canvas, with a 7 by 5 grid of rotatable
 * tiles, a key-driven cursor and a level timer. Everything is drawn into backBuffer, which paint
 * copies to the screen. The level, firing, rocket and falling workers each draw one step, call
 * repaint and wait, and paint wakes them again through their start methods, so each paint advances
 * one step. After a tile turns, paint runs resolveEdges, which passes a group touching both side
 * columns to startFiring; scoring, rockets and a refill then follow. run times the level, and all
 * of these share the volatile flags playing, firing, falling, rocketing and paused.
 */
package velmerio;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FireworkCanvas extends FullCanvas implements Runnable {

    /**
     * Owning MIDlet. It supplies the option, main and name input screens, the shared word and
     * button images, the display, and the state string that the level thread checks.
     */
    public VelmeRio game;

    private Display display;
    /**
     * Off-screen image the size of the canvas. paint and all four workers draw here, and paint
     * copies it to the screen with a single drawImage.
     */
    Image backBuffer = null;
    Graphics backGraphics = null;
    /**
     * level is the number the next setup uses, because the level thread increments it right after
     * each setup. shotsLeft counts the right-edge cells still to fire. bottomCount is the number
     * of right-edge cells in the group now firing, and bonusCount is how many coin tiles the
     * refill may still create.
     */
    int level,  shotsLeft,  score,  bottomCount,  bonusCount;
    Image background = null;
    Image house = null;
    Image frame = null;
    Image lightOn = null;
    Image lightOff = null;
    Image rocketIcon = null;
    Image rocket = null;
    Image levelUpImage = null;
    Image loseImage = null;
    /**
     * Indexed [spriteIndex(pattern, offset)][stateToFrame(state)], which gives 15 tile
     * orientations by 4 state frames.
     */
    Image sprites[][] = null;
    /**
     * coins[0] is drawn over tiles whose coin is 1, and coins[1] over tiles whose coin is 2.
     */
    Image coins[] = null;
    /**
     * Indexed [row][col]. Each cell's yValue and xValue hold that same row and column, and
     * setGroupState and the workers use them to find the cell again.
     */
    ShiftRegister[][] grid = null;
    final byte rows,  cols;
    final int cellWidth,  cellHeight;
    int cursorCol = 0,  cursorRow = 0;
    /**
     * Time at which timing became true. Resuming from the pause menu moves it forward by the
     * length of the pause.
     */
    long timerStart = 0;
    volatile boolean timing = false;
    /**
     * Set when a level ends as lost or won, and paint draws the matching overlay while playing.
     * startLevel reads showingLevelUp to keep the level rather than start a new game.
     */
    boolean showingLose = false,  showingLevelUp = false;
    /**
     * bgDrawn means the background and frame are already in backBuffer. firing, falling and
     * rocketing say which worker animation runs. repaintCells asks the next paint to re-run
     * resolveEdges. playing means a level is set up and live.
     */
    volatile boolean bgDrawn,  firing,  falling,  rocketing,  repaintCells,  playing = false;
    /**
     * difficulty is 0, 1 or 2 (easy, medium, hard) and scales both scores and level time. A
     * soundOn of 0 enables both sound clips.
     */
    int difficulty,  soundOn;
    /**
     * Lengths in ms of the last firing and falling animations, which run subtracts once from the
     * elapsed time.
     */
    long firingElapsed = 0,  fallElapsed = 0;
    volatile boolean paused;
    /**
     * Pixel position of the grid's top-left corner on the canvas.
     */
    byte gridX = 53,  gridY = 38;
    Font myFont;

    /**
     * Cells collected by the current spreadFire walk. It is emptied after each start cell of
     * resolveEdges.
     */
    Vector cluster;
    /**
     * Snapshot of the cluster taken when a group fires. It is non-null while that group is being
     * processed, and startFiring refuses new groups until then.
     */
    ShiftRegister[] firedCells;
    Random random = new Random();
    String str;

    Thread gameThread;
    /**
     * Each worker is created on first use. It keeps looping only while its field still refers to
     * it, so clearing the field and waking it ends the thread.
     */
    Thread firingThread = null,  fallingThread = null,  rocketThread = null;

    HighScoreTable scores;

    Sound rotateSound;

    Sound fireSound;
    /**
     * Selected pause-menu entry. 0 resumes the game and any other value returns to the main
     * screen.
     */
    int menuIndex = 0;
    volatile boolean menuOpen = false;
    /**
     * Values of firing and falling when the menu opened, restored on resume.
     */
    boolean savedFiring,  savedFalling;
    long startPause = 0,  endPause = 0;
    /**
     * Level length in ms, which the level thread sets from difficulty, level and shotsLeft.
     */
    int levelDuration;
    long theTime;
    int width,  height;

    /**
     * Reads the difficulty and sound options only here, so a later change takes effect only on a
     * new canvas. Creates the back buffer and starts gameThread, then loads the images and clips
     * and builds the empty grid. An image that fails to load is reported and stays null.
     */
    public FireworkCanvas(VelmeRio midlet, Display display) {
        game = midlet;
        this.display = display;
        difficulty = game.mainScreen.optionCanvas.difficulty;
        soundOn = game.mainScreen.optionCanvas.soundOn;
        cluster = new Vector();
        width = getWidth();
        height = getHeight();
        backBuffer = Image.createImage(width, height);
        backGraphics = backBuffer.getGraphics();
        paused = false;
        // run() loops without sleeping or waiting.
        gameThread = new Thread(this);
        gameThread.setPriority(Thread.MIN_PRIORITY);
        gameThread.start();
        playing = false;
        firing = false;
        falling = false;
        rocketing = false;
        try {
            house = Image.createImage("/res/house.png");
            frame = Image.createImage("/res/frame.png");
            // Row p holds the four state frames of tile orientation p, in the order spriteIndex
            // numbers them.
            sprites = new Image[15][4];
            sprites[0][0] = Image.createImage("/res/1-1.png");
            sprites[0][1] = Image.createImage("/res/1-2.png");
            sprites[0][2] = Image.createImage("/res/1-3.png");
            sprites[0][3] = Image.createImage("/res/1-4.png");
            sprites[1][0] = Image.createImage("/res/2-1.png");
            sprites[1][1] = Image.createImage("/res/2-2.png");
            sprites[1][2] = Image.createImage("/res/2-3.png");
            sprites[1][3] = Image.createImage("/res/2-4.png");
            sprites[2][0] = Image.createImage("/res/3-1.png");
            sprites[2][1] = Image.createImage("/res/3-2.png");
            sprites[2][2] = Image.createImage("/res/3-3.png");
            sprites[2][3] = Image.createImage("/res/3-4.png");
            sprites[3][0] = Image.createImage("/res/4-1.png");
            sprites[3][1] = Image.createImage("/res/4-2.png");
            sprites[3][2] = Image.createImage("/res/4-3.png");
            sprites[3][3] = Image.createImage("/res/4-4.png");
            sprites[4][0] = Image.createImage("/res/5-1.png");
            sprites[4][1] = Image.createImage("/res/5-2.png");
            sprites[4][2] = Image.createImage("/res/5-3.png");
            sprites[4][3] = Image.createImage("/res/5-4.png");
            sprites[5][0] = Image.createImage("/res/6-1.png");
            sprites[5][1] = Image.createImage("/res/6-2.png");
            sprites[5][2] = Image.createImage("/res/6-3.png");
            sprites[5][3] = Image.createImage("/res/6-4.png");
            sprites[6][0] = Image.createImage("/res/7-1.png");
            sprites[6][1] = Image.createImage("/res/7-2.png");
            sprites[6][2] = Image.createImage("/res/7-3.png");
            sprites[6][3] = Image.createImage("/res/7-4.png");
            sprites[7][0] = Image.createImage("/res/8-1.png");
            sprites[7][1] = Image.createImage("/res/8-2.png");
            sprites[7][2] = Image.createImage("/res/8-3.png");
            sprites[7][3] = Image.createImage("/res/8-4.png");
            sprites[8][0] = Image.createImage("/res/9-1.png");
            sprites[8][1] = Image.createImage("/res/9-2.png");
            sprites[8][2] = Image.createImage("/res/9-3.png");
            sprites[8][3] = Image.createImage("/res/9-4.png");
            sprites[9][0] = Image.createImage("/res/10-1.png");
            sprites[9][1] = Image.createImage("/res/10-2.png");
            sprites[9][2] = Image.createImage("/res/10-3.png");
            sprites[9][3] = Image.createImage("/res/10-4.png");
            sprites[10][0] = Image.createImage("/res/11-1.png");
            sprites[10][1] = Image.createImage("/res/11-2.png");
            sprites[10][2] = Image.createImage("/res/11-3.png");
            sprites[10][3] = Image.createImage("/res/11-4.png");
            sprites[11][0] = Image.createImage("/res/12-1.png");
            sprites[11][1] = Image.createImage("/res/12-2.png");
            sprites[11][2] = Image.createImage("/res/12-3.png");
            sprites[11][3] = Image.createImage("/res/12-4.png");
            sprites[12][0] = Image.createImage("/res/13-1.png");
            sprites[12][1] = Image.createImage("/res/13-2.png");
            sprites[12][2] = Image.createImage("/res/13-3.png");
            sprites[12][3] = Image.createImage("/res/13-4.png");
            sprites[13][0] = Image.createImage("/res/14-1.png");
            sprites[13][1] = Image.createImage("/res/14-2.png");
            sprites[13][2] = Image.createImage("/res/14-3.png");
            sprites[13][3] = Image.createImage("/res/14-4.png");
            sprites[14][0] = Image.createImage("/res/15-1.png");
            sprites[14][1] = Image.createImage("/res/15-2.png");
            sprites[14][2] = Image.createImage("/res/15-3.png");
            sprites[14][3] = Image.createImage("/res/15-4.png");
            coins = new Image[2];
            coins[0] = Image.createImage("/res/coin_2.png");
            coins[1] = Image.createImage("/res/coin_5.png");
            rocketIcon = Image.createImage("/res/icon-05.png");
        } catch (java.io.IOException io) {
            System.err.println("error_load_png_DragonCanvas");
        }

        InputStream stream = null;
        int size = 0;
        byte[] data = null;
        // Each clip is read into a fixed-size buffer, 5000 bytes here and 50000 for the fire clip,
        // and the whole buffer is handed to Sound.
        size = 5000;
        data = new byte[size];
        stream = Runtime.getRuntime().getClass().getResourceAsStream("/res/Rotate.wav");
        try {
            stream.read(data, 0, size);
            stream.close();
        } catch (java.io.IOException e) {
            System.err.println(e.toString());
        }
        rotateSound = new Sound(data, Sound.FORMAT_WAV);
        rotateSound.init(data, Sound.FORMAT_WAV);

        size = 50000;
        stream = Runtime.getRuntime().getClass().getResourceAsStream("/res/Fie.wav");
        data = new byte[size];
        try {
            stream.read(data, 0, size);
            stream.close();
        } catch (java.io.IOException e) {
            System.err.println(e.toString());
        }
        fireSound = new Sound(data, Sound.FORMAT_WAV);
        fireSound.init(data, Sound.FORMAT_WAV);
        myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        cellWidth = 20;
        cellHeight = 20;
        rows = 7;
        cols = 5;
        // The grid starts as rows of null cells. startLevel creates the ShiftRegister objects, and
        // drawGrid skips nulls until then.
        grid = new ShiftRegister[rows][cols];
        scores = HighScoreTable.load();
        System.gc();
    }

    /**
     * Starts the group that was linked as firing.
     */
    public final void startFiring() {
        // A group that links while another still burns waits: firedCells stays set until the
        // firing thread has finished with it.
        if (!playing || falling || firedCells != null) {
            return;
        }
        // Marks the whole cluster as firing (state 4) and done. resolveEdges then leaves these
        // cells alone, and drawGrid stops drawing them, because the firing thread draws them
        // itself.
        setGroupState(4, true);
        // The cluster is copied because resolveEdges empties it as soon as this call returns.
        firedCells = new ShiftRegister[cluster.size()];
        cluster.copyInto(firedCells);
        firing = true;
        bottomCount = 0;
        bonusCount = 0;
        // Counts the cells in the last column that open to the right. Each of them costs a shot
        // and launches a rocket.
        for (int i = 0; i < firedCells.length; i++) {
            if (firedCells[i].xValue == cols - 1 && firedCells[i].bits[0] == 1) {
                bottomCount++;
            }
        }
        // Example: three right-edge cells give bonusCount 2, so the refill may place up to two
        // coin tiles; a single such cell gives 0.
        bonusCount = bottomCount - 1;
        if (playing && !falling) {
            startFiringThread();
        }
    }

    /**
     * Marks every cell done, which hides it from drawGrid and keeps resolveEdges and spreadFire
     * from starting at it or entering it. Every cell must already exist, as startLevel creates
     * them.
     */
    public final void clearAllFlags() {
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < cols; i++) {
                grid[j][i].done = true;
            }
        }
    }

    /**
     * Ends the worker threads of a level that is left, wherever their animation stands, so that
     * none resumes its old loop in the next game; the start methods make new ones. Each worker
     * returns once it wakes and finds that its field no longer holds it.
     */
    final void stopWorkers() {
        Thread[] workers = {levelThread, firingThread, fallingThread, rocketThread};
        // The fields are cleared before the notifies, so each woken worker already sees that it
        // has been replaced and returns.
        levelThread = firingThread = fallingThread = rocketThread = null;
        rocketing = false;
        // Clearing firedCells lets the next startFiring go ahead.
        firedCells = null;
        for (int i = 0; i < workers.length; i++) {
            if (workers[i] != null) {
                // notify needs the monitor of the thread object, which is the same object each
                // worker waits on.
                synchronized (workers[i]) {
                    workers[i].notify();
                }
            }
        }
    }

    /**
     * Draws the level-up overlay into the back buffer, loading its image on first use.
     */
    public final void drawLevelUp() {
        if (levelUpImage == null) {
            try {
                levelUpImage = Image.createImage("/res/levelup.png");	// 53, 75
            } catch (java.io.IOException io) {
                System.out.println("fail in loading 'levelup.png' !");
            }
        }
        backGraphics.drawImage(levelUpImage, 53, 75, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the lose overlay into the back buffer, loading its image on first use.
     */
    public final void drawLose() {
        if (loseImage == null) {
            try {
                loseImage = Image.createImage("/res/youlose.png");	// 53, 75 
            } catch (java.io.IOException io) {
                System.out.println("fail in loading the 'youlose.png' ! ");
            }
        }
        backGraphics.drawImage(loseImage, 53, 75, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws eight lit lamps 11 px apart, then darkens one for each eighth of levelDuration passed
     * since timerStart. Example: a levelDuration of 200000 ms gives 25000 ms per lamp, so two
     * lamps are dark after 60000 ms.
     */
    public final void drawTimerBar() {
        int i,  j;
        if (lightOn == null || lightOff == null) {
            try {
                lightOn = Image.createImage("/res/light-bright.png");
                lightOff = Image.createImage("/res/light-dark.png");
            } catch (java.io.IOException io) {
                System.out.println("error_load_light_png");
            }
        }
        for (i = 0; i < 8; i++) {
            backGraphics.drawImage(lightOn, 60 + i * 11, 21, Graphics.TOP | Graphics.LEFT);
        }
        if (timing) {
            theTime = System.currentTimeMillis();
            for (j = 0; j < (int) ((theTime - timerStart) / (levelDuration / 8)); j++) {
                backGraphics.drawImage(lightOff, 60 + j * 11, 21, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Builds the frame in backBuffer and copies it to the screen. While playing, the background is
     * drawn only once, so sprites the workers put into the buffer stay until something paints over
     * them. paint also wakes whichever workers their flags call for, and this is what moves each
     * animation on by one step.
     */
    protected final void paint(Graphics g) {
        if (!paused) {
            // Until a level is live, every paint restores the background, which wipes the level
            // thread's previous drop frame.
            if (!bgDrawn || !playing) {
                if (background == null) {
                    try {
                        background = Image.createImage("/res/bg.png");
                    } catch (java.io.IOException io) {
                        System.err.println(io.getMessage());
                    }
                }
                backGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                backGraphics.drawImage(frame, 30, 10, Graphics.TOP | Graphics.LEFT);
                bgDrawn = true;
            }
            backGraphics.drawImage(house, 0, 15, Graphics.TOP | Graphics.LEFT);
            backGraphics.drawImage(game.fireworksImage, 0, 143, Graphics.TOP | Graphics.LEFT);
            backGraphics.setFont(myFont);
            backGraphics.setColor(0xffff00);
            str = String.valueOf(score);
            backGraphics.drawString(str, 18, 81, Graphics.BASELINE | Graphics.HCENTER);
            str = String.valueOf(shotsLeft);
            backGraphics.drawString(str, 12, 127, Graphics.BASELINE | Graphics.HCENTER);
            // The 39 px wide clip shows one word of word3Image. The offsets for the three
            // difficulties differ by 39, the clip width, so each one shifts a different word into
            // view.
            backGraphics.setClip(4, 28, 39, 16);
            switch (difficulty) {
                case 0:                               // easy
                    backGraphics.drawImage(game.word3Image, -113, 30, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:                                // medium
                    backGraphics.drawImage(game.word3Image, -152, 30, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:                                // hard
                    backGraphics.drawImage(game.word3Image, -191, 30, Graphics.TOP | Graphics.LEFT);
                    break;
            }
            // setClip stays in effect on backGraphics, so the full clip is restored before
            // anything else is drawn.
            backGraphics.setClip(0, 0, getWidth(), getHeight());
            drawTimerBar();
            // While no level is live, each paint wakes the level thread so it draws its next drop
            // frame.
            if (!playing) {
                startLevel();
            }
            // A worker waits after each step it draws, so waking the worker whose phase is active
            // lets it draw the next step.
            if (playing && firing) {
                startFiringThread();
            }
            if (playing && falling) {
                startFallingThread();
            }
            if (rocketing) {
                startRocketThread();
            }
            // While the rockets run, the grid is neither relinked nor redrawn. The pop box starts
            // at x 135, inside the last column, which spans x 133 to 152.
            if (!rocketing) {
                // Before play starts, resolveEdges runs on every paint, but startFiring does
                // nothing until playing is set.
                if (!playing) {
                    resolveEdges();
                }
                if (playing && repaintCells) {
                    resolveEdges();
                    repaintCells = false;
                }
                drawGrid();
                drawGrid();
            }
            // Draws a one-pixel grey dot at each cell's top-left corner, because drawRect with
            // zero size covers a single pixel.
            backGraphics.setColor(100, 100, 100);
            for (int i = 0; i < cols; i++) {
                for (int j = 0; j < rows; j++) {
                    backGraphics.drawRect(gridX + i * cellWidth, gridY + j * cellHeight, 0, 0);
                }
            }
            backGraphics.setColor(255, 255, 255);
            // draw the cursor
            if (cursorCol == cols - 1 && cursorRow == rows - 1) {
                backGraphics.drawRect(gridX + cursorCol * cellWidth, gridY + cursorRow * cellHeight, cellWidth - 1, cellHeight - 1);
            } else if (cursorRow == rows - 1) {
                backGraphics.drawRect(gridX + cursorCol * cellWidth, gridY + cursorRow * cellHeight, cellWidth, cellHeight - 1);
            } else if (cursorCol == cols - 1) {
                backGraphics.drawRect(gridX + cursorCol * cellWidth, gridY + cursorRow * cellHeight, cellWidth - 1, cellHeight);
            } else {
                backGraphics.drawRect(gridX + cursorCol * cellWidth, gridY + cursorRow * cellHeight, cellWidth, cellHeight);
            }
            if (playing) {
                if (showingLose) {
                    drawLose();
                }
                if (showingLevelUp) {
                    drawLevelUp();
                }
            }
        }
        // The pause menu is drawn even while paused. Its two entries come from different strips of
        // word2Image for menuIndex 0 and for any other value.
        if (menuOpen) {
            if (menuIndex == 0) {
                backGraphics.setClip(90, 120, 70, 48);
                backGraphics.drawImage(game.button2Image, 90, 120, Graphics.TOP | Graphics.LEFT);
                backGraphics.drawImage(game.button2Image, 90, 144, Graphics.TOP | Graphics.LEFT);
                backGraphics.setClip(100, 120, 45, 50);
                backGraphics.drawImage(game.word2Image, -251, 125, Graphics.TOP | Graphics.LEFT);
                backGraphics.drawImage(game.word2Image, -95, 149, Graphics.TOP | Graphics.LEFT);
            } else {
                backGraphics.setClip(90, 120, 70, 48);
                backGraphics.drawImage(game.button2Image, 90, 120, Graphics.TOP | Graphics.LEFT);
                backGraphics.drawImage(game.button2Image, 90, 144, Graphics.TOP | Graphics.LEFT);
                backGraphics.setClip(100, 120, 45, 50);
                backGraphics.drawImage(game.word2Image, -173, 125, Graphics.TOP | Graphics.LEFT);
                backGraphics.drawImage(game.word2Image, -290, 149, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The finished buffer is copied in one call, so the screen never shows a half-drawn frame.
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws every existing cell that is not done, using the sprite for its pattern, orientation
     * and state, and overlays its coin. Cells in state 4 are skipped while firing, because the
     * firing thread draws them itself. Nothing underneath a skipped cell is cleared here.
     */
    public final void drawGrid() {
        int coin,  idx,  frame;
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < cols; i++) {
                if (grid[j][i] == null) {
                    continue;
                }
                coin = grid[j][i].coin;
                idx = spriteIndex(grid[j][i].pattern, grid[j][i].offset);
                frame = stateToFrame(grid[j][i].state);
                if ((grid[j][i].state != 4 || !firing) &&
                        !grid[j][i].done) {
                    backGraphics.drawImage(sprites[idx][frame], gridX + i * cellWidth, gridY + j * cellHeight, Graphics.TOP | Graphics.LEFT);
                    if (coin != 0) {
                        switch (coin) {
                            case 1:
                                backGraphics.drawImage(coins[0], gridX + i * cellWidth, gridY + j * cellHeight, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                                backGraphics.drawImage(coins[1], gridX + i * cellWidth, gridY + j * cellHeight, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives a new cell's coin. It is 0 when at most one cell reached the right
     * edge. For 3 edge cells, 2 in 5 give 1, and otherwise 1 in 3 give 2.
     */
    public final int randomBonus() {
        int rnd = 0;
        if (bottomCount <= 1) {
            return 0;
        }
        // Only 1 draw in 5 reaches the inner draw, and 1 in 8 of those gives 2, so 1 in 40 gives
        // 2. The other 4 in 5 fall through to the final return of 0.
        if (bottomCount == 2) {
            rnd = Math.abs(random.nextInt()) % 5;
            if (rnd == 0) {
                rnd = Math.abs(random.nextInt()) % 8;
                if (rnd == 1) {
                    return 2;
                } else {
                    return 0;
                }
            }
        } else if (bottomCount == 3) {
            rnd = Math.abs(random.nextInt()) % 5;
            if (rnd <= 1) {
                return 1;
            }
            rnd = Math.abs(random.nextInt()) % 3;
            if (rnd == 1) {
                return 2;
            } else {
                return 0;
            }
        } else if (bottomCount == 4) {
            rnd = Math.abs(random.nextInt()) % 5;
            if (rnd == 0) {
                return 1;
            } else {
                if (rnd <= 3) {
                    return 2;
                }
            }

        } else if (bottomCount == 5) {
            rnd = Math.abs(random.nextInt()) % 10;
            if (rnd == 0) {
                return 1;
            }
            rnd = Math.abs(random.nextInt()) % 5;
            if (rnd <= 2) {
                return 2;
            }
        } else {                                 // bottomCount > 5
            rnd = Math.abs(random.nextInt()) % 10;
            if (rnd == 0) {
                return 1;
            }
            rnd = Math.abs(random.nextInt()) % 4;
            if (rnd <= 3) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Picks a tile pattern for spriteIndex. Below the high-level threshold (a level field of 15 on
     * easy, 10 on medium, 5 on hard) the odds are 1/3 for 0, 7/18 for 1, 1/6 for 2 and 1/9 for 3,
     * and pattern 4 never appears. At or above the threshold they are 2/5 for 0, 13/45 for 1, 1/6
     * for 2, 1/9 for 3 and 1/30 for 4.
     */
    public final int randomType() {
        int cycle = 0;
        int rnd = 0;
        boolean highLevels = false;
        if (level >= 15 && difficulty == 0 || level >= 10 && difficulty == 1 || level >= 5 && difficulty == 2) {
            highLevels = true;
        } else {
            highLevels = false;
        }
        if (!highLevels) {
            rnd = Math.abs(random.nextInt()) % 4;
            if (rnd == 2) {
                rnd = Math.abs(random.nextInt()) % 3;
                if (rnd == 0) {
                    cycle = 0;
                } else {
                    cycle = 2;
                }
            } else if (rnd == 3) {
                rnd = Math.abs(random.nextInt()) % 9;
                if (rnd > 3) {
                    cycle = 1;
                } else {
                    cycle = 3;
                }
            } else {
                cycle = rnd;
            }
        } else {
            rnd = Math.abs(random.nextInt()) % 5;
            if (rnd == 4) {
                rnd = Math.abs(random.nextInt()) % 6;
                if (rnd == 0) {
                    cycle = 4;
                } else {
                    cycle = 2;
                }
            } else if (rnd == 3) {
                rnd = Math.abs(random.nextInt()) % 9;
                if (rnd > 4) {
                    cycle = 1;
                } else {
                    cycle = 3;
                }
            } else {
                if (rnd != 2) {
                    cycle = rnd;
                } else {
                    cycle = 0;
                }
            }
        }
        return cycle;
    }

    /**
     * Handles keys on release. Soft key -6 opens the pause menu while playing, and the switch
     * below still runs for that same key code.
     */
    public final void keyReleased(int keyCode) {
        if (keyCode == -6 && playing)	     // paused
        {
            menuOpen = true;
            paused = true;
            // firing and falling are saved and then cleared so the workers wait, and the start of
            // the pause is noted for the timer.
            savedFiring = firing;
            savedFalling = falling;
            firing = false;
            falling = false;
            startPause = System.currentTimeMillis();
            repaint();
        }
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case Canvas.LEFT:
                // move the cursor left one cell, then draw cell and cursor
                if (cursorCol > 0) {
                    cursorCol--;
                    repaint(gridX + (cursorCol + 1) * cellWidth, gridY + cursorRow * cellHeight, gridX + (cursorCol + 2) * cellWidth, gridY + cursorRow * cellHeight);
                    repaint(gridX + cursorCol * cellWidth, gridY + cursorRow * cellHeight, gridX + (cursorCol + 1) * cellWidth, gridY + (cursorRow + 1) * cellHeight);
                } else if (cursorCol == 0) {
                    cursorCol = cols - 1;
                    repaint(gridX, gridY + cursorRow * cellHeight, gridX + cellWidth, gridY + cursorRow * cellHeight);
                    repaint(gridX + cursorCol * cellWidth, gridY + cursorRow * cellHeight, gridX + (cursorCol + 1) * cellWidth, gridY + (cursorRow + 1) * cellHeight);
                }
                break;
            case Canvas.RIGHT:
                // move the cursor right one cell, then draw cell and cursor
                if (cursorCol < cols - 1) {
                    cursorCol++;
                    repaint(gridX + (cursorCol - 1) * cellWidth, gridY + cursorRow * cellHeight, gridX + cursorCol * cellWidth, gridY + cursorRow * cellHeight);
                    repaint(gridX + cursorCol * cellWidth, gridY + cursorRow * cellHeight, gridX + (cursorCol + 1) * cellWidth, gridY + (cursorRow + 1) * cellHeight);
                } else if (cursorCol == cols - 1) {
                    cursorCol = 0;
                    repaint(gridX + (cols - 1) * cellWidth, gridY + cursorRow * cellHeight, gridX + cols * cellWidth, gridY + cursorRow * cellHeight);
                    repaint(gridX + cursorCol * cellWidth, gridY + cursorRow * cellHeight, gridX + (cursorCol + 1) * cellWidth, gridY + (cursorRow + 1) * cellHeight);
                }
                break;
            case Canvas.DOWN:
                // in the menu, switch the selected entry; else move the cursor down one cell, then draw cell and cursor
                if (menuOpen) {
                    menuIndex++;
                    // Toggles between 0 and 1.
                    menuIndex %= 2;
                    repaint();
                } else if (cursorRow < rows - 1) {
                    cursorRow++;
                    repaint(gridX + cursorCol * cellWidth, gridY + (cursorRow - 1) * cellHeight, gridX + (cursorCol + 1) * cellWidth, gridY + cursorRow * cellHeight);
                    repaint(gridX + cursorCol * cellWidth, gridY + cursorRow * cellHeight, gridX + (cursorCol + 1) * cellWidth, gridY + (cursorRow + 1) * cellHeight);
                } else if (cursorRow == rows - 1) {
                    cursorRow = 0;
                    repaint(gridX + cursorCol * cellWidth, gridY + (rows - 1) * cellHeight, gridX + (cursorCol + 1) * cellWidth, gridY + rows * cellHeight);
                    repaint(gridX + cursorCol * cellWidth, gridY + cursorRow * cellHeight, gridX + (cursorCol + 1) * cellWidth, gridY + (cursorRow + 1) * cellHeight);
                }
                break;
            case Canvas.UP:
                // in the menu, switch the selected entry; else move the cursor up one cell, then draw cell and cursor
                if (menuOpen) {
                    menuIndex--;
                    // Java's remainder keeps the sign, so from 0 this gives -1. The checks only
                    // test for 0, so -1 acts like 1, and the next press gives -2 % 2 = 0.
                    menuIndex %= 2;
                    repaint();
                } else if (cursorRow > 0) {
                    cursorRow--;
                    repaint(gridX + cursorCol * cellWidth, gridY + (cursorRow + 1) * cellHeight, gridX + (cursorCol + 1) * cellWidth, gridY + (cursorRow + 2) * cellHeight);
                    repaint(gridX + cursorCol * cellWidth, gridY + cursorRow * cellHeight, gridX + (cursorCol + 1) * cellWidth, gridY + (cursorRow + 1) * cellHeight);
                } else if (cursorRow == 0) {
                    cursorRow = rows - 1;
                    repaint(gridX + cursorCol * cellWidth, gridY, gridX + (cursorCol + 1) * cellWidth, gridY + cellHeight);
                    repaint(gridX + cursorCol * cellWidth, gridY + cursorRow * cellHeight, gridX + (cursorCol + 1) * cellWidth, gridY + (cursorRow + 1) * cellHeight);
                }
                break;
            case Canvas.FIRE:
                // If sound is on, play the rotate sound, then rotate the square
                // under the cursor and redraw the grid
                if (soundOn == 0) {
                    // The clip plays only when sound is on (soundOn 0) and its getState is not 0.
                    if (rotateSound.getState() != 0) {
                        rotateSound.play(1);
                    }
                }
                // if menuOpen	and fire
                if (menuOpen) {
                    if (menuIndex == 0)	     // continue
                    {
                        firing = savedFiring;
                        falling = savedFalling;
                        endPause = System.currentTimeMillis();
                        // Moves the timer start by the length of the pause so the paused time is
                        // not counted. Example: a pause from 10000 to 15000 ms moves timerStart
                        // 5000 ms later.
                        timerStart = timerStart + endPause - startPause;
                        paused = false;
                        menuOpen = false;
                    } else						 // back to main menu
                    {
                        menuOpen = false;
                        paused = false;
                        // Before stopWorkers ends the animations, the cells are marked done, the
                        // score is zeroed and every phase flag is cleared.
                        this.clearAllFlags();
                        score = 0;
                        firing = false;
                        falling = false;
                        repaintCells = false;
                        showingLevelUp = false;
                        showingLose = false;
                        playing = false;
                        timing = false;
                        stopWorkers();
                        game.state = "Main";
                        display.setCurrent(game.mainScreen);
                    }
                    // A menu choice turns no tile.
                    repaint();
                    break;
                }
                if (grid[cursorRow][cursorCol] == null) {
                    break;
                }// rotate the current square
                // rotate changes the tile's openings. repaintCells makes the next paint re-link
                // the grid, which may fire a group at once.
                grid[cursorRow][cursorCol].rotate();
                repaintCells = true;
                this.repaint(gridX, gridY, gridX + 100, gridY + 140);
                break;
            // GAME_C returns to the main screen like the menu's second entry, but it keeps the
            // cells' done flags and the score.
            case Canvas.GAME_C:
                firing = false;
                falling = false;
                repaintCells = false;
                showingLevelUp = false;
                showingLose = false;
                playing = false;
                timing = false;
                stopWorkers();
                display.setCurrent(game.mainScreen);
                game.state = "Main";
                break;
        }
    }

    /**
     * Level timer loop on gameThread, polling without sleep. It starts the timer once a level is
     * live. While no firing or falling animation runs, it updates the lamps and ends the level:
     * time up with shots left is a loss, and all shots used before time runs out is a level up.
     * The timer is therefore only checked between animations.
     */
    public final void run() {
        // shownDarkLamps holds the last lamp count drawn, so the lamp area is repainted only when
        // the count changes.
        int shownDarkLamps = 0,  darkLamps = 0;
        while (true) {
            if (!paused && playing && !timing && !menuOpen) {
                timerStart = System.currentTimeMillis();
                timing = true;
            }
            if (!paused && !menuOpen && timing && !firing && !falling) {
                // firingElapsed and fallElapsed are subtracted once and then zeroed, so they shift
                // only this one computation.
                darkLamps = (int) (System.currentTimeMillis() - timerStart - firingElapsed - fallElapsed) / (levelDuration / 8);
                firingElapsed = 0;
                fallElapsed = 0;
                if (darkLamps != shownDarkLamps) {
                    shownDarkLamps = darkLamps;
                    this.repaint(60, 13, 150, 28);
                }
                if ((System.currentTimeMillis() - timerStart) >= levelDuration) {
                    if (shotsLeft > 0) // time is up with shots left
                    {
                       // Shows the lose overlay for 2 s, returns to the main screen and stops the
                       // workers. A score above the table's entry at index 6 is written into the
                       // name input buffer, and the name input screen is shown.
                       showingLose = true;
                       this.repaint();
                       try {
                           Thread.sleep(2000);
                       } catch (InterruptedException e){}
                       game.display.setCurrent(this.game.mainScreen);
                       game.state = "Main";
                       playing = false;
                       clearAllFlags();
                       timing = false;
                       stopWorkers();
                       if (score > scores.getScore(6))
                       {
                           // The name buffer is emptied before the score is appended.
                           if (game.mainScreen.nameInputCanvas.buffer.length() > 0)
                              game.mainScreen.nameInputCanvas.buffer.delete(0, game.mainScreen.nameInputCanvas.buffer.length());
                           game.mainScreen.nameInputCanvas.buffer.append(score);
                           game.state = "InputCanvas";
                           this.display.setCurrent(game.mainScreen.nameInputCanvas);
                           System.out.println("After inputScore ... ");
                       }
                    }
                } else {
                    if (shotsLeft <= 0) // all shots used in time
                    {
                        // Shows the level-up overlay for 2 s, then hands over to the level thread.
                        // showingLevelUp stays set, so that thread keeps the level and gives new
                        // shots.
                        showingLevelUp = true;
                        this.repaint();
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e){}
                        timing = false;
                        clearAllFlags();
                        playing = false;
                        startLevel();
                    }
                }
            }
        }
    }

    /***
    Recursively collects the connected cells into the cluster and returns
    the resulting state: 2 linked to the left side, 3 linked to the right
    side, 4 linked to both sides (fires). dir is the move that reached this
    cell (1 right, 2 up, 3 left, 4 down); the way back is not taken.
     */
    public final int spreadFire(int i, int j, int color, int dir) {
        // A missing cell returns 999, which matches no colour that the callers test for.
        if (grid[i][j] == null) {
            return 999;
        }
        // The cluster doubles as the visited set. A cell already in it returns the colour passed
        // in, which stops loops that the dir check alone would not stop.
        if (cluster.isEmpty()) {
            cluster.addElement(grid[i][j]);
        } else if (cluster.contains(grid[i][j])) {
            return color;
        } else {
            cluster.addElement(grid[i][j]);
        }
        // Colours other than 1 are stored as the cell's state, which stateToFrame turns into the
        // sprite frame. Cells visited before the group reaches the other edge keep the earlier
        // colour; startFiring later recolours the whole cluster with setGroupState(4, true).
        if (color != 1) {
            grid[i][j].state = color;
        }
        // A left-column cell that opens to the left links the walk to the left side, so 0 becomes
        // 2 and a right-linked 3 becomes 4.
        if (j == 0) {
            if (grid[i][j].bits[2] == 1) {
                if (color == 0) {
                    color = 2;
                } else if (color == 3) {
                    color = 4;
                }
            }
        }
        // A last-column cell that opens to the right works the same way, so 0 becomes 3 and 2
        // becomes 4.
        if (j == cols - 1) {
            if (grid[i][j].bits[0] == 1) {
                if (color == 0) {
                    color = 3;
                } else if (color == 2) {
                    color = 4;
                }
            }
        }
        // bits[0] to bits[3] are the right, top, left and bottom openings. Two cells link only
        // when both facing openings are 1 and the neighbour is not done. Each recursive result
        // replaces color, so a 4 found deep in the group reaches the first caller.
        if (dir != 3 &&
                j != cols - 1 &&
                grid[i][j + 1] != null) {
            if (grid[i][j].bits[0] == 1 &&
                    !grid[i][j + 1].done &&
                    grid[i][j + 1].bits[2] == 1) {
                color = spreadFire(i, j + 1, color, 1);
            }
        }
        if (dir != 4 &&
                i != 0 &&
                grid[i - 1][j] != null) {
            if (grid[i][j].bits[1] == 1 &&
                    !grid[i - 1][j].done &&
                    grid[i - 1][j].bits[3] == 1) {
                color = spreadFire(i - 1, j, color, 2);
            }
        }
        if (dir != 1 &&
                j != 0 &&
                grid[i][j - 1] != null) {
            if (grid[i][j].bits[2] == 1 &&
                    !grid[i][j - 1].done &&
                    grid[i][j - 1].bits[0] == 1) {
                color = spreadFire(i, j - 1, color, 3);
            }
        }
        if (dir != 2 &&
                i != rows - 1 &&
                grid[i + 1][j] != null) {
            if (grid[i][j].bits[3] == 1 &&
                    !grid[i + 1][j].done &&
                    grid[i + 1][j].bits[1] == 1) {
                color = spreadFire(i + 1, j, color, 4);
            }
        }
        return color;
    }

    /**
     * Maps a pattern and rotation offset to a row of sprites. Pattern 0 uses rows 0 and 1, pattern
     * 1 rows 2 to 5, pattern 2 rows 6 to 9, pattern 3 only row 10, and any other pattern rows 11
     * to 14. Example: pattern 2 with offset 5 gives 6 + 5 % 4 = 7.
     */
    public final int spriteIndex(int pattern, int offset) {
        int rVal = 0;
        if (pattern == 0) {
            rVal = 0 + offset % 2;
        } else if (pattern == 1) {
            rVal = 2 + offset % 4;
        } else if (pattern == 2) {
            rVal = 6 + offset % 4;
        } else if (pattern == 3) {
            rVal = 10;
        } else {
            rVal = 11 + offset % 4;
        }
        return rVal;
    }

    /**
     * Maps states 1 to 4 to frames 0 to 3. Any other state, such as 0, shows frame 1, the same as
     * state 2.
     */
    public final int stateToFrame(int state) {
        switch (state) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                return 1;
        }
    }

    /***
    Uses a recursive scheme to follow the fire connections of the grid
    in all four directions, first from the rightmost column and then
    from the leftmost column. A group from the leftmost column that
    also reaches the right side is fired immediately.
     */
    public final void resolveEdges() {
        int i;
        // First reset all cells that are not firing
        for (int j = 0; j < rows; j++) {
            for (i = 0; i < cols; i++) {
                if (grid[j][i] != null && grid[j][i].state != 4) {
                    // State 1 marks an unlinked cell. spreadFire never writes colour 1, so this
                    // value holds until a walk recolours the cell.
                    grid[j][i].state = 1;
                }
            }
        }
        // Right pass: each walk starts with colour 3 from an open last-column cell. Its result is
        // not used; the pass only marks right-linked cells as 3. The cluster is emptied after each
        // start cell, so a later walk may revisit cells.
        for (i = 0; i < rows; i++) {
            if (grid[i][cols - 1] != null &&
                    grid[i][cols - 1].bits[0] == 1 &&
                    !grid[i][cols - 1].done) {
                spreadFire(i, cols - 1, 3, 0);
                cluster.removeAllElements();
            }
        }
        // Left pass: walks start with colour 2, so a walk that reaches an open last-column cell
        // turns to 4 there.
        for (i = 0; i < rows; i++) {
            if (grid[i][0] != null &&
                    grid[i][0].bits[2] == 1 &&
                    !grid[i][0].done) {
                int val = spreadFire(i, 0, 2, 0);
                // startFiring has to run before the cluster is emptied, because it copies the
                // cluster into firedCells.
                if (val == 4 &&
                        !falling && playing) /* so fire immediately */ {
                    startFiring();
                }
                cluster.removeAllElements();
            }
        }
    }

    /***
    Changes the state of all cells in the cluster.
    @param state Sets the state of all cells in the cluster.
    @param done Also marks the cells as done.
     */
    public final void setGroupState(int state, boolean done) {
        int size = cluster.size();
        ShiftRegister temp = null;
        for (int i = 0; i < size; i++) {
            temp = (ShiftRegister) cluster.elementAt(i);
            grid[temp.yValue][temp.xValue].state = state;
            if (done) {
                grid[temp.yValue][temp.xValue].done = true;
            }
        }
    }

    /**
     * Worker that sets up each level and drops its rows in. startLevel creates and wakes it.
     */
    Thread levelThread = null;

    /***
    Starts or wakes the thread that sets up a new level and
    drops its rows into the grid.
     */
    public final void startLevel() {
        if (levelThread == null) {
            levelThread = new Thread() {

                public final void run() {
                    while (levelThread == this) {
                        // Waits while a level is live, while there is no back buffer, or while the
                        // game state is not "Dragon". Each startLevel call wakes it to check
                        // again.
                        if (playing || backGraphics == null || game.state != "Dragon") {
                            // keep waiting
                            try {
                                synchronized (this) {
                                    wait();
                                }
                            } catch (InterruptedException ie) {
                            }
                        } else {
                            // A new game starts at level 1 with 5 shots and score 0. After a level
                            // up, the number of shots grows with the level field. Example: level 2
                            // gives 5 + 1 * 2 = 7 shots, and level 12 gives 3 * 12 - 5 = 31.
                            if (!showingLevelUp) {
                                level = 1;
                                shotsLeft = 5;
                                score = 0;
                            } else {
                                if (level > 10) {
                                    shotsLeft = 3 * level - 5;
                                } else {
                                    shotsLeft = 5 + ((level - 1) * 2);
                                }
                            }
                            // The duration is (base - level * level / 36) seconds per shot, using
                            // integer division, with base 40, 30 or 20 by difficulty. Example:
                            // level 1 on easy with 5 shots gives 200000 ms, and level 6 on hard
                            // with 15 shots gives (20 - 1) * 15 * 1000 = 285000 ms.
                            switch (difficulty) {
                                case 0:				 // Easy
                                    levelDuration = (40 - level * level / 36) * shotsLeft * 1000;
                                    break;
                                case 1:				 // Med
                                    levelDuration = (30 - level * level / 36) * shotsLeft * 1000;
                                    break;
                                case 2:				 // Hard
                                    levelDuration = (20 - level * level / 36) * shotsLeft * 1000;
                                    break;
                            }
                            // From here on, level names the next level, and randomType's
                            // thresholds read this value.
                            level++;
                            bonusCount = 0;
                            bottomCount = 0;
                            firing = false;
                            falling = false;
                            repaintCells = false;
                            showingLevelUp = false;
                            showingLose = false;
                            // Rows are filled from the bottom up, and each row is placed and
                            // dropped before the row above it.
                            for (int j = rows - 1; j >= 0; j--) {
                                for (int i = 0; i < cols; i++) {
                                    if (grid[j][i] == null) {
                                        grid[j][i] = new ShiftRegister(i, j);
                                    }
                                    int rotations = Math.abs(random.nextInt()) % 4;
                                    int coin = 0;
                                    int pattern = randomType();
                                    // bonusCount was zeroed above, so no coin is placed at level
                                    // setup.
                                    if (bonusCount > 0) {
                                        coin = randomBonus();
                                        if (coin != 0) {
                                            bonusCount--;
                                        }
                                    }
                                    grid[j][i].reset(i, j, pattern, rotations, coin);
                                }
                                // rowY is the row's y offset from gridY. It moves 5 px per step
                                // while above the grid, then 20 px per step, until it reaches (j -
                                // 1) * cellHeight. Example: row 6 is drawn at 0, 20, 40, 60, 80
                                // and 100.
                                int rowY = -5;
                                while (rowY < (j - 1) * cellHeight)
                                {
                                    // accelerate the drop
                                    if (rowY < 0) {
                                        rowY += 5;
                                    } else {
                                        rowY += 20;
                                    }
                                    for (int i = 0; i < cols; i++) {
                                        int idx = spriteIndex(grid[j][i].pattern, grid[j][i].offset);
                                        int frame = stateToFrame(grid[j][i].state);
                                        int coin = grid[j][i].coin;
                                        backGraphics.drawImage(sprites[idx][frame], gridX + i * cellWidth, gridY + rowY, Graphics.TOP | Graphics.LEFT);
                                        if (coin != 0) {
                                            switch (coin) {
                                                case 1:
                                                    backGraphics.drawImage(coins[0], gridX + i * cellWidth, gridY + rowY, Graphics.TOP | Graphics.LEFT);
                                                    break;
                                                case 2:
                                                    backGraphics.drawImage(coins[1], gridX + i * cellWidth, gridY + rowY, Graphics.TOP | Graphics.LEFT);
                                                    break;
                                            }
                                        }
                                    }
                                    // Waits for paint to call startLevel again, so the drop moves
                                    // one step per paint. stopWorkers ends the thread at this
                                    // point.
                                    repaint();
                                    try {
                                        synchronized (this) {
                                            wait();
                                        }
                                    } catch (InterruptedException ie) {
                                    }
                                    if (levelThread != this) {
                                        return;
                                    }
                                }
                            }
                            System.gc();
                            // playing is set only after every row is in. From then on run starts
                            // the timer and paint stops waking this thread.
                            playing = true;
                            repaintCells = true;
                            repaint();
                        }
                    }
                }
            };
            levelThread.start();
        } // wake the level thread
        // Each call wakes the thread, whether it was just created or is waiting.
        synchronized (levelThread) {
            levelThread.notify();
        }
    }

    /**
     * Creates the firing worker once and wakes it. For the group in firedCells, the worker draws
     * each cell in the firing frame, one per paint, while adding its score. It then sets rocketing
     * and waits for the rocket worker, clears the grid area, and starts the refill if shots
     * remain. When shotsLeft is 0, falling stays false and run sees the level as won.
     */
    public final void startFiringThread() {
        if (firingThread == null) {
            firingThread = new Thread() {

                public final void run() {
                    while (firingThread == this) {
                        if (!firing || falling || paused) {
                            // keep waiting
                            try {
                                synchronized (this) {
                                    wait();
                                }
                            } catch (InterruptedException ie) {
                            }
                        }
                        if (firing && !falling) {
                            long firingStart = System.currentTimeMillis();
                            firingElapsed = 0;
                            ShiftRegister temp = grid[cursorRow][cursorCol];
                            int idx = spriteIndex(temp.pattern, temp.offset);
                            int frame = stateToFrame(temp.state);
                            int gX = gridX + temp.xValue * cellWidth;
                            int gY = gridY + temp.yValue * cellHeight;
                            backGraphics.drawImage(sprites[idx][frame], gX, gY, Graphics.TOP | Graphics.LEFT);
                            for (int i = 0; i < firedCells.length; i++) {
                                // score per fired cell
                                score = score + 5 * (1 + difficulty);
                                if (firedCells[i].xValue == cols - 1 &&
                                        firedCells[i].bits[0] == 1) {
                                    // score per cell reaching the right side
                                    score = score + 50 * (1 + difficulty);
                                    shotsLeft--;
                                }
                                int coin = firedCells[i].coin;
                                if (coin != 0) {
                                    if (coin == 1) {
                                        score = score + 100 * (1 + difficulty);
                                    } else if (coin == 2) {
                                        score = score + 200 * (1 + difficulty);
                                    }
                                }
                                idx = spriteIndex(firedCells[i].pattern,
                                        firedCells[i].offset);
                                frame = stateToFrame(4);
                                gX = gridX + firedCells[i].xValue * cellWidth;
                                gY = gridY + firedCells[i].yValue * cellHeight;
                                backGraphics.drawImage(sprites[idx][frame], gX, gY, Graphics.TOP | Graphics.LEFT);
                                repaint();
                                try {
                                    synchronized (this) {
                                        wait();
                                    }
                                } catch (InterruptedException ie) {
                                }
                                if (firingThread != this) {
                                    return;
                                }
                            }
                            // bonus when more than one cell reaches the right side
                            if (bottomCount > 1) {
                                // Continuing the example, a bottomCount of 2 adds (2 - 1) * 100 *
                                // 2 = 200, for 840 in all.
                                score = score + (bottomCount - 1) * 100 * (1 + difficulty);
                            }
                            // Hands over to the rocket worker, which paint wakes while rocketing
                            // is set. When the rockets are done, that worker sets firing back and
                            // calls startFiringThread, which ends this wait.
                            rocketing = true;
                            firing = false;
                            repaint();// wait until the rockets have been drawn
                            try {
                                synchronized (this) {
                                    wait();
                                }
                            } catch (InterruptedException ie) {
                            }
                            if (firingThread != this) {
                                return;
                            }
                            // Restores the background over the grid area only. The next paint
                            // redraws the cells that are not done.
                            backGraphics.setClip(gridX, gridY, 100, 140);
                            backGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                            backGraphics.setClip(0, 0, width, height);
                            repaint();
                            System.gc();
                            // The time spent firing is recorded so that run can subtract it from
                            // the elapsed time.
                            firingElapsed = System.currentTimeMillis() - firingStart;
                            firing = false;
                            if (shotsLeft > 0) {
                                falling = true;
                                startFallingThread();
                            }
                            // firedCells is cleared last, which lets startFiring accept the next
                            // group.
                            firedCells = null;
                        }
                    }
                }
            };
            firingThread.start();
        }
        synchronized (firingThread) {
            firingThread.notify();
        }
    }

    /**
     * Creates the falling worker once and wakes it. While falling is set and the game is not
     * paused, the worker moves each column's unfired cells down over the fired ones, 20 px per
     * paint. It then drops new tiles into the freed top rows and finally recomputes falling.
     */
    public final void startFallingThread() {
        if (fallingThread == null) {
            fallingThread = new Thread() {

                public final void run() {
                    while (fallingThread == this) {
                        if (falling && !paused) {
                            long fallStart = System.currentTimeMillis();
                            fallElapsed = 0;
                            firing = false;
                            // Per column, scanning bottom up, firedBelow is the number of fired
                            // cells (state 4) seen so far. Every unfired cell above them slides
                            // down firedBelow rows. Example: two fired cells below a cell move it
                            // 40 px in two 20 px frames.
                            for (int i = 0; i < cols; i++) {
                                int firedBelow = 0;
                                for (int j = rows - 1; j >= 0; j--) {
                                    if (grid[j][i].state == 4) {
                                        firedBelow++;
                                    }
                                    if (firedBelow == 0) {
                                        continue;
                                    }
                                    int idx = spriteIndex(grid[j][i].pattern,
                                            grid[j][i].offset);
                                    int frame = stateToFrame(grid[j][i].state);
                                    // Fired cells are not moved themselves. They get overwritten
                                    // by the copies coming from above or by the new tiles.
                                    if (grid[j][i].state != 4) {
                                        // The moving cell is marked done, so drawGrid does not
                                        // also draw it at its old place during the slide.
                                        grid[j][i].done = true; // flag the dropping cell
                                        for (int offset = 0; offset < firedBelow * cellHeight;) {
                                            backGraphics.setClip(gridX, gridY, 100, 140);
                                            backGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                                            backGraphics.setClip(0, 0, width, height);
                                            offset += 20;
                                            backGraphics.drawImage(sprites[idx][frame], gridX + i * cellWidth, gridY + j * cellHeight + offset, Graphics.TOP | Graphics.LEFT);
                                            repaint();
                                            try {
                                                synchronized (this) {
                                                    wait();
                                                }
                                            } catch (InterruptedException ie) {
                                            }
                                            if (fallingThread != this) {
                                                return;
                                            }
                                        }
                                        //Copy the cell
                                        grid[j + firedBelow][i].copyFrom(grid[j][i]);
                                        grid[j + firedBelow][i].done = false;
                                    }
                                }
                                // firedBelow new cells fill rows firedBelow - 1 down to 0 of this
                                // column, each falling from the top of the grid in 20 px steps. The
                                // cell for row 0 gets no animation frames.
                                for (int t = firedBelow - 1; t >= 0; t--) {
                                    // drop a new cell into the top of the column
                                    int rotations = Math.abs(random.nextInt()) % 4;
                                    int coin = 0;
                                    int pattern = randomType();
                                    if (bonusCount > 0) {
                                        coin = randomBonus();
                                        if (coin != 0) {
                                            bonusCount--;
                                        }
                                    }
                                    ShiftRegister temp = new ShiftRegister(i, t, pattern, rotations, coin);
                                    int idx = spriteIndex(temp.pattern, temp.offset);
                                    int frame = stateToFrame(temp.state);
                                    for (int offset = 0; offset < t * cellHeight;) {
                                        // repaintCells is left true after each frame, so every
                                        // paint during the drop re-runs resolveEdges. A group
                                        // found then does not fire, because falling is set.
                                        repaintCells = false;
                                        backGraphics.setClip(gridX, gridY, 100, 140);
                                        backGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                                        backGraphics.setClip(0, 0, width, height);
                                        offset += 20;
                                        repaintCells = true;
                                        backGraphics.drawImage(sprites[idx][frame], gridX + i * cellWidth, gridY + offset, Graphics.TOP | Graphics.LEFT);
                                        if (coin != 0) {
                                            switch (coin) {
                                                case 1:
                                                    backGraphics.drawImage(coins[0], gridX + i * cellWidth, gridY + offset, Graphics.TOP | Graphics.LEFT);
                                                    break;
                                                case 2:
                                                    backGraphics.drawImage(coins[1], gridX + i * cellWidth, gridY + offset, Graphics.TOP | Graphics.LEFT);
                                                    break;
                                            }
                                        }
                                        repaint();
                                        try {
                                            synchronized (this) {
                                                wait();
                                            }
                                        } catch (InterruptedException ie) {
                                        }
                                        if (fallingThread != this) {
                                            return;
                                        }
                                    }
                                    // Example: three fired cells in a column create tiles for rows
                                    // 2, 1 and 0, with 2, 1 and 0 animation frames.
                                    grid[t][i].copyFrom(temp);
                                }
                            }
                            // Each assignment replaces the previous one, so falling ends up equal
                            // to the done flag of the bottom-right cell alone.
                            boolean iterate = true;
                            for (int j = 0; j < rows; j++) {
                                for (int i = 0; i < cols; i++) {
                                    iterate = grid[j][i].done;
                                }
                            }
                            falling = iterate;
                            repaintCells = true;
                            System.gc();
                            // fallElapsed is kept for run only once falling has ended; otherwise
                            // the loop runs the refill pass again straight away.
                            if (!falling) {
                                fallElapsed = System.currentTimeMillis() - fallStart;
                            }
                            repaint();
                        } else {
                            try {
                                synchronized (this) {
                                    wait();
                                }
                            } catch (InterruptedException ie) {
                            }
                        }
                    }
                }
            };
            fallingThread.start();
        }
        synchronized (fallingThread) {
            fallingThread.notify();
        }
    }

    /**
     * Creates the rocket worker once and wakes it. For each right-edge cell of firedCells, the
     * worker plays the fire clip if sound is on and shows three pop frames and a six-step rocket
     * flight, one paint per frame. It then clears the rocket strip and returns control to the
     * firing worker.
     */
    public final void startRocketThread() {
        if (rocketThread == null) {
            rocketThread = new Thread() {

                public final void run() {
                    int i,  rocketY,  j,  pop;
                    while (rocketThread == this) {
                        if (rocketing && !paused && playing) {
                            firing = false;
                            if (rocket == null) {
                                try {
                                    rocket = Image.createImage("/res/rocket.png");
                                } catch (java.io.IOException io) {
                                    System.err.println("error_load_png_fireRocketThread");
                                }
                            }
                            for (i = 0; i < firedCells.length; i++) {
                                if (firedCells[i].xValue == cols - 1 &&
                                        firedCells[i].bits[0] == 1) {
                                    // Sets the pop row for the cell's row as 25 + row * 20 + 5.
                                    // Example: row 3 gives 90.
                                    rocketY = 25 + firedCells[i].yValue * cellHeight + 5;
                                    if (playing) {
                                        if (soundOn == 0) {
                                            if (fireSound.getState() != 0) {
                                                fireSound.play(1);
                                            }
                                        }
                                        for (pop = 0; pop < 3; pop++) // pop animation
                                        {
                                            backGraphics.setClip(135, rocketY, 32, 32);
                                            // rocketIcon holds 32 px frames side by side. Shifting
                                            // it left by pop * 32 inside the 32 x 32 clip shows
                                            // frame pop.
                                            backGraphics.drawImage(rocketIcon, 135 - pop * 32, rocketY, Graphics.TOP | Graphics.LEFT);
                                            repaint(135, rocketY, 32, 32);
                                            try {
                                                synchronized (this) {
                                                    wait();
                                                }
                                            } catch (InterruptedException ie) {
                                            }
                                            if (rocketThread != this) {
                                                return;
                                            }
                                        }
                                        // Six steps of 5 px up and to the right from (157, rocketY).
                                        // Each step first repaints the background under the
                                        // previous rocket position.
                                        for (j = 0; j < 30;) // add the rocket effect
                                        {
                                            // animate the rocket
                                            backGraphics.setClip(157 + j, rocketY - j, 25, 25);
                                            backGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                                            // Offset 71 is 135 - 2 * 32, so this redraws frame 2
                                            // of the icon strip in the pop box. That clip also
                                            // applies to the rocket drawn in these two steps.
                                            if (j == 0 || j == 5)// add pop action
                                            {
                                                backGraphics.setClip(135, rocketY, 32, 32);
                                                backGraphics.drawImage(rocketIcon, 71, rocketY, Graphics.TOP | Graphics.LEFT);
                                            }
                                            j += 5;
                                            backGraphics.drawImage(rocket, 157 + j, rocketY - j, Graphics.TOP | Graphics.LEFT);
                                            repaint();
                                            try {
                                                synchronized (this) {
                                                    wait();
                                                }
                                            } catch (InterruptedException ie) {
                                            }
                                            if (rocketThread != this) {
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            // Restores the background and the grid frame over the strip the
                            // rockets used.
                            backGraphics.setClip(151, 20, 26, 188);
                            backGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                            backGraphics.drawImage(frame, 30, 10, Graphics.TOP | Graphics.LEFT);
                            repaint(152, 20, 24, 188);
                            // Sets firing back and wakes the firing worker, which is waiting for
                            // the rockets to end.
                            rocketing = false;
                            firing = true;
                            System.gc();
                            startFiringThread();
                        } else {
                            try {
                                synchronized (this) {
                                    wait();
                                }
                            } catch (InterruptedException ie) {
                            }
                        }
                    }
                }
            };
            rocketThread.start();
        }
        synchronized (rocketThread) {
            rocketThread.notify();
        }
    }
}
