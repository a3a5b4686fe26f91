package automation;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.PasswordField;

/**
 * Asks for a password: OK gives the typed text, Cancel an empty result.
 */
public class PasswordDialog extends Dialog<String> {

	public PasswordDialog() {
		PasswordField field = new PasswordField();
		setTitle("Password");
		setHeaderText("Enter the password");
		getDialogPane().setContent(field);
		getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
		setResultConverter(button -> button == ButtonType.OK ? field.getText() : null);
	}
}
