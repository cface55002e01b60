/*
 * Integration tests that start the real Main window on the JavaFX thread, against the database
 * named in banco.properties. They seed one user and two products whose codes carry a per-run tag,
 * then type into fields, fire buttons and send scan events as a user would. Each test checks
 * labels, table rows and the consumo row count. setUp runs once to connect, insert the rows, write
 * a small PNG and start the FX platform, and start gives every test a fresh Main. Widget reads and
 * actions go through fx, which runs the work on the FX thread and blocks until it finishes.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sample.modelo.Produto;

/**
 * Drives the real Main against the database named in banco.properties; each run makes its own rows.
 */
class MainTest {

    private static Connection db;
    /**
     * The nanoTime string goes into the e-mail, names and product codes, so lookups match only
     * rows made by this run and not rows left by earlier runs.
     */
    private static final String tag = Long.toString(System.nanoTime());
    private static final String email = "ana" + tag + "@salavip";
    /**
     * The generated id of Ana's row, which consumos uses to count only her consumption rows.
     */
    private static int registroId;
    private static File imagem;

    private Main main;

    @BeforeAll
    static void setUp() throws Exception {
        Properties config = new Properties();
        try (InputStream in = Prepared.class.getResourceAsStream("banco.properties")) {
            config.load(in);
        }
        db = DriverManager.getConnection(config.getProperty("url"), config.getProperty("usuario"), config.getProperty("senha"));
        registroId = insert("INSERT INTO registro (nome, email, senha) VALUES (?, ?, ?)", "Ana " + tag, email, "Segredo1");
        // The file's URI is stored as arquivo_url, so the product image loads from local disk; the
        // scan test asserts that the image has no error.
        imagem = File.createTempFile("produto", ".png");
        imagem.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", imagem);
        insert("INSERT INTO produto (codigo, nome, arquivo_url, valor_venda, valor_compra) VALUES (?, ?, ?, ?, ?)",
                "A" + tag, "Refrigerante", imagem.toURI().toString(), "2.60", "1.00");
        insert("INSERT INTO produto (codigo, nome, arquivo_url, valor_venda, valor_compra) VALUES (?, ?, ?, ?, ?)",
                "B" + tag, "Chocolate", imagem.toURI().toString(), "4.00", "2.00");
        // Platform.startup throws if the toolkit is already running, so it is called once here;
        // the latch waits for the toolkit to be up before any runLater call.
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        started.await();
    }

