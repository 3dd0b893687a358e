/*
 * Tests the JavaFX window end to end. The application is launched once on a daemon thread, and the
 * tests wait until its primary stage exists and the controls carry their ids. Every read or change
 * of a control goes through onFx, which runs it on the FX thread and waits on a latch. waitFor
 * polls a condition through onFx until it holds or LIMIT_MS passes. All tests share the one
 * window, so each test selects its tab and sets the fields it reads.
 */
package tests;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import main.App;

import org.controlsfx.control.RangeSlider;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the window: it is started once for the class, its controls are found by their ids and
 * used on the FX thread, and the output areas are polled with a time limit.
 */
public class TestWindow {

    /**
     * One bound, in milliseconds, for starting the window, for each FX call and for each wait.
     */
    private static final long LIMIT_MS = 15000;

    /**
     * f(a) and a rewrite into each other, so the system does not terminate, and CR is expected to
     * answer YES.
     */
    private static final String LOOP = "(VAR x) (RULES f(x) -> a a -> f(a))";

    @BeforeClass
    public static void startWindow() throws Exception {
        // launch blocks until the application exits, so it runs on its own thread. As a daemon,
        // that thread does not keep the JVM alive after the tests.
        Thread launcher = new Thread(() -> Application.launch(App.class));
        launcher.setDaemon(true);
        launcher.start();
        long end = System.currentTimeMillis() + LIMIT_MS;
        // Polls from the test thread until both the instance and its stage exist, failing after
        // LIMIT_MS.
        while (App.getInstance() == null || App.getInstance().getPrimaryStage() == null) {
            Assert.assertTrue("the window did not start", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        Stage stage = App.getInstance().getPrimaryStage();
        // setupIDs runs right after the stage is shown
        waitFor("the window is not shown",
                () -> stage.isShowing() && stage.getScene().lookup("#textFieldSynth") != null);
    }

    @AfterClass
    public static void stopWindow() {
        // Ends the FX runtime. Application.launch can be called only once per JVM, which is why
        // the window is started once for the class.
        Platform.exit();
    }

    /**
     * Runs the call on the FX thread and returns its result.
     */
    private static <T> T onFx(Callable<T> call) throws Exception {
        // Result and error cross from the FX thread to the test thread. The latch makes the caller
        // wait and makes both values visible to it.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
            // The latch counts down after the try, so the caller is released even when the call
            // threw.
            done.countDown();
        });
        // Fails if the FX thread does not run the task within LIMIT_MS, for instance when it is
        // blocked.
        Assert.assertTrue("the FX thread does not answer", done.await(LIMIT_MS, TimeUnit.MILLISECONDS));
        // An exception from the FX thread is rethrown on the test thread, so the test fails with
        // it.
        if (error.get() != null)
            throw error.get();
        return result.get();
    }

