/*
 * Drives a two-pane JavaFX window: one pane synthesizes from a formula and a signature, the other
 * checks a formula against term rewriting systems loaded as text. Typing in either formula field
 * re-parses it at once and switches the theme to show whether it parses. Starting a run parses the
 * inputs, restarts an elapsed-time Timeline that feeds the hh:mm:ss labels, swaps the start and
 * stop buttons, and runs the job on a new thread. Worker threads send output through appendText
 * and end runs through stopSynthesis or stopDecision, and both post their UI changes with
 * Platform.runLater. The running flags decide which button is the default when the user switches
 * panes.
 */
package controller;

import decision.Decision;

import formulas.Formula;

import funs.Signature;
import funs.SignatureGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;
import javafx.util.Duration;
import javafx.util.StringConverter;

import main.App;
import main.Config;
import main.Main;
import main.Printing;

import org.controlsfx.control.RangeSlider;

import parser.FormulaParser;
import parser.Parser;

import synthesis.Synthesis;

import trss.TRS;

public class MainWindowController implements Initializable {

  @FXML private AnchorPane anchorPaneSynth;

  @FXML private AnchorPane anchorPaneDecision;

  @FXML private Button buttonAddFun;

  @FXML private Button buttonCheck;

  @FXML private Button buttonNormalizeSynth;

  @FXML private Button buttonNormalizeDecision;

  @FXML private Button buttonReset;

  @FXML private Button buttonStopDecision;

  @FXML private Button buttonStopSynthesis;

  @FXML private Button buttonSynthesize;

  @FXML private Button buttonUploadFile;

  @FXML private CheckBox checkBoxFixedSig;

  @FXML private CheckBox checkBoxOptimal;

  @FXML private CheckBox checkBoxWitnesses;

  @FXML private ImageView checkImageSynth;

  @FXML private ImageView checkImageDecision;

  @FXML private Label labelSecondsSynth;

  @FXML private Label labelMinutesSynth;

  @FXML private Label labelHoursSynth;

  @FXML private Label labelSecondsDecision;

  @FXML private Label labelMinutesDecision;

  @FXML private Label labelHoursDecision;

  @FXML private Label labelNotReadable;

  @FXML private RadioButton radioButtonGen;

  @FXML private RadioButton radioButtonSig;

  @FXML private ToggleGroup sigGroup;

  /**
   * Its low and high values become the lower and upper rule-count bounds passed to Synthesis.
   */
  @FXML private RangeSlider sliderRules;

  @FXML private Slider sliderTermDepth;

  @FXML private Slider sliderTermSize;

  @FXML private Slider sliderVariables;

  @FXML private Slider sliderVerbosity;

  @FXML private TextArea textAreaTRSs;

  @FXML private TextField textFormulaSynth;

  @FXML private TextField textFormulaDecision;

  @FXML private TextArea textOutputAreaSynth;

  @FXML private TextArea textOutputAreaDecision;

  @FXML private TextField textSigGen;

  @FXML private TextField textSignature;

  private Timeline timelineSecondsSynth;

  /**
   * Elapsed seconds of the current synthesis run, raised by timelineSecondsSynth and shown by
   * timerListenerSynth.
   */
  private final IntegerProperty timeSecondsSynth = new SimpleIntegerProperty(0);

  /**
   * Kept so the next run can remove it before adding a fresh one; otherwise each earlier listener
   * would also keep writing to the same labels.
   */
  private ChangeListener<Number> timerListenerSynth;

  private Timeline timelineSecondsDecision;

  private final IntegerProperty timeSecondsDecision = new SimpleIntegerProperty(0);

  private ChangeListener<Number> timerListenerDecision;

  /**
   * True from a synthesis start until it is stopped; switchToSynthesis and switchToDecision read
   * it to choose the default button.
   */
  private Boolean synthesisRunning = new Boolean(false);

  private Boolean decisionRunning = new Boolean(false);

  private App app;

  /**
   * Holds the parent directory of the last chosen file, not the file itself, so the next chooser
   * opens there.
   */
  private File lastFile;

  /**
   * The synthesis worker thread; the stop button interrupts it and waits for it to end.
   */
  private Thread eventHandlerThreadSynth;

  private Thread eventHandlerThreadDecision;

  /**
   * Rewrites the formula field text (setFormula) and takes the parser's term variables and indices
   * after each edit.
   */
  private TextFieldListener listenerSynthFormula;

