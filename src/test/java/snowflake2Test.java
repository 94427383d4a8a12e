/*
 * Runs a live snowflake2 sketch under JUnit and checks its state after mouse input. Each test
 * starts the sketch in an empty temporary folder and registers post() to run after every frame.
 * post() keeps a copy of the point arrays in shape. The mouse helpers post an event and then wait
 * for frames, so the assertions read a copy taken after the sketch has handled that event.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import processing.core.PApplet;
import processing.event.MouseEvent;

/**
 * Runs a real snowflake2 window (under Xvfb where there is no display) and drives it with mouse
 * events that the sketch handles on its own thread between frames, as it does a window's mouse.
 * Window coordinates: the centre is (320, 320), so a shape point (x, y) sits at (x + 320, y + 320).
 */
public class snowflake2Test {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    snowflake2 sketch;
    File folder;
    /**
     * Written on the sketch thread and read by the test thread, so both fields are volatile.
     */
    volatile int frames;
    volatile float[][] shape;

    /** Called by the sketch after each frame, on its own thread, when the point order is settled. */
    public void post() {
        // Clones the arrays so the copy stays fixed while the sketch keeps editing its own.
        shape = new float[][] { sketch.xValues.clone(), sketch.yValues.clone() };
        // Counted after shape is set, so a waiter that sees the new count also sees that frame's
        // copy.
        frames++;
    }

    @Before
    public void start() throws Exception {
        folder = tmp.newFolder();
        sketch = new snowflake2();
        // Registered before runSketch so that no early frame goes uncounted.
        sketch.registerMethod("post", this);
        PApplet.runSketch(new String[] { "--sketch-path=" + folder, "snowflake2" }, sketch);
        // Ensures shape is not null before any test reads it.
        waitFrames();
    }

    @After
    public void close() {
        sketch.dispose();
        sketch.frame.dispose();
    }

    void waitFrames() throws InterruptedException {
        // Waits three frames rather than one, so the event has been handled between frames and a
        // later post() has copied the result.
        int until = frames + 3;
        // Fails after 20 seconds instead of hanging the build.
        for (long end = System.currentTimeMillis() + 20000; frames < until; Thread.sleep(10)) {
            assertTrue("the sketch draws no frames", System.currentTimeMillis() < end);
        }
    }

    void mouse(int action, int x, int y) throws InterruptedException {
        sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, PApplet.LEFT, 1));
        waitFrames();
    }

    void drag(int fromX, int fromY, int toX, int toY) throws InterruptedException {
        mouse(MouseEvent.PRESS, fromX, fromY);
        mouse(MouseEvent.DRAG, toX, toY);
        mouse(MouseEvent.RELEASE, toX, toY);
    }

    void assertStartingShape() {
        // The last point is 288·√3/4 ≈ 124.71 across at y = −216. The first point sits on the axis
        // at (0, −288), which is window (320, 32).
        assertArrayEquals(new float[] { 0, 288 * (float) Math.sqrt(3) / 4 }, shape[0], 0.01f);
        assertArrayEquals(new float[] { -288, -216 }, shape[1], 0.01f);
    }

    @Test
    public void startsWithTwoPointsAndBothFonts() {
        assertStartingShape();
        assertNotNull(sketch.font_MB48);
        assertNotNull(sketch.font_MB24);
    }

    @Test
    public void dragHoldsTheLastPointToTheEdgeAndTheFirstToTheAxis() throws Exception {
        // Window (444, 104) is the last point (124, −216). Dropped at (−120, −100), it is pulled
        // to x = 100/√3 ≈ 57.7, stored as 57. The first point is then moved toward (80, −120) but
        // keeps x = 0.
        drag(444, 104, 200, 220);
        drag(320, 32, 400, 200);
        assertArrayEquals(new float[] { 0, (int) (100 / Math.sqrt(3)) }, shape[0], 0);
        assertArrayEquals(new float[] { -120, -100 }, shape[1], 0);

        // Below the centre the last point snaps to the origin and the first stops at y = 0.
        drag(377, 220, 100, 500);
        // Starts from (0, −120) and aims for (80, 180).
        drag(320, 200, 400, 500);
        assertArrayEquals(new float[] { 0, 0 }, shape[0], 0);
        assertArrayEquals(new float[] { 0, 0 }, shape[1], 0);
    }

    @Test
    public void spacerHandleAddsAFreePoint() throws Exception {
        // Midpoint of (0, -288) and (124.7, -216) as the sketch computes it: (62, -252).
        mouse(MouseEvent.PRESS, 382, 68);
        assertEquals(3, shape[0].length);
        assertEquals(62, shape[0][1], 0);
        assertEquals(-252, shape[1][1], 0);

        mouse(MouseEvent.DRAG, 250, 150);
        mouse(MouseEvent.RELEASE, 250, 150);
        // The new point sits where it was dropped, (250 − 320, 150 − 320) = (−70, −170), while
        // both end points stay put.
        assertArrayEquals(new float[] { 0, -70, shape[0][2] }, shape[0], 0);
        assertArrayEquals(new float[] { -288, -170, -216 }, shape[1], 0);
    }

    @Test
    public void clearBringsBackTheStartingShape() throws Exception {
        drag(382, 68, 250, 150);
        assertEquals(3, shape[0].length);
        // Window (545, 622) is the clear control.
        mouse(MouseEvent.PRESS, 545, 622);
        assertStartingShape();
    }

    @Test
    public void saveWritesAPdfIntoTheSketchFolder() throws Exception {
        // Window (595, 622) is the save control. The folder started empty, so the PDF must be its
        // only file.
        mouse(MouseEvent.PRESS, 595, 622);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("snowflake-\\d{4}\\.pdf"));
        // ISO-8859-1 maps each byte to one char, so the header can be checked as text.
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), "ISO-8859-1").startsWith("%PDF"));
    }
}