    /**
     * Polls the condition on the FX thread until it holds, failing after the time limit.
     */
    private static void waitFor(String message, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + LIMIT_MS;
        // Each check runs on the FX thread, where the controls are read, and the test thread
        // sleeps 50 ms between checks.
        while (!onFx(condition)) {
            Assert.assertTrue(message, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Node> T node(String id) {
        // lookup finds a node by its CSS id. The cast is unchecked, so a wrong type only fails
        // where the caller uses the node, and an unknown id gives null.
        return (T) App.getInstance().getPrimaryStage().getScene().lookup("#" + id);
    }

    private static String text(String id) {
        return ((TextInputControl) node(id)).getText();
    }

    private static void setText(String id, String text) {
        ((TextInputControl) node(id)).setText(text);
    }

    /**
     * The scene root is cast to a TabPane; the tests use tab 0 for synthesis and tab 1 for
     * decision.
     */
    private static void selectTab(int index) {
        ((TabPane) App.getInstance().getPrimaryStage().getScene().getRoot()).getSelectionModel().select(index);
    }

    @Test
    public void checkGivesTheAnswer() throws Exception {
        onFx(() -> {
            selectTab(1);
            setText("textAreaTRSs", LOOP);
            setText("textFieldDecision", "CR");
            ((Button) node("buttonCheck")).fire();
            return null;
        });
        // The answer appears only later, so it is polled for rather than read at once.
        waitFor("no YES for CR of the loop system", () -> text("textOutputAreaDecision").contains("YES"));
        // Once the run is over, Check is enabled again and Stop is disabled.
        waitFor("Check is not enabled again", () -> !node("buttonCheck").isDisabled());
        Assert.assertTrue(onFx(() -> node("buttonStopDecision").isDisabled()));
    }

    @Test
    public void synthesizeShowsATRS() throws Exception {
        onFx(() -> {
            selectTab(0);
            ((ButtonBase) node("radioButtonSig")).fire();
            setText("textSignature", "a:0, b:0, c:0");
            setText("textFieldSynth", "~CR");
            // A range of exactly two rules, the count that a peak breaking CR with three constants
            // needs.
            RangeSlider rules = node("sliderRules");
            rules.setLowValue(2);
            rules.setHighValue(2);
            ((Button) node("buttonSynthesize")).fire();
            return null;
        });
        waitFor("no TRS for ~CR", () -> text("textOutputAreaSynth").contains("RULES"));
        // The run is finished only when Synthesize is enabled again.
        waitFor("the synthesis does not end", () -> !node("buttonSynthesize").isDisabled());
    }

    @Test
    public void stopEndsARun() throws Exception {
        onFx(() -> {
            selectTab(0);
            ((ButtonBase) node("radioButtonGen")).fire();
            // an infinite generator: the search never ends by itself
            setText("textSigGen", "(0 1)*");
            setText("textFieldSynth", "~CR");
            RangeSlider rules = node("sliderRules");
            rules.setHighValue(3);
            rules.setLowValue(1);
            ((Button) node("buttonSynthesize")).fire();
            return null;
        });
        // Right after firing, Synthesize is disabled while the endless run lasts.
        Assert.assertTrue(onFx(() -> node("buttonSynthesize").isDisabled()));
        onFx(() -> {
            ((Button) node("buttonStopSynthesis")).fire();
            return null;
        });
        // Both buttons return to their idle states once the stopped run has ended.
        waitFor("Synthesize is not enabled again", () -> !node("buttonSynthesize").isDisabled()
                && node("buttonStopSynthesis").isDisabled());
        waitFor("no 'stopped' in the output", () -> text("textOutputAreaSynth").contains("stopped"));
        // Puts the signature choice back to an explicit signature.
        onFx(() -> {
            ((ButtonBase) node("radioButtonSig")).fire();
            return null;
        });
    }

    @Test
    public void clickAtTheStartOpensTheFormulaMenu() throws Exception {
        onFx(() -> {
            selectTab(1);
            TextField field = node("textFieldDecision");
            field.setText("CR");
            // The caret sits at the end of "CR", where END asks for the connectives that may
            // follow.
            field.positionCaret(2);
            // END offers the connectives that may follow the formula
            field.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.END, false, false, false, false));
            field.positionCaret(0);
            // A single click with the primary button down, fired with the caret at position 0, at
            // the start of the field.
            field.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
        // the tasks that the click queued have run before this one
        Assert.assertTrue("the formula menu does not stay open", onFx(() -> Window.getWindows().stream()
                .anyMatch(window -> window instanceof ContextMenu && window.isShowing())));
        // Escape is sent to the field to close the menu again.
        onFx(() -> {
            ((TextField) node("textFieldDecision")).fireEvent(
                    new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ESCAPE, false, false, false, false));
            return null;
        });
    }

    @Test
    public void addFunctionSymbols() throws Exception {
        App app = App.getInstance();
        onFx(() -> {
            selectTab(0);
            // Empties the signature first, so the expected text holds only the symbols added
            // below.
            setText("textSignature", "");
            return null;
        });
        // A rejected symbol gives a non-null result: an empty name, an arity that is not a number,
        // or a negative arity.
        Assert.assertNotNull(onFx(() -> app.addFun("", "1")));
        Assert.assertNotNull(onFx(() -> app.addFun("g", "one")));
        Assert.assertNotNull(onFx(() -> app.addFun("g", "-1")));
        // Valid symbols give null and are appended to the signature text in the order they were
        // added.
        Assert.assertNull(onFx(() -> app.addFun("f", "2")));
        Assert.assertNull(onFx(() -> app.addFun("a", "0")));
        waitFor("the symbols are not in the signature", () -> text("textSignature").equals("f:2, a:0"));
    }
}