  private TextFieldListener listenerDecisionFormula;

  @Override
  public void initialize(URL location, ResourceBundle resources) {

    app = App.getInstance();

    textFormulaSynth
        .textProperty()
        .addListener(
            new ChangeListener<String>() {
              @Override
              public void changed(
                  ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // An empty Signature is used, so this parse only checks the formula's syntax; the
                // real signature is used only when synthesis starts.
                FormulaParser parser = new FormulaParser(new Signature());
                try {
                  parser.parseFormula(newValue);
                  // The first argument picks the synthesis pane and the second tells whether the
                  // text parsed, so the theme shows each edit as valid or invalid.
                  app.changeTheme(true, true);
                } catch (Exception e) {
                  app.changeTheme(true, false);
                } finally {
                  // In finally, so the listener gets the parser's term variables and indices even
                  // when parsing failed part way. listenerSynthFormula is assigned below, which is
                  // fine because this code runs only on a later text change.
                  listenerSynthFormula.setTermVars(parser.getTermVars());
                  listenerSynthFormula.setIndices(parser.getIndices());
                  listenerSynthFormula.setIndices2(parser.getIndices());
                }
              }
            });

    textFormulaDecision
        .textProperty()
        .addListener(
            new ChangeListener<String>() {
              @Override
              public void changed(
                  ObservableValue<? extends String> observable, String oldValue, String newValue) {
                FormulaParser parser = new FormulaParser(new Signature());
                try {
                  parser.parseFormula(newValue);
                  app.changeTheme(false, true);
                } catch (Exception e) {
                  app.changeTheme(false, false);
                } finally {
                  listenerDecisionFormula.setTermVars(parser.getTermVars());
                  listenerDecisionFormula.setIndices(parser.getIndices());
                  listenerDecisionFormula.setIndices2(parser.getIndices());
                }
              }
            });

    // Created after the field listeners are registered; those listeners read this field only when
    // the text changes.
    listenerSynthFormula = new TextFieldListener(textFormulaSynth);

    listenerDecisionFormula = new TextFieldListener(textFormulaDecision);

    // Turns slider positions into tick labels: below 0.5 is pure, below 1.5 is medium, anything
    // else is full, so 1.2 reads as medium. handleButtonActionDecision calls this same formatter
    // to pick the Printing style.
    sliderVerbosity.setLabelFormatter(
        new StringConverter<Double>() {
          @Override
          public String toString(Double n) {
            if (n < 0.5) return "pure";
            if (n < 1.5) return "medium";
            return "full";
          }

          @Override
          public Double fromString(String s) {
            switch (s) {
              case "pure":
                return 0d;
              case "medium":
                return 1d;
              case "full":
                return 2d;
              default:
                // Any unknown label counts as full, the same as the highest setting.
                return 2d;
            }
          }
        });
  }

