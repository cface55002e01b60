/*
 * Runs the sales screen: a code typed into the text field is looked up through Main's database
 * object, each hit is recorded against the logged-in registro, and the product is merged into the
 * list that Main holds and the table shows. Footer labels are refreshed from that list after each
 * hit. Main calls setMainApp, then setRegistro, and a scan needs both, since it uses the list and
 * the registro id. handleEncerrar empties the shared list and returns the stage to the login
 * screen.
 */
package sample;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import sample.modelo.Produto;
import sample.modelo.Registro;

public class Controller implements Initializable {
    @FXML
    private TableView<Produto> produtoTable;
    @FXML
    private TableColumn<Produto, String> nomeColumn;
    @FXML
    private TableColumn<Produto, String> valorColumn;
    @FXML
    private TableColumn<Produto, String> qtdColumn;
    @FXML
    private TableColumn<Produto, String> totalColumn;
    @FXML
    private Label totalLista, qtdProdutos;
    @FXML
    private ImageView imageProduto;
    @FXML
    private Label nomeProduto;
    @FXML
    private TextField textCodigo;

    @FXML
    private Label nomePessoa;
    @FXML
    private Label dataNow;

    @FXML
    private Button btEncerrar;

    private Main mainApp;
    private Registro registro;
    /**
     * Keyed by image path and never evicted. Main loads a new controller on each login, so the
     * cache lasts one session.
     */
    private HashMap<String, Image> imageCache = new HashMap<>();

    @FXML
    private void handleButtonAction(ActionEvent event) throws SQLException {
        // An empty field does nothing, and the field is not cleared.
        if (!textCodigo.getText().isEmpty()) {
            try {
                // A null result skips all updates, but the field is still cleared below.
                Produto novo = mainApp.getBanco().findProdutoByCodigo(textCodigo.getText());
                if (novo != null) {
                    // One consumption row is inserted per scan, even when the scan only raises an
                    // existing row's quantity; it comes first, so a rejected insert leaves the list
                    // as it was.
                    mainApp.getBanco().insereConsumo(registro.getId(),novo.getId(),novo.getValor_unit_compra(),novo.getValor_unit_venda());
                    // The lookup matches on codigo alone, because Produto.equals compares only
                    // that field. A freshly fetched object therefore finds the row already listed,
                    // and that existing row is updated, not the new object.
                    int index = mainApp.getProdutoData().indexOf(novo);
                    if (index >= 0) {
                        Produto p = mainApp.getProdutoData().get(index);
                        // Quantity is kept as a string, so it is parsed, incremented and written
                        // back.
                        int numQtdInc = Integer.parseInt(p.getQtd())+1;
                        // The row total is recomputed as unit price times the new quantity, e.g.
                        // 2.50 with qtd 3 gives 7.50, rather than being added to.
                        BigDecimal novoTotal = new BigDecimal(p.getValor_unit_venda()).multiply(new BigDecimal(numQtdInc));
                        p.setQtd("" + (numQtdInc));
                        p.setValor_total(""+novoTotal);
                    }else
                        mainApp.getProdutoData().add(novo);
                    // Queued to run on the FX thread after this handler returns.
                    Platform.runLater(() -> {
                        imageProduto.setImage(getImageCache(novo.getArquivo_url()));
                    });

                    nomeProduto.setText(novo.getNomeDoProduto());
                    atualizarTotal();
                }
                // Reached whether or not the code matched. A SQLException skips it, leaving the
                // code in the field.
                textCodigo.setText("");
            } catch (SQLException e) {
                e.printStackTrace();
                nomeProduto.setText("Erro no banco de dados!");
            }

        }
    }

    /**
     * Sums every row's total and quantity into the two footer labels; an empty list shows 0.00 and
     * 0.
     */
    private void atualizarTotal() {
        // Starting at scale 2 makes an empty list show "0.00". BigDecimal.add keeps the larger
        // scale, so 0.00 plus 2.5 gives 2.50.
        BigDecimal sum = new BigDecimal("0.00");
        int qtd = 0;
        Iterator<Produto> produtoI = mainApp.getProdutoData().iterator();
        while (produtoI.hasNext()) {
            Produto p = produtoI.next();
            sum = sum.add(new BigDecimal(p.getValor_total()));
            qtd += Integer.parseInt(p.getQtd());
        }

        totalLista.setText(""+sum);
        qtdProdutos.setText(""+qtd);
    }

    /**
     * Initializes the controller class. This method is automatically called
     * after the fxml file has been loaded.
     */
    @FXML
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        nomeColumn.setCellValueFactory(cellData -> cellData.getValue().nomeDoProdutoProperty());
        valorColumn.setCellValueFactory(cellData -> cellData.getValue().valor_unit_vendaProperty());
        qtdColumn.setCellValueFactory(cellData -> cellData.getValue().qtdProperty());
        totalColumn.setCellValueFactory(cellData -> cellData.getValue().valor_totalProperty());

    }

    public void setMainApp(Main mainApp) {
        this.mainApp = mainApp;
        // The table shares Main's list, so adds and clears elsewhere appear at once. Quantity and
        // total edits appear through the column property bindings.
        produtoTable.setItems(mainApp.getProdutoData());
        atualizarTotal();
    }

    public void setRegistro(Registro registro) {
        this.registro = registro;
        nomePessoa.setText(registro.getNome());
        // Stamped once, when the session starts, and not refreshed afterwards.
        dataNow.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(Calendar.getInstance().getTime()));
    }

    /**
     * The first request for a path builds the Image. Later requests return that same instance.
     */
    public Image getImageCache(String path){
        Image image = imageCache.get(path);
        if(image==null){
            image = new Image(path);
            imageCache.put(path,image);
        }
        return image;
    }

    @FXML
    private void handleEncerrar(ActionEvent event) throws IOException {
        // Cleared before switching scenes so the next login starts with an empty table.
        // Consumption rows already inserted are left as they are.
        mainApp.getProdutoData().clear();
        mainApp.initLoginLayout();
    }

}
