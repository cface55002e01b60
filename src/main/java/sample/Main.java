/*
 * Starts the JavaFX application and owns the single stage, the product list and the database
 * object that both controllers share. Each screen switch loads a new FXML scene and controller,
 * and then hands this instance to the controller. The flow runs from login to the root layout
 * after a successful login, and back to login when a session is closed. The product list outlives
 * these switches.
 */
package sample;

import java.io.IOException;

import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.modelo.Produto;
import sample.modelo.Registro;

public class Main extends Application {

    private Stage primaryStage;
    /**
     * Shared across scene switches; Controller.handleEncerrar clears it.
     */
    private ObservableList<Produto> produtoData = FXCollections.observableArrayList();
    private Prepared banco;


    @Override
    public void start(Stage primaryStage) throws Exception {

        this.primaryStage = primaryStage;
        this.primaryStage.setTitle("SalaVIP");
        // Must come before initLoginLayout, because initStyle throws once the stage has been
        // shown. The stage has no system title bar.
        this.primaryStage.initStyle(StageStyle.UNDECORATED);

        initLoginLayout();
        // Assigned after the login scene appears. The login controller reads it only when the
        // button is pressed.
        banco = new Prepared();
    }

    public void initLoginLayout() throws IOException {
        try {
            // Load login layout from fxml file.
            FXMLLoader loader = new FXMLLoader();
            // Resolved relative to the sample package.
            loader.setLocation(Main.class.getResource("sample.fxml"));
            Scene scene = new Scene(loader.load());
            primaryStage.setScene(scene);
            primaryStage.centerOnScreen();
            primaryStage.show();

            // The controller exists only after load() has run.
            LoginController controller = loader.getController();
            controller.setMainApp(this);

        } catch (IOException e) {
            // Exception gets thrown if the fxml file could not be loaded
            e.printStackTrace();
        }
    }


    public void initRootLayout(Registro logado) throws IOException {
        try {
            // Load root layout from fxml file.
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Main.class.getResource("teste2.fxml"));
            Scene scene = new Scene(loader.load());
            primaryStage.setScene(scene);
            primaryStage.centerOnScreen();
            primaryStage.show();

            // Give the controller access to the main app
            Controller controller = loader.getController();
            // setMainApp binds the table and totals, and setRegistro supplies the id that each
            // scan inserts.
            controller.setMainApp(this);
            controller.setRegistro(logado);

        } catch (IOException e) {
            // Exception gets thrown if the fxml file could not be loaded
            e.printStackTrace();
        }

    }

    public Stage getPrimaryStage() {
        return primaryStage;
    }

    public ObservableList<Produto> getProdutoData() {
        return produtoData;
    }

    public static void main(String[] args) {
        launch(args);
    }

    public Prepared getBanco() {
        return banco;
    }
}