  @FXML
  public void handleButtonActionSynth(ActionEvent event) {
    // Every synthesis-pane control sends its action here, and the branch is chosen by comparing
    // the event source with each field.
    if (event.getSource() == buttonSynthesize) {
      SignatureGenerator sigGen;
      Formula formula;
      try {
        // Resets the synthesis output buffer before parsing, so buffered text from an earlier run
        // does not reach the new output.
        Printing.setupBuffer();
        Parser parser = new Parser();
        // An explicit signature and a signature generator are parsed differently, but both fill
        // the same parser, and the generator is taken from it in either case.
        if (radioButtonSig.isSelected()) {
          String stringSig = textSignature.getText();
          parser.parseUnsortedSignature(stringSig);
        } else {
          String stringSig = textSigGen.getText();
          parser.parseSignatureGenerator(stringSig);
        }
        sigGen = parser.getSignatureGenerator();
        String stringFormula = textFormulaSynth.getText();
        // Parsing against the signature just read lets the formula refer to its function symbols.
        formula = new FormulaParser(parser.getSignature()).parseFormula(stringFormula);
      } catch (Exception e) {
        // A parse error puts focus in the formula field, shows the message, and returns before the
        // timer, buttons or worker are touched.
        textFormulaSynth.requestFocus();
        textOutputAreaSynth.setText(e.getLocalizedMessage());
        return;
      }
      // start timer
      timeSecondsSynth.set(0);
      // The Timeline moves timeSecondsSynth in a straight line from 0 to 356399 over 356400
      // seconds, so the value goes up by about one each second. A new Timeline is made for each
      // run.
      timelineSecondsSynth = new Timeline();
      timelineSecondsSynth
          .getKeyFrames()
          .add(
              new KeyFrame(
                  Duration.seconds(356400), // 99 hours
                  new KeyValue(timeSecondsSynth, 356399)));
      // The half-second delay keeps the first tick from firing at once after the reset to 0.
      timelineSecondsSynth.setDelay(Duration.seconds(0.5));
      timelineSecondsSynth.playFromStart();
      if (timerListenerSynth != null) timeSecondsSynth.removeListener(timerListenerSynth);
      timerListenerSynth =
          new ChangeListener<Number>() {
            @Override
            public void changed(
                ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
              // Only whole minutes rewrite the minute label and only whole hours rewrite the hour
              // label. For example, 125 gives seconds "05", 120 gives "00" and minutes "02", and
              // 3600 gives minutes "00" and hours "01", since n / 60 % 60 is 0 there.
              if (newValue instanceof Integer) {
                int n = (Integer) newValue;
                String stringSeconds;
                if (n % 60 == 0) {
                  int updatedVal = n / 60 % 60;
                  String stringMinutes =
                      (updatedVal < 10 ? "0" : "") + updatedVal;
                  // The property can change off the JavaFX thread, so label updates are posted
                  // with runLater.
                  Platform.runLater(
                      () -> {
                        labelSecondsSynth.setText("00");
                        labelMinutesSynth.setText(stringMinutes);
                      });
                  if (n % 3600 == 0) {
                    updatedVal = n / 3600;
                    String stringHours =
                        (updatedVal < 10 ? "0" : "") + updatedVal;
                    Platform.runLater(
                        () -> {
                          labelMinutesSynth.setText("00");
                          labelHoursSynth.setText(stringHours);
                        });
                  }
                } else {
                  int updatedVal = n % 60;
                  stringSeconds = (updatedVal < 10 ? "0" : "") + updatedVal;
                  Platform.runLater(() -> labelSecondsSynth.setText(stringSeconds));
                }
              }
            }
          };
      timeSecondsSynth.addListener(timerListenerSynth);
      // disabling buttons
      synchronized (synthesisRunning) {
        // Making the stop button the default means Enter now cancels the run instead of starting a
        // second one.
        synthesisRunning = true;
        buttonSynthesize.setDefaultButton(false);
        buttonSynthesize.setDisable(true);
        buttonStopSynthesis.setDisable(false);
        buttonStopSynthesis.setDefaultButton(true);
      }
      textOutputAreaSynth.setText("");
      // Arguments in order: the parsed formula, the generator, an empty list, an empty Signature,
      // the two rule-count bounds, the variable, term-size and term-depth limits, and the
      // fixed-signature and optimal flags. Each slider value is cut to an int.
      Synthesis synth =
          new Synthesis(
              formula,
              sigGen,
              new ArrayList<>(0),
              new Signature(),
              (int) sliderRules.getLowValue(),
              (int) sliderRules.getHighValue(),
              (int) sliderVariables.getValue(),
              (int) sliderTermSize.getValue(),
              (int) sliderTermDepth.getValue(),
              checkBoxFixedSig.isSelected(),
              checkBoxOptimal.isSelected());
      // The run happens off the JavaFX thread so the window keeps responding; the handler's output
      // returns through appendText and stopSynthesis.
      EventHandlerSynthesis eventHandler = new EventHandlerSynthesis(synth);
      eventHandlerThreadSynth = new Thread(eventHandler);
      eventHandlerThreadSynth.start();
    } else if (event.getSource() == buttonStopSynthesis) {
      synchronized (synthesisRunning) {
        // enabling buttons
        synthesisRunning = false;
        buttonStopSynthesis.setDefaultButton(false);
        buttonStopSynthesis.setDisable(true);
        if (eventHandlerThreadSynth != null) {
          // Interrupts the worker, then waits at most five seconds for it to end before the start
          // button is enabled again. If this wait is itself interrupted, the wait just ends.
          eventHandlerThreadSynth.interrupt();
          try {
            eventHandlerThreadSynth.join(5000);
          } catch (InterruptedException e) {
          }
        }
        buttonSynthesize.setDisable(false);
        buttonSynthesize.setDefaultButton(true);
      }
      // stop timer
      timelineSecondsSynth.stop();
    } else if (event.getSource() == buttonNormalizeSynth) {
      try {
        String stringFormula = textFormulaSynth.getText();
        // Uses the same empty Signature as the live check, so only syntax matters. On success the
        // field text is replaced with the normalized formula.
        Formula formula = new FormulaParser(new Signature()).parseFormula(stringFormula);
        listenerSynthFormula.setFormula(formula.normalize());
      } catch (Exception e) {
        textFormulaSynth.requestFocus();
        textOutputAreaSynth.setText(e.getLocalizedMessage());
        return;
      }
    } else if (event.getSource() == buttonAddFun) {
      app.openAddFunDialog();
    } else if (event.getSource() == buttonReset) {
      textSignature.setText("");
    } else if (event.getSource() == radioButtonGen) {
      // In generator mode only the generator field is editable; adding a function and reset work
      // on the explicit signature text, so they are disabled too.
      textSignature.setDisable(true);
      textSigGen.setDisable(false);
      buttonAddFun.setDisable(true);
      buttonReset.setDisable(true);
    } else if (event.getSource() == radioButtonSig) {
      textSigGen.setDisable(true);
      buttonAddFun.setDisable(false);
      buttonReset.setDisable(false);
      textSignature.setDisable(false);
    }
  }

