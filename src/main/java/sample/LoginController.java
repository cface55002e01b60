/*
 * Handles the login screen. Both fields must be filled before the credentials are checked through
 * Main's database object. A non-null Registro switches the stage to the main layout; anything else
 * shows a message on the error label. Main calls setMainApp right after loading this screen.
 */
package sample;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

import sample.modelo.Registro;

public class LoginController implements Initializable {

    @FXML
    private TextField emailLogin;
    @FXML
    private PasswordField passwordLogin;

    @FXML
    private Label errorMessage;

    @FXML
    private Button loginButton;

    private Main mainApp;


    /**
     * Initializes the controller class.
     */
    @FXML
    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

    @FXML
    private void handleLogin(ActionEvent event) throws IOException {
        doLogin();
    }

    public void setMainApp(Main mainApp) {
        this.mainApp = mainApp;
    }

    private void doLogin() {
        try {
            // Empty input never reaches the database.
            if (!emailLogin.getText().isEmpty() && !passwordLogin.getText().isEmpty()){
                Registro logado = mainApp.getBanco().login(emailLogin.getText(),passwordLogin.getText());
                if (logado != null) {
                    // Replaces this scene, so this controller is not used again.
                    mainApp.initRootLayout(logado);
                }else{errorMessage.setText("Dados incorretos!");}
            }else{errorMessage.setText("Faltou preencher!");}
        } catch (SQLException e) {
            e.printStackTrace();
            errorMessage.setText("Erro no banco de dados!");
        } catch (IOException e) {
            // Only printed; the error label keeps its previous text.
            e.printStackTrace();
        }
    }
}