    /**
     * Binds every value as a string, in order, and returns the first generated key; the table must
     * generate a key, or getInt fails on the empty result.
     */
    private static int insert(String sql, String... values) throws Exception {
        try (PreparedStatement ps = db.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < values.length; i++) {
                ps.setString(i + 1, values[i]);
            }
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /** Runs on the FX thread and waits, so that what it queues with runLater has run by the next call. */
    private static <T> T fx(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        // get blocks until the work has run, and rethrows anything it threw wrapped in
        // ExecutionException, so failures inside handlers fail the test.
        return task.get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Node> T node(String id) throws Exception {
        // lookup returns null when the current scene has no node with this id; the cast is
        // unchecked, so a wrong type surfaces only where the caller assigns it.
        return fx(() -> (T) main.getPrimaryStage().getScene().lookup("#" + id));
    }

    private String text(String id) throws Exception {
        Label label = node(id);
        return fx(label::getText);
    }

    private void login(String mail, String senha) throws Exception {
        TextField emailLogin = node("emailLogin");
        TextField passwordLogin = node("passwordLogin");
        Button loginButton = node("loginButton");
        // Both fields are filled and the button fired in one FX task, so the handler sees both
        // values.
        fx(() -> {
            emailLogin.setText(mail);
            passwordLogin.setText(senha);
            loginButton.fire();
            return null;
        });
    }

    private void scan(String codigo) throws Exception {
        TextField textCodigo = node("textCodigo");
        fx(() -> {
            textCodigo.setText(codigo);
            // Firing an ActionEvent at the field triggers its onAction handler, as pressing Enter
            // would.
            textCodigo.fireEvent(new ActionEvent());
            return null;
        });
    }

    private int consumos() throws Exception {
        // Counts every consumo row for Ana across all tests, so callers compare against a count
        // taken beforehand.
        try (PreparedStatement ps = db.prepareStatement("SELECT COUNT(*) FROM consumo WHERE registro_id = ?")) {
            ps.setInt(1, registroId);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    @BeforeEach
    void start() throws Exception {
        main = new Main();
        fx(() -> {
            main.start(new Stage());
            return null;
        });
    }

    @Test
    void startShowsTheUndecoratedLoginWindow() throws Exception {
        Stage stage = main.getPrimaryStage();
        assertTrue(fx(stage::isShowing));
        assertEquals("SalaVIP", stage.getTitle());
        assertEquals(StageStyle.UNDECORATED, stage.getStyle());
        assertNotNull(node("emailLogin"));
    }

    @Test
    void loginChecksBothFieldsAndTheDatabase() throws Exception {
        // An empty password is refused before any lookup; a password that differs only in case is
        // refused as incorrect, and the login screen stays up.
        login(email, "");
        assertEquals("Faltou preencher!", text("errorMessage"));
        login(email, "segredo1");
        assertEquals("Dados incorretos!", text("errorMessage"));
        assertNotNull(node("emailLogin"));

        login(email, "Segredo1");
        assertEquals("Ana " + tag, text("nomePessoa"));
        // The date label must read as two digits, two digits and a four-digit year, followed by
        // hours and minutes.
        assertTrue(text("dataNow").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
    }

    @Test
    void scanAddsOrRaisesProductsAndRecordsEachScan() throws Exception {
        login(email, "Segredo1");
        int antes = consumos();

        // Three scans of A at 2.60 give one row with quantity 3 and total 7.80. One scan of B at
        // 4.00 adds a second row, so the list total is 7.80 + 4.00 = 11.80. The item count is 4,
        // one per scan, and four consumo rows are written.
        scan("A" + tag);
        scan("A" + tag);
        scan("A" + tag);
        scan("B" + tag);
        TableView<Produto> table = node("produtoTable");
        assertEquals(2, fx(() -> table.getItems().size()));
        Produto a = fx(() -> table.getItems().get(0));
        assertEquals("Refrigerante", a.getNomeDoProduto());
        assertEquals("3", a.getQtd());
        assertEquals("7.80", a.getValor_total());
        assertEquals("Chocolate", text("nomeProduto"));
        ImageView imageProduto = node("imageProduto");
        assertFalse(fx(() -> imageProduto.getImage().isError()));
        assertEquals("11.80", text("totalLista"));
        assertEquals("4", text("qtdProdutos"));
        assertEquals(antes + 4, consumos());

        // An unknown code clears the field, and an empty code does nothing; neither adds a row,
        // changes the count or writes a consumo row.
        scan("nenhum" + tag);
        TextField textCodigo = node("textCodigo");
        assertEquals("", fx(textCodigo::getText));
        scan("");
        assertEquals(2, fx(() -> table.getItems().size()));
        assertEquals("4", text("qtdProdutos"));
        assertEquals(antes + 4, consumos());
    }

    @Test
    void scanTheDatabaseRejectsLeavesTheListAndSaysSo() throws Exception {
        String bia = "bia" + tag + "@salavip";
        int id = insert("INSERT INTO registro (nome, email, senha) VALUES (?, ?, ?)", "Bia " + tag, bia, "Segredo2");
        login(bia, "Segredo2");
        // Removed while logged in: the consumo insert now fails on its foreign key.
        try (PreparedStatement ps = db.prepareStatement("DELETE FROM registro WHERE id = ?")) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }
        // The consumo insert fails on the deleted user, so nothing is added to the list and the
        // product label shows the database error.
        scan("A" + tag);
        assertTrue(main.getProdutoData().isEmpty());
        assertEquals("Erro no banco de dados!", text("nomeProduto"));
    }

    @Test
    void encerrarClearsTheListAndReturnsToLogin() throws Exception {
        login(email, "Segredo1");
        scan("A" + tag);
        Button btEncerrar = node("btEncerrar");
        fx(() -> {
            btEncerrar.fire();
            return null;
        });
        // Ending the session brings back the login screen and empties the product list.
        assertNotNull(node("loginButton"));
        assertTrue(main.getProdutoData().isEmpty());

        // After logging in again, the table starts empty and the total reads 0.00.
        login(email, "Segredo1");
        TableView<Produto> table = node("produtoTable");
        assertTrue(fx(() -> table.getItems().isEmpty()));
        assertEquals("0.00", text("totalLista"));
    }
}
