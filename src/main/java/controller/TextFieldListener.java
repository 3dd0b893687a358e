/*
 * Autocompletion for a formula text field: key releases and mouse clicks update shared caret state
 * (caretPos, start, end, lastText) that marks the span being completed, and a popup menu offers
 * matching templates. setOptions turns one of the string lists into menu items, and
 * findFirstTemplate both locates the next angle-bracket placeholder and switches the active
 * options to the list for that placeholder. Choosing an item replaces the selection or the typed
 * prefix, then either selects the first placeholder inside the inserted text or moves on through
 * handleTAB. After a space, typed ASCII shorthands are rewritten into the parser's symbols by
 * asciiToUnicode. Most widget updates are queued with Platform.runLater and run in posting order
 * after the current handler returns.
 */
package controller;

import formulas.Formula;

import funs.Signature;

import java.nio.CharBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import main.App;
import main.Pair;

import parser.FormulaParser;

/**
 * is the event listener for the formula input. Listens on key releases and mouse clicks and
 * offers template completions in a popup menu.
 *
 */
public class TextFieldListener implements EventHandler<KeyEvent> {

    private final TextField textField;

    /**
     * Menu items built by the last setOptions call; the full candidate set that addItems filters
     * from and that showFullOptions restores.
     */
    private ObservableList<MenuItem> options;
    /**
     * The popup's live item list (popupMenu.getItems()), so adding or removing here changes what
     * the menu shows.
     */
    private final ObservableList<MenuItem> currentOptions;
    private final ObservableList<String> optionsFormulas;
    private final ObservableList<String> optionsProperties;
    private final ObservableList<String> optionsRelations;
    private final ObservableList<String> optionsConnectives;
    private final ObservableList<String> optionsQuantifiers;
    private final ObservableList<String> optionsFormulas2;
    private final ObservableList<String> optionsGTTRels;
    private final ObservableList<String> optionsIndices;
    private final ObservableList<String> optionsIndices2;
    private final ObservableList<String> optionsVarList;
    private final ObservableList<String> optionsVars;
    
    /**
     * Placeholder names without brackets; setTermVars drops these from the variable suggestions.
     */
    private final Set<String> templates;
    
    private final ContextMenu popupMenu = new ContextMenu();
    /**
     * Operator symbols are read once from FormulaParser and used both as option text and as the
     * output of asciiToUnicode.
     */
    private static final String forall = FormulaParser.getForall();
    private static final String exists = FormulaParser.getExists();
    private static final String and = FormulaParser.getAnd();
    private static final String or = FormulaParser.getOr();
    private static final String implies = FormulaParser.getImplies();
    private static final String not = FormulaParser.getNot();
    private static final String rRel = FormulaParser.getRRel();
    private static final String rRelInv = FormulaParser.getRRelInv();
    private static final String rPar = FormulaParser.getRPar();
    private static final String rParInv = FormulaParser.getRParInv();
    private static final String join = FormulaParser.getJoin();
    private static final String meet = FormulaParser.getMeet();
    private static final String conv = FormulaParser.getConv();
    private static final String eps = FormulaParser.getEps();
    private static final String beps = FormulaParser.getBEps();
    
    /**
     * caretPos is the caret last seen, start is where the span being completed begins (text from
     * start to the caret is the filter prefix), and end is the end of a selected placeholder, or
     * -1 when none is tracked.
     */
    private int caretPos, start, end;
    /**
     * Prefix used for the previous filtering; handle compares the new prefix with it to decide
     * between narrowing and rebuilding.
     */
    private String lastText = "";
    
    private final Stage primaryStage;
    
    /**
     * Screen position for the popup; it starts 20 pixels inside the stage and is recomputed on
     * each showing.
     */
    private final DoubleProperty screenLocX = new SimpleDoubleProperty(0);
    private final DoubleProperty screenLocY = new SimpleDoubleProperty(0);