  @FXML
  public void handleButtonActionDecision(ActionEvent event) {
    // Handles the decision pane's controls, chosen by comparing the event source with each field,
    // in the same way as the synthesis handler.
    if (event.getSource() == buttonUploadFile) {
      FileChooser fileChooser = new FileChooser();
      fileChooser.setTitle("Open Resource File");
      fileChooser
          .getExtensionFilters()
          .addAll(
              new FileChooser.ExtensionFilter("All Files", "*.*") //
              );
      // Starts the chooser in the directory of the last opened file, if there was one.
      if (lastFile != null) {
        fileChooser.setInitialDirectory(lastFile);
      }
      File selectedFile = fileChooser.showOpenDialog(null);
      if (selectedFile != null) {
        lastFile = selectedFile.getParentFile();
        showFile(selectedFile);
      }
    } else if (event.getSource() == buttonNormalizeDecision) {
      try {
        String stringFormula = textFormulaDecision.getText();
        Formula formula = new FormulaParser(new Signature()).parseFormula(stringFormula);
        listenerDecisionFormula.setFormula(formula.normalize());
      } catch (Exception e) {
        textFormulaDecision.requestFocus();
        textOutputAreaDecision.setText(e.getLocalizedMessage());
        return;
      }
    } else if (event.getSource() == buttonCheck) {
      List<TRS> trss;
      Signature sig;
      Formula formula;
      try {
        // Resets the decision buffer first, so that on a parse failure only this attempt's usage
        // text is shown.
        Printing.setupDecisionBuffer();
        Parser parser = new Parser();
        try {
          // A TRS parse error takes its own path: the usage text and the error go to the output
          // area, and stopDecision puts the buttons back before returning. A later formula error
          // only shows its message.
          parser.parseTestFileString(textAreaTRSs.getText());
        } catch (Exception e) {
          Main.printUsage();
          appendText(Printing.getDecisionBufferString(), false);
          appendText(e.getMessage(), false);
          stopDecision();
          return;
        }
        trss = parser.getTRSs();
        sig = parser.getSignature();
        String stringFormula = textFormulaDecision.getText();
        // The formula is parsed against the signature from the TRS text, so it can use those
        // symbols.
        formula = new FormulaParser(sig).parseFormula(stringFormula);
      } catch (Exception e) {
        textFormulaDecision.requestFocus();
        textOutputAreaDecision.setText(e.getLocalizedMessage());
        return;
      }
      // start timer
      timeSecondsDecision.set(0);
      // Uses the same elapsed-time scheme as the synthesis timer: about one increment per second,
      // up to 356399, after a half-second delay.
      timelineSecondsDecision = new Timeline();
      timelineSecondsDecision
          .getKeyFrames()
          .add(
              new KeyFrame(
                  Duration.seconds(356400), // 99 hours
                  new KeyValue(timeSecondsDecision, 356399)));
      timelineSecondsDecision.setDelay(Duration.seconds(0.5));
      timelineSecondsDecision.playFromStart();
      if (timerListenerDecision != null) timeSecondsDecision.removeListener(timerListenerDecision);
      timerListenerDecision =
          new ChangeListener<Number>() {
            @Override
            public void changed(
                ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
              if (newValue instanceof Integer) {
                int n = (Integer) newValue;
                String stringSeconds;
                if (n % 60 == 0) {
                  int updatedVal = n / 60 % 60;
                  String stringMinutes =
                      (updatedVal < 10 ? "0" : "") + updatedVal;
                  Platform.runLater(
                      () -> {
                        labelSecondsDecision.setText("00");
                        labelMinutesDecision.setText(stringMinutes);
                      });
                  if (n % 3600 == 0) {
                    updatedVal = n / 3600;
                    String stringHours =
                        (updatedVal < 10 ? "0" : "") + updatedVal;
                    Platform.runLater(
                        () -> {
                          labelMinutesDecision.setText("00");
                          labelHoursDecision.setText(stringHours);
                        });
                  }
                } else {
                  int updatedVal = n % 60;
                  stringSeconds = (updatedVal < 10 ? "0" : "") + updatedVal;
                  Platform.runLater(() -> labelSecondsDecision.setText(stringSeconds));
                }
              }
            }
          };
      timeSecondsDecision.addListener(timerListenerDecision);
      // disabling buttons
      synchronized (decisionRunning) {
        decisionRunning = true;
        buttonCheck.setDefaultButton(false);
        buttonCheck.setDisable(true);
        buttonStopDecision.setDisable(false);
        buttonStopDecision.setDefaultButton(true);
      }
      textOutputAreaDecision.setText("");
      // Maps the slider through its own label formatter so the chosen style matches the visible
      // tick label: full, medium, or pure for everything else.
      String verbosity =
          sliderVerbosity.getLabelFormatter().toString(sliderVerbosity.getValue());
      if (verbosity.equals("full")) {
        Printing.setStyle(Printing.Style.FULL);
      } else if (verbosity.equals("medium")) {
        Printing.setStyle(Printing.Style.MEDIUM);
      } else {
        Printing.setStyle(Printing.Style.PURE);
      }
      // Witness collection is switched on in the global Config only when asked for, and its buffer
      // is reset at that point.
      if (checkBoxWitnesses.isSelected()) {
        Config.activateWitnesses();
        Printing.setupWitnessBuffer();
      } else {
        Config.deactivateWitnesses();
      }
      // Decision gets the formula, the parsed TRS list and their shared signature, and runs on its
      // own thread.
      EventHandlerDecision eventHandler =
          new EventHandlerDecision(new Decision(formula, trss, sig));
      eventHandlerThreadDecision = new Thread(eventHandler);
      eventHandlerThreadDecision.start();
    } else if (event.getSource() == buttonStopDecision) {
      synchronized (decisionRunning) {
        // enabling buttons
        decisionRunning = false;
        buttonStopDecision.setDefaultButton(false);
        buttonStopDecision.setDisable(true);
      }
      // Interrupts the worker and waits at most five seconds before the check button is enabled
      // again.
      if (eventHandlerThreadDecision != null) {
        eventHandlerThreadDecision.interrupt();
        try {
          eventHandlerThreadDecision.join(5000);
        } catch (InterruptedException e) {
        }
      }
      buttonCheck.setDisable(false);
      buttonCheck.setDefaultButton(true);
      // stop timer
      timelineSecondsDecision.stop();
      // Runs the same button reset again on the JavaFX thread through runLater, and stops the
      // timer only if it exists.
      stopDecision();
    }
  }

