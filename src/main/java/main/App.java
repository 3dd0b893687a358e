package main;

import controller.MainWindowController;

import java.io.IOException;
import java.io.UncheckedIOException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * The window: loads MainWindow.fxml and gives the controller and the worker threads access to
 * each other.
 */
public class App extends Application {

	private static App instance;

	private Stage primaryStage;

	private MainWindowController controller;

	public static App getInstance() {
		return instance;
	}

	public Stage getPrimaryStage() {
		return primaryStage;
	}

	@Override
	public void start(Stage primaryStage) {
		// The controller's initialize and the formula field listeners read both while loading.
		instance = this;
		this.primaryStage = primaryStage;
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/MainWindow.fxml"));
		Parent root;
		try {
			root = loader.load();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		controller = loader.getController();
		primaryStage.setTitle("Proofs and algorithms");
		primaryStage.setScene(new Scene(root));
		primaryStage.show();
		controller.setupIDs();
	}

	/**
	 * Appends text to the synthesis or decision output area; may be called from any thread.
	 * 
	 * @param text
	 *            the text to append
	 * @param forSynthesis
	 *            <tt>true</tt> for the synthesis output, <tt>false</tt> for the decision output
	 */
	public void appendToTextArea(String text, boolean forSynthesis) {
		controller.appendText(text, forSynthesis);
	}

	/**
	 * Shows whether the synthesis or decision formula parses: its text turns red when it does not.
	 * 
	 * @param forSynthesis
	 *            <tt>true</tt> for the synthesis formula, <tt>false</tt> for the decision formula
	 * @param valid
	 *            whether the formula parses
	 */
	public void changeTheme(boolean forSynthesis, boolean valid) {
		Node field = primaryStage.getScene().lookup(forSynthesis ? "#textFieldSynth" : "#textFieldDecision");
		field.setStyle(valid ? "" : "-fx-text-fill: red;");
	}

	/**
	 * Opens a dialog for the name and the arity of a new function symbol of the synthesis
	 * signature. It stays open, saying why, until the input is valid or it is cancelled.
	 */
	public void openAddFunDialog() {
		Dialog<ButtonType> dialog = new Dialog<>();
		dialog.initOwner(primaryStage);
		dialog.setTitle("Add a function symbol");
		TextField name = new TextField();
		TextField arity = new TextField("0");
		Label reason = new Label();
		reason.setStyle("-fx-text-fill: red;");
		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(10);
		grid.addRow(0, new Label("Name:"), name);
		grid.addRow(1, new Label("Arity:"), arity);
		grid.add(reason, 0, 2, 2, 1);
		dialog.getDialogPane().setContent(grid);
		dialog.getDialogPane().setPrefWidth(360);
		dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
		dialog.getDialogPane().lookupButton(ButtonType.OK).addEventFilter(ActionEvent.ACTION, event -> {
			String error = addFun(name.getText(), arity.getText());
			if (error != null) {
				reason.setText(error);
				event.consume();
			}
		});
		Platform.runLater(name::requestFocus);
		dialog.showAndWait();
	}

	/**
	 * Adds a function symbol to the synthesis signature, as the dialog of
	 * {@link #openAddFunDialog()} does when OK is pressed.
	 * 
	 * @param name
	 *            the name of the symbol
	 * @param arity
	 *            the arity, as typed
	 * @return why nothing was added, <tt>null</tt> when the symbol was added
	 */
	public String addFun(String name, String arity) {
		if (name.trim().isEmpty())
			return "The name is empty.";
		int n;
		try {
			n = Integer.parseInt(arity.trim());
		} catch (NumberFormatException e) {
			n = -1;
		}
		if (n < 0)
			return "The arity is not a natural number.";
		controller.addNewFun(name.trim(), n);
		return null;
	}

	/**
	 * Resets the synthesis buttons and timer at the end of a run.
	 */
	public void stopSynthesis() {
		controller.stopSynthesis();
	}

	/**
	 * Resets the decision buttons and timer at the end of a run.
	 */
	public void stopDecision() {
		controller.stopDecision();
	}
}