    public TextFieldListener(TextField textField) {
        this.textField = textField;
        // The sample text and the caret reset are applied later on the FX thread, leaving the
        // caret at the end with no placeholder tracked (end = -1).
        Platform.runLater(() -> {
            this.textField.setText("WCR " + and +" " + not+"CR" );
            this.textField.requestFocus();
            this.textField.end();
            caretPos = this.textField.getCaretPosition();
            start = 0;
            end = -1;
        });
        // Needs the App instance to already hold its primary stage, since its position is read
        // right away.
        primaryStage = App.getInstance().getPrimaryStage();
        templates = new HashSet<>();
        screenLocX.set(primaryStage.getX() + 20);
        screenLocY.set(primaryStage.getY() + 20);
        Collections.addAll(templates, "formula", "property", "relation", "connective", "quantifier","formula2", "gtt_rel", "indices", "varlist", "var", "list");
        optionsFormulas = FXCollections.observableArrayList("<property>", "<var> <relation> <var>", not + "<formula>", "(<formula> <connective> <formula>)", "<quantifier> <varlist>(<formula>)","<indices><formula>");
        optionsProperties = FXCollections.observableArrayList("CR", "WCR", "SCR", "SCR(<gtt_rel>)", "WN", "UN", "UN(<gtt_rel>)", "UNC", "NFP", "SN", "diamond", "diamond(<formula2>)", "Com(<indices2>, <indices2>)","LCom(<indices2>, <indices2>)", "GCR", "GWCR", "WSCR", "GSCR(<gtt_rel>)", "GUN", "GUN(<gtt_rel>)", "GUNC", "GNFP",  "Gdiamond", "Gdiamond(<formula2>)","CR(<var>)", "WCR(<var>)", "SCR(<var>)", "SCR(<gtt_rel>, <var>)", "WN(<var>)", "UN(<var>)", "UN(<gtt_rel>, <var>)", "NFP(<var>)", "SN(<var>)", "diamond(<var>)", "diamond(<formula2>, <var>)", "Com(<indices2>, <indices2>)", "LCom(<indices2>, <indices2>)", "NF(<var>)", "Fin(<formula2>, <var>)");
        optionsRelations = FXCollections.observableArrayList(rRel, rRel + "=", rRel + "+", rRel + "*", rRel + "!", rPar, rRel + eps, rRel + beps, rRel + eps + "+", rRel +beps+"+", rRel +eps+"*", rRel +beps+"*",conv, conv + "*", join, meet,"=",rRelInv, "=" + rRelInv, "+" + rRelInv, "*" + rRelInv, "!" + rRelInv, rParInv, eps + rRelInv, beps + rRelInv, "+"+eps+rRelInv, "+"+beps+rRelInv, "*"+eps+rRelInv, "*"+beps+rRelInv );
        optionsConnectives = FXCollections.observableArrayList(and, or, implies);
        optionsQuantifiers = FXCollections.observableArrayList(forall, exists);
        optionsFormulas2 = FXCollections.observableArrayList("<relation>", not+"(<formula2>)", "(<formula2> <connective> <formula2>)", "<indices><formula2>");
        optionsGTTRels = FXCollections.observableArrayList(rPar, rRel + eps, rRel+beps);
        optionsIndices = FXCollections.observableArrayList("[0]", "[1]", "[0,1]", "...");
        optionsIndices2 = FXCollections.observableArrayList("0", "1", "0 1", "...");
        optionsVarList = FXCollections.observableArrayList("<var>", "<var>, <varlist>");
        optionsVars = FXCollections.observableArrayList("s", "t", "...");
        currentOptions = popupMenu.getItems();
        // Only builds the formula items; the popup stays empty until a key release or click fills
        // currentOptions.
        setOptions(optionsFormulas);
        this.textField.setEditable(true);
        this.textField.setOnKeyReleased(this);
        // TAB is consumed on press so focus does not leave the field; the release still reaches
        // handle, which runs handleTAB.
        this.textField.addEventFilter(KeyEvent.KEY_PRESSED, (KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB) {
                event.consume();
            }
        });
        popupMenu.addEventFilter(KeyEvent.KEY_PRESSED, (KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB) {
                event.consume();
            }
        });
        this.textField.addEventFilter(MouseEvent.MOUSE_CLICKED, (MouseEvent me) -> {
            int newCaretPos = textField.getCaretPosition();
            if (caretPos != newCaretPos) {
                caretPos = newCaretPos;
                start = newCaretPos;
                // end is moved only when a placeholder was being tracked, so the -1 marker
                // survives ordinary clicks.
                if (end > 0) {
                    end = start;
                }
                // A click at the very start restarts completion with formula options; addItems("")
                // admits every non-empty item.
                if (caretPos == 0) {
                    Platform.runLater(() -> {
                        popupMenu.hide();
                        setOptions(optionsFormulas);
                        currentOptions.clear();
                        addItems("");
                    });
                    showPopupMenu();
                    me.consume();
                    return;
                }
                String t = textField.getText();
                // Nearest '<' left of the caret, a possible start of the placeholder that was
                // clicked.
                int templateStart = t.substring(0, caretPos).lastIndexOf('<');
                if (templateStart >= 0) {
                    Pair<Integer, Integer> region = findFirstTemplate(t.substring(templateStart));
                    // The placeholder must begin exactly at that '<' and reach at least the caret.
                    // Example: text "~<formula>", caret 4 gives templateStart 1 and region (0, 9);
                    // 9 >= 3, so 1..10 is selected.
                    if (region != null && region.getFirst() == 0 && region.getSecond() >= (caretPos - templateStart)) {
                        start = templateStart + region.getFirst();
                        end = templateStart + region.getSecond();
                        caretPos = start;
                        popupMenu.hide();
                        Platform.runLater(() -> {
                            textField.selectRange(start, end);
                        });
                        showFullOptions();
                        return;
                    }
                }
            }
            // Any other click closes the popup.
            Platform.runLater(() -> {
                popupMenu.hide();
            });
        });
    }

    /**
     * Searches for a placeholder after the current selection, wraps to the beginning of the text
     * if none follows, and otherwise moves the caret past the tracked placeholder or to the end.
     * Example: in "(<formula> <connective> <formula>)" with 1..10 selected, the search starts at
     * 10 and selects 11..23.
     */
    private void handleTAB() {
        popupMenu.hide();
        String t = textField.getText();
        int offset = Math.max(textField.getCaretPosition(), textField.getAnchor());
        Pair<Integer, Integer> region = findFirstTemplate(t.substring(offset));
        if (region != null) {
            start = offset + region.getFirst();
            end = offset + region.getSecond();
            Platform.runLater(() -> {
                textField.selectRange(start, end);
            });
            showFullOptions();
        } else {
            region = findFirstTemplate(t);
            if (region != null) {
                start = region.getFirst();
                end = region.getSecond();
                Platform.runLater(() -> {
                    textField.selectRange(start, end);
                });
                showFullOptions();
            } else {
                System.out.println("start: " + start + ", end: " + end + ",t.length: " + t.length());
                // end still marks a placeholder inside the text, so the caret jumps just past it;
                // otherwise it goes to the end of the text.
                if (end > 0 && t.length() > end) {
                    start = end;
                    Platform.runLater(() -> {
                        textField.positionCaret(start);
                    });
                } else {
                    start = t.length();
                    Platform.runLater(() -> {
                        textField.end();
                    });
                }
                // No placeholder remains to track once the caret has been placed.
                end = -1;
            }
        }
    }

    /**
     * Runs on each key release: updates the filter prefix, narrows or rebuilds the visible items,
     * rewrites ASCII shorthands after a space, and shows the popup.
     */
    @Override
    public synchronized void handle(KeyEvent keyEvent) {
        System.out.println("Key code: " + keyEvent.getCode());
        // Ctrl+Space reopens the popup with whatever items are current.
        if (keyEvent.getCode() == KeyCode.SPACE && keyEvent.isControlDown()) {
            keyEvent.consume();
            showPopupMenu();
            return;
        }
        // Enter, Home, Ctrl alone and any Ctrl combination leave the completion state untouched.
        if (keyEvent.getCode() == KeyCode.ENTER || keyEvent.getCode() == KeyCode.CONTROL || keyEvent.isControlDown() || keyEvent.getCode() == KeyCode.HOME) {
            return;
        }
        if (keyEvent.getCode() == KeyCode.ESCAPE) {
            popupMenu.hide();
            return;
        }
        // Keeps start no later than the caret, for example after backspacing past it, so the
        // substring below stays valid.
        if (start > textField.getCaretPosition()) {
            start = textField.getCaretPosition();
        }
        System.out.println("last: " + lastText + ", start: " + start + ", caret: " + textField.getCaretPosition() + ",  anchor: " + textField.getAnchor());
        // The prefix is the selected text if any, otherwise the text typed between start and the
        // caret.
        String t = textField.getSelectedText();
        System.out.println(t);
        if (t.isEmpty()) {
            t = textField.getText().substring(start, textField.getCaretPosition());
        }
        if (keyEvent.getCode() == KeyCode.TAB) {
            keyEvent.consume();
            handleTAB();
            return;
        }
        // Neither the prefix nor the caret changed, so the current items still apply.
        if (t != null && t.equals(lastText)&& (caretPos == textField.getCaretPosition())) {
            return;
        }
        if (keyEvent.getCode() == KeyCode.UP || keyEvent.getCode() == KeyCode.DOWN) {
            return;
        }
        if (keyEvent.getCode() == KeyCode.BACK_SPACE || keyEvent.getCode() == KeyCode.DELETE) {
            // True when the selection covers the whole text, which includes an empty field;
            // completion restarts from the beginning with formula options.
            if (textField.getSelectedText().length() == textField.getText().length()) {
                caretPos = 0;
                start = 0;
                setOptions(optionsFormulas);
                showPopupMenu();
            } else caretPos = textField.getCaretPosition();
        } else if (keyEvent.getCode() == KeyCode.END) {
            popupMenu.hide();
            setNewOptions();
            return;
        }
        popupMenu.hide();
        // A prefix that extends the last one can only narrow the visible items, so they are
        // filtered in place. A shorter or different prefix rebuilds the list from the full options.
        if (t.length() > lastText.length() && t.startsWith(lastText)) {
            removeItems(t);
        } else {
            currentOptions.clear();
            addItems(t);
        }
        lastText = t;
        // After a space, the text up to the caret is rewritten into symbols; if no item matched
        // the prefix, options are proposed from the parse.
        if (keyEvent.getCode() == KeyCode.SPACE) {
            String original = textField.getText().substring(0, textField.getCaretPosition());
            Platform.runLater(() -> {
                textField.replaceText(0, textField.getCaretPosition(), asciiToUnicode(original));
            });
            if (currentOptions.isEmpty()) {
                setNewOptions();
            }
        }
        showPopupMenu();
    }

    /**
     * Restarts completion at the caret. If the text up to the caret parses as a formula,
     * connectives are offered; if it does not and its last non-blank character equals a connective
     * or negation symbol, formulas are offered; otherwise the items are left as they were.
     */
    private void setNewOptions() {
        caretPos = textField.getCaretPosition();
        start = caretPos;
        String text = textField.getText().substring(0, caretPos);
        try {
            FormulaParser parser = new FormulaParser(new Signature());
            parser.parseFormula(text);
            setOptions(optionsConnectives);
            currentOptions.setAll(options);
        } catch (RuntimeException e) {
            text = text.trim();
            if (!text.isEmpty()) {
                text = text.substring(text.length() - 1);
                if (text.equals(and) || text.equals(or) || text.equals(implies) || text.equals(not)) {
                    setOptions(optionsFormulas);
                    currentOptions.setAll(options);
                }
            }
        }
    }

    /**
     * Shows every item of the active options, not just those matching a prefix; the hide is queued
     * first so the menu reopens at a fresh position.
     */
    private void showFullOptions() {
        Platform.runLater(() -> {
            popupMenu.hide();
        });
        currentOptions.setAll(options);
        showPopupMenu();
    }

    /**
     * Opens the popup only if it has items and is not already showing; an empty item list hides it
     * instead.
     */
    private void showPopupMenu() {
        if (!currentOptions.isEmpty()) {
            if (!popupMenu.isShowing()) {
                // measures the text before the template to place the popup next to it
                Text tx = new Text(textField.getText(0, start));
                // The width of the text before start, in this font, gives the popup's horizontal
                // offset next to the span being completed.
                tx.setFont(new Font("Malgun Gothic", 14));
                Group root = new Group(tx);
                new Scene(root);
                Platform.runLater(() -> {
                    screenLocX.set(primaryStage.getX() + textField.getLayoutX() + tx.getLayoutBounds().getWidth() + 18);
                    screenLocY.set(primaryStage.getY() + textField.getLayoutY() + tx.getLayoutBounds().getHeight() + 20);
                    System.out.println(screenLocX + ", " + screenLocY);
                });
                // Queued after the position update, and runLater keeps posting order, so the menu
                // opens at the new coordinates, 48 pixels lower.
                Platform.runLater(() -> {
                    popupMenu.show(textField, screenLocX.getValue(), screenLocY.getValue()+48);
                    System.out.println("showed: " + popupMenu.getItems());
                });
            }
        } else {
            Platform.runLater(() -> {
                popupMenu.hide();
            });
        }
    }

    /**
     * Replaces options with fresh items for newOptions; each item's action inserts its text at the
     * selection or typed prefix.
     */
    private void setOptions(ObservableList<String> newOptions){
        options = FXCollections.observableArrayList();
        for (int i = 0; i < newOptions.size(); i++) {
            final String result = newOptions.get(i);
            MenuItem item = new MenuItem(result);
            // A trailing "..." only hints that more values are possible, so it cannot be chosen.
            if (result.equals("...") && i == newOptions.size() - 1) {
                item.setDisable(true);
            }
            item.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    popupMenu.hide();
                    currentOptions.clear();                   
                    // findFirstTemplate also switches options to the list for the first
                    // placeholder inside the chosen text, which showFullOptions then displays.
                    Pair<Integer, Integer> region = findFirstTemplate(result);
                    if (!textField.getSelectedText().isEmpty()) {
                        // The lower of anchor and caret is where the selection begins, so
                        // placeholder offsets in the result are added to it.
                        int offset = Math.min(textField.getAnchor(), textField.getCaretPosition());
                        Platform.runLater(() -> {
                            textField.replaceSelection(result);
                        });
                        if (region != null) {
                            Platform.runLater(() -> {
                                start = offset + region.getFirst();
                                end = offset + region.getSecond();
                                textField.selectRange(start, offset + region.getSecond());
                                showFullOptions();
                            });
                        } else {
                            // The result has no placeholder: the caret goes past it, connectives
                            // become the default options, and handleTAB looks for the next
                            // placeholder.
                            start = offset + result.length();
                            end = start;
                            setOptions(optionsConnectives);
                            Platform.runLater(() -> {
                                handleTAB();
                            });
                        }
                    } else {
                        Platform.runLater(() -> {
                            textField.replaceText(start, textField.getCaretPosition(), result);
                        });
                        if (region != null) {
                            Platform.runLater(() -> {
                                // end is computed before start changes because both are offsets
                                // from the old start. Example: start 5 and region (1, 10) give end
                                // 15, then start 6.
                                end = start + region.getSecond();
                                start = start + region.getFirst();
                                textField.selectRange(start, end);
                                showFullOptions();
                            });
                        } else {
                            Platform.runLater(() -> {
                                // Read inside runLater so the caret already sits after the
                                // inserted text.
                                start = textField.getCaretPosition();
                                end = start;
                            });
                            setOptions(optionsConnectives);
                            Platform.runLater(() -> {
                                handleTAB();
                            });
                        }
                    }
                }
            });
            options.add(item);
        }
        // With lastText set to the whole field text, the next key release normally rebuilds the
        // items from these options instead of narrowing.
        lastText = this.textField.getText();
    }

    /**
     * Adds each item that starts with t, ignoring case, and is strictly longer than t, so an exact
     * match is not offered again. Example: "sc" admits "SCR" and "SCR(<gtt_rel>)"; items already
     * shown are skipped.
     */
    private void addItems(String t) {
        System.out.println("*********  add things");
        Iterator<MenuItem> it = options.iterator();
        while (it.hasNext()) {
            MenuItem item = it.next();
            System.out.println(item.getText().toLowerCase() + " vs. " + t.toLowerCase());
            if (item.getText().length() > t.length() && item.getText().toLowerCase().startsWith(t.toLowerCase())) {
                System.out.println("add");
                if (!currentOptions.contains(item)) {
                    currentOptions.add(item);
                }
            }
        }
    }

    /**
     * Removes, through the live list's iterator, every shown item that no longer has t as a
     * longer, case-insensitive prefix; it is the inverse of the rule in addItems.
     */
    private void removeItems(String t) {
        System.out.println("********  remove things");
        Iterator<MenuItem> it = currentOptions.iterator();
        while (it.hasNext()) {
            MenuItem item = it.next();
            System.out.println(item.getText().toLowerCase() + " vs. " + t.toLowerCase());
            if (item.getText().length() <= t.length()
                    || !item.getText().toLowerCase().startsWith(t.toLowerCase())) {
                it.remove();
            }
        }
    }

    /**
     * Returns the start and end of the first recognised placeholder, or null, and switches options
     * to that placeholder's list as a side effect. The bound length-4 still lets the shortest
     * placeholder, "<var>" with 5 characters, match at the last possible position.
     */
    private Pair<Integer, Integer> findFirstTemplate(String t) {
        System.out.println("findFirstTemplate in: " + t);
        Pair<Integer, Integer> region = null;
        char[] c = t.toCharArray();
        int n = t.length()-4;
        boolean found = false;
        for (int i = 0; i < n && !found; i++) {
            // A '<' followed by '-' begins an arrow such as "<-", not a placeholder.
            if (c[i] == '<' && c[i + 1] != '-') {
                if (t.regionMatches(i, "<formula>", 0, 9)) {
                    region = new Pair<>(i, i + 9);
                    setOptions(optionsFormulas);
                    found = true;
                } else {
                    if (t.regionMatches(i, "<property>", 0, 10)) {
                        region = new Pair<>(i, i + 10);
                        setOptions(optionsProperties);
                        found = true;
                    } else {
                        if (t.regionMatches(i, "<relation>", 0, 10)) {
                            region = new Pair<>(i, i + 10);
                            setOptions(optionsRelations);
                            found = true;
                        } else {
                            if (t.regionMatches(i, "<connective>", 0, 12)) {
                                region = new Pair<>(i, i + 12);
                                setOptions(optionsConnectives);
                                found = true;
                            } else {
                                if (t.regionMatches(i, "<quantifier>", 0, 12)) {
                                    region = new Pair<>(i, i + 12);
                                    setOptions(optionsQuantifiers);
                                    found = true;
                                } else {
                                    if (t.regionMatches(i, "<formula2>", 0, 10)) {
                                        region = new Pair<>(i, i + 10);
                                        setOptions(optionsFormulas2);
                                        found = true;
                                    } else {
                                        if (t.regionMatches(i, "<gtt_rel>", 0, 9)) {
                                            region = new Pair<>(i, i + 9);
                                            setOptions(optionsGTTRels);
                                            found = true;
                                        } else {
                                            if (t.regionMatches(i, "<indices>", 0, 9)) {
                                                region = new Pair<>(i, i + 9);
                                                setOptions(optionsIndices);
                                                found = true;
                                            } else {
                                                if (t.regionMatches(i, "<indices2>", 0, 10)) {
                                                    region = new Pair<>(i, i + 10);
                                                    setOptions(optionsIndices2);
                                                    found = true;
                                                } else {
                                                    if (t.regionMatches(i, "<varlist>", 0, 9)) {
                                                        region = new Pair<>(i, i + 9);
                                                        setOptions(optionsVarList);
                                                        found = true;
                                                    } else {
                                                        if (t.regionMatches(i, "<var>", 0, 5)) {
                                                            region = new Pair<>(i, i + 5);
                                                            setOptions(optionsVars);
                                                            found = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        return region;
    }

    /**
     * Rewrites ASCII shorthands into the parser's symbols. The keywords forall, exists, join and
     * meet are replaced first, then a single scan turns arrows and operators into symbols,
     * consuming the longest form it recognises.
     */
    public static String asciiToUnicode(String t) {
        t = t.replaceAll("forall", forall);
        t = t.replaceAll("exists", exists);
        t = t.replaceAll("join", join);
        t = t.replaceAll("meet", meet);
        char[] c = t.toCharArray();
        CharBuffer newChars = CharBuffer.allocate(c.length);
        int n = c.length;
        for (int i = 0; i < n; i++) {
            switch (c[i]) {
                case '-':
                    // "->" becomes the relation arrow; a following "e" or "be" turns it into the
                    // arrow with eps or beps attached.
                    if (n > i + 1 && c[i + 1] == '>') {
                        i++;
                        if (n > i + 1 && c[i + 1] == 'e') {
                            i++;
                            newChars.append(rRel+eps);
                        } else if (n > i + 2 && c[i + 1] == 'b' && c[i + 2] == 'e') {
                            i = i + 2;
                            newChars.append(rRel+beps);
                        } else {
                            newChars.append(rRel);
                        }
                    } else if (n > i + 4 && c[i + 1] == '|' && c[i + 2] == '|' && c[i + 3] == '-' && c[i + 4] == '>') {
                        i = i + 4;
                        newChars.append(rPar);
                    } else {
                        newChars.append('-');
                    }
                    break;
                case 'b':
                    // "be<-" and "e<-" become beps or eps followed by the inverse arrow; other 'b'
                    // and 'e' characters are copied.
                    if (n > i + 3 && c[i + 1] == 'e' && c[i + 2] == '<' && c[i + 3] == '-') {
                        i = i + 3;
                        newChars.append(beps+rRelInv);
                    } else {
                        newChars.append('b');
                    }
                    break;
                case 'e':
                    if (n > i + 2 && c[i + 1] == '<' && c[i + 2] == '-') {
                        i = i + 2;
                        newChars.append(eps + rRelInv);
                    } else {
                        newChars.append('e');
                    }
                    break;
                case '<':
                    // "<->" becomes conv, "<-||-" the inverse parallel arrow, and "<-" the inverse
                    // arrow; a '<' not followed by '-' is copied.
                    if (n > i + 1 && c[i + 1] == '-') {
                        i++;
                        if (n > i + 1 && c[i + 1] == '>') {
                            i++;
                            newChars.append(conv);
                        } else if (n > i + 3 && c[i + 1] == '|' && c[i + 2] == '|' && c[i + 3] == '-') {
                            i = i + 3;
                            newChars.append(rParInv);
                        } else {
                            newChars.append(rRelInv);
                        }
                    } else {
                        newChars.append('<');
                    }
                    break;
                case '&':
                    newChars.append(and);
                    break;
                case '~':
                    newChars.append(not);
                    break;
                case '|':
                    newChars.append(or);
                    break;
                // "=>" becomes implies; a lone '=' falls through to the default case and is copied
                // unchanged.
                case '=':
                    if (n > i + 1 && c[i + 1] == '>') {
                        i++;
                        newChars.append(implies);
                        break;
                    }
                default:
                    newChars.append(c[i]);
            }
        }
        // flip sets the limit to the characters written, so toString returns only the converted
        // text.
        newChars.flip();
        System.out.println("new text: "+newChars.toString());
        return newChars.toString();
    }

    /**
     * Offers the given term variables minus placeholder names, always includes "s" and "t", and
     * ends with a "..." that setOptions disables; only menus built afterwards see the change.
     */
    public void setTermVars(Set<String> setTermVars) {
        optionsVars.setAll(setTermVars);
        optionsVars.removeAll(templates);
        if (!optionsVars.contains("s")) {
            optionsVars.add("s");
        }
        if (!optionsVars.contains("t")) {
            optionsVars.add("t");
        }
        optionsVars.add("...");
    }

    /**
     * Offers each index as "[i]", adds "[0]", "[1]" and "[0,1]" when missing, and ends with a
     * disabled "...".
     */
    public void setIndices(Set<Integer> indices) {
        optionsIndices.clear();
        for (Integer i : indices) {
            optionsIndices.add("[" + i + "]");
        }
        if (!optionsIndices.contains("[0]")) {
            optionsIndices.add("[0]");
        }
        if (!optionsIndices.contains("[1]")) {
            optionsIndices.add("[1]");
        }
        if (!optionsIndices.contains("[0,1]")) {
            optionsIndices.add("[0,1]");
        }
        optionsIndices.add("...");
    }

    /**
     * Same as setIndices, but with bare numbers and "0 1" in the form the Com and LCom arguments
     * use.
     */
    public void setIndices2(Set<Integer> indices) {
        optionsIndices2.clear();
        for (Integer i : indices) {
            optionsIndices2.add(String.valueOf(i));
        }
        if (!optionsIndices2.contains("0")) {
            optionsIndices2.add("0");
        }
        if (!optionsIndices2.contains("1")) {
            optionsIndices2.add("1");
        }
        if (!optionsIndices2.contains("0 1")) {
            optionsIndices2.add("0 1");
        }
        optionsIndices2.add("...");
    }

    /**
     * Shows the formula's string form, dropping one outer pair of parentheses only if the inside
     * still parses. Example: "(A) ∧ (B)" has inside "A) ∧ (B", which fails to parse, so the full
     * string is kept.
     */
    public void setFormula(Formula f) {
        String newFormulaString = f.toString();
        if (newFormulaString.startsWith("(") && newFormulaString.endsWith(")")) {
            try {
                String finalFormulaString = newFormulaString.substring(1, newFormulaString.length()-1);
                FormulaParser parser = new FormulaParser(new Signature());
                parser.parseFormula(finalFormulaString);
            } catch (Exception e) {
                Platform.runLater(() -> {
                    textField.setText(asciiToUnicode(newFormulaString));
                });
                return;
            }
            Platform.runLater(() -> {
                textField.setText(asciiToUnicode(newFormulaString.substring(1, newFormulaString.length()-1)));
            });
        } else {
            Platform.runLater(() -> {
                textField.setText(asciiToUnicode(newFormulaString));
            });
        }
    }
  
}
