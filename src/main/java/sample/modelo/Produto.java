/*
 * Models one row of the sales table. Each shown value is a JavaFX string property, so the bound
 * columns update when a setter runs. Prices, quantity and total are kept as decimal strings, which
 * the controller parses with BigDecimal and Integer. Two products are equal when their codigo
 * values match, whatever their other fields.
 */
package sample.modelo;

import java.math.BigDecimal;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Produto {

    private int id;
    private final StringProperty codigo;
    private final StringProperty nomeDoProduto;
    /**
     * Quantity is kept as text and parsed by the controller.
     */
    private final StringProperty qtd;
    private final SimpleStringProperty valor_unit_compra;
    private final StringProperty valor_unit_venda;
    private final StringProperty valor_total;
    /**
     * Fixed at construction and has no setter.
     */
    private final String arquivo_url;


    public Produto() {
        this(0, null,null, null, null, null);
    }

    /**
     * Argument order: id, codigo, name, image path, sale price, purchase price.
     */
    public Produto(int id, String codigo, String nomeDoProduto, String arquivo_url, String valor_venda, String valor_compra) {
        this.id = id;
        this.codigo = new SimpleStringProperty(codigo);
        this.nomeDoProduto = new SimpleStringProperty(nomeDoProduto);
        this.arquivo_url = arquivo_url;
        // Each new instance counts as one unit, matching a single scan.
        this.qtd = new SimpleStringProperty("1");
        this.valor_unit_venda = new SimpleStringProperty(valor_venda);
        this.valor_unit_compra = new SimpleStringProperty(valor_compra);
        // The sale price must parse as a decimal number; the no-argument constructor passes null
        // here and throws.
        this.valor_total = new SimpleStringProperty(""+(new BigDecimal(valor_unit_venda.getValue())));

    }

    /**
     * Only codigo is compared; id, name, prices and quantity are ignored. Two products that both
     * have a null codigo are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Produto produto = (Produto) o;
        // Null-safe in both directions.
        if (codigo.getValue() != null ? !codigo.getValue().equals(produto.codigo.getValue()) : produto.codigo.getValue() != null) {
            return false;
        }

        return true;
    }

    /**
     * Agrees with equals, since both use codigo alone.
     */
    @Override
    public int hashCode() {
        return codigo.getValue() != null ? codigo.getValue().hashCode() : 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCodigo() {
        return codigo.get();
    }

    public StringProperty codigoProperty() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo.set(codigo);
    }

    public String getNomeDoProduto() {
        return nomeDoProduto.get();
    }

    public StringProperty nomeDoProdutoProperty() {
        return nomeDoProduto;
    }

    public void setNomeDoProduto(String nomeDoProduto) {
        this.nomeDoProduto.set(nomeDoProduto);
    }

    public String getQtd() {
        return qtd.get();
    }

    public StringProperty qtdProperty() {
        return qtd;
    }

    public void setQtd(String qtd) {
        this.qtd.set(qtd);
    }

    public String getValor_unit_venda() {
        return valor_unit_venda.get();
    }

    /**
     * Returned for table bindings; set values appear in the column.
     */
    public StringProperty valor_unit_vendaProperty() {
        return valor_unit_venda;
    }

    public void setValor_unit_venda(String valor_unit_venda) {
        this.valor_unit_venda.set(valor_unit_venda);
    }

    public String getValor_unit_compra() {
        return valor_unit_compra.get();
    }

    public StringProperty valor_unit_compraProperty() {
        return valor_unit_compra;
    }

    public void setValor_unit_compra(String valor_unit_compra) {
        this.valor_unit_compra.set(valor_unit_compra);
    }

    public String getValor_total() {
        return valor_total.get();
    }

    public StringProperty valor_totalProperty() {
        return valor_total;
    }

    /**
     * The total is never recomputed here when quantity or price changes; the caller must set it.
     */
    public void setValor_total(String valor_total) {
        this.valor_total.set(valor_total);
    }

    public String getArquivo_url() {
        return arquivo_url;
    }
}