  @FXML
  public void handleDragOverEvent(DragEvent event) {
    Dragboard db = event.getDragboard();
    // Only drags that carry files are offered a copy transfer; any other drag is consumed without
    // being accepted.
    if (db.hasFiles()) {
      event.acceptTransferModes(TransferMode.COPY);
    } else {
      event.consume();
    }
  }

  @FXML
  public void handleDragDroppedEvent(DragEvent event) {
    Dragboard db = event.getDragboard();
    boolean success = false;
    if (db.hasFiles()) {
      success = true;
      // Each dropped file is loaded into the same text area. The runLater calls run in the order
      // they were posted, so the last file's text is the one left showing.
      for (File file : db.getFiles()) {
        showFile(file);
      }
    }
    event.setDropCompleted(success);
    event.consume();
  }

  /**
   * Switching to this pane makes its start or stop button the default, depending on whether
   * synthesis is running, and clears the default on the decision pane. Then it puts the caret at
   * the end of the formula field.
   */
  @FXML
  public void switchToSynthesis() {
    if (synthesisRunning) Platform.runLater(() -> buttonStopSynthesis.setDefaultButton(true));
    else Platform.runLater(() -> buttonSynthesize.setDefaultButton(true));
    if (decisionRunning) Platform.runLater(() -> buttonStopDecision.setDefaultButton(false));
    else Platform.runLater(() -> buttonCheck.setDefaultButton(false));
    Platform.runLater(
        () -> {
          textFormulaSynth.requestFocus();
          textFormulaSynth.end();
        });
  }

