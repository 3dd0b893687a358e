package main;

import javafx.application.Application;
import javafx.stage.Stage;

/**
 * The window.
 */
public class App extends Application {

	public static App getInstance() {
		throw new UnsupportedOperationException("not yet written");
	}

	public Stage getPrimaryStage() {
		throw new UnsupportedOperationException("not yet written");
	}

	@Override
	public void start(Stage primaryStage) {
		throw new UnsupportedOperationException("not yet written");
	}

	public void appendToTextArea(String text, boolean forSynthesis) {
		throw new UnsupportedOperationException("not yet written");
	}

	public void changeTheme(boolean forSynthesis, boolean valid) {
		throw new UnsupportedOperationException("not yet written");
	}

	public void openAddFunDialog() {
		throw new UnsupportedOperationException("not yet written");
	}
}