  @FXML
  public void switchToDecision() {
    // The mirror of switchToSynthesis: the decision pane's current button becomes the default and
    // the synthesis pane's loses it.
    if (decisionRunning) Platform.runLater(() -> buttonStopDecision.setDefaultButton(true));
    else Platform.runLater(() -> buttonCheck.setDefaultButton(true));
    if (synthesisRunning) Platform.runLater(() -> buttonStopSynthesis.setDefaultButton(false));
    else Platform.runLater(() -> buttonSynthesize.setDefaultButton(false));
    Platform.runLater(
        () -> {
          textFormulaDecision.requestFocus();
          textFormulaDecision.end();
        });
  }

  /**
   * Reads the file line by line and adds "\n" after every line, including the last, then puts the
   * text in the TRS area. A read error is only printed, and an unreadable file shows the
   * not-readable label instead.
   */
  private void showFile(File file) {
    String filePath = file.getAbsolutePath();
    if (file.canRead()) {
      try {
        FileReader fr = new FileReader(filePath);
        BufferedReader br = new BufferedReader(fr);
        StringBuilder content = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
          content.append(line + "\n");
        }
        br.close();
        fr.close();
        Platform.runLater(() -> textAreaTRSs.setText(content.toString()));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      Platform.runLater(() -> labelNotReadable.setVisible(true));
    }
  }

  /**
   * Safe to call from worker threads because the append is posted to the JavaFX thread;
   * forSynthesis picks which output area gets the text.
   */
  public void appendText(String text, boolean forSynthesis) {
    if (forSynthesis) Platform.runLater(() -> textOutputAreaSynth.appendText(text));
    else Platform.runLater(() -> textOutputAreaDecision.appendText(text));
  }

  /**
   * Adds to the signature text as name:arity, with ", " before every entry except the first;
   * adding g with arity 1 to "f:2" gives "f:2, g:1".
   */
  public void addNewFun(String name, int arity) {
    if (textSignature.getText().isEmpty())
      Platform.runLater(() -> textSignature.appendText(name + ":" + arity));
    else Platform.runLater(() -> textSignature.appendText(", " + name + ":" + arity));
  }

  /**
   * Lets code outside the JavaFX thread end a synthesis run: the flag is cleared at once, and the
   * buttons and timer are reset later on the JavaFX thread.
   */
  public void stopSynthesis() {
    synchronized (synthesisRunning) {
      synthesisRunning = false;
      Platform.runLater(
          () -> {
            buttonStopSynthesis.setDefaultButton(false);
            buttonStopSynthesis.setDisable(true);
            buttonSynthesize.setDisable(false);
            buttonSynthesize.setDefaultButton(true);
            timelineSecondsSynth.stop();
          });
    }
  }

  /**
   * The decision counterpart of stopSynthesis. It checks the timeline for null because a TRS parse
   * error calls this before any timer exists.
   */
  public void stopDecision() {
    synchronized (decisionRunning) {
      decisionRunning = false;
      Platform.runLater(
          () -> {
            buttonStopDecision.setDefaultButton(false);
            buttonStopDecision.setDisable(true);
            buttonCheck.setDisable(false);
            buttonCheck.setDefaultButton(true);
            if (timelineSecondsDecision != null) timelineSecondsDecision.stop();
          });
    }
  }

  /**
   * Gives the formula fields, output areas and panes fixed ids, so stylesheet selectors and node
   * lookups can find them.
   */
  public void setupIDs() {
    textFormulaSynth.setId("textFieldSynth");
    textFormulaDecision.setId("textFieldDecision");
    textOutputAreaSynth.setId("textOutputAreaSynth");
    textOutputAreaDecision.setId("textOutputAreaDecision");
    anchorPaneSynth.setId("anchorPaneSynth");
    anchorPaneDecision.setId("anchorPaneDecision");
  }
}
