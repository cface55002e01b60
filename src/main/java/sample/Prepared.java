package sample;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import sample.modelo.Produto;
import sample.modelo.Registro;

/**
 * Database access object: one connection, opened with the settings in banco.properties, and a
 * prepared statement for each query the screens make.
 */
public class Prepared {

    private final Connection conexao;

    public Prepared() throws IOException, SQLException {
        Properties config = new Properties();
        // The file is looked up beside this class in package sample. If it is missing, in is null
        // and Properties.load throws NullPointerException.
        try (InputStream in = Prepared.class.getResourceAsStream("banco.properties")) {
            config.load(in);
        }
        // Keys absent from the file come back as null and are passed to the driver that way. The
        // one connection is shared by every query below.
        conexao = DriverManager.getConnection(config.getProperty("url"),
                config.getProperty("usuario"), config.getProperty("senha"));
    }

    /**
     * The registro whose e-mail and password both match, or null when none does.
     */
    public Registro login(String email, String senha) throws SQLException {
        // Both values are bound as parameters, so their text is never read as SQL. The password is
        // compared as stored.
        try (PreparedStatement ps = conexao.prepareStatement(
                "SELECT id, nome FROM registro WHERE email = ? AND senha = ?")) {
            ps.setString(1, email);
            ps.setString(2, senha);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first matching row is used; any further rows with the same e-mail and
                // password are ignored.
                return rs.next() ? new Registro(rs.getInt("id"), rs.getString("nome")) : null;
            }
        }
    }

    /**
     * The product with this code, with its prices as decimal strings, or null when none has it.
     */
    public Produto findProdutoByCodigo(String codigo) throws SQLException {
        try (PreparedStatement ps = conexao.prepareStatement(
                "SELECT id, codigo, nome, arquivo_url, valor_venda, valor_compra FROM produto WHERE codigo = ?")) {
            ps.setString(1, codigo);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                // Prices are read as strings, so the digits the database holds reach the screen
                // unrounded.
                return new Produto(rs.getInt("id"), rs.getString("codigo"), rs.getString("nome"),
                        rs.getString("arquivo_url"), rs.getString("valor_venda"), rs.getString("valor_compra"));
            }
        }
    }

    /**
     * Each call adds one row. It throws SQLException when the database rejects it, for example
     * when registroId no longer exists.
     */
    public void insereConsumo(int registroId, int produtoId, String valorCompra, String valorVenda) throws SQLException {
        try (PreparedStatement ps = conexao.prepareStatement(
                "INSERT INTO consumo (registro_id, produto_id, valor_unit_compra, valor_unit_venda) VALUES (?, ?, ?, ?)")) {
            ps.setInt(1, registroId);
            ps.setInt(2, produtoId);
            ps.setString(3, valorCompra);
            ps.setString(4, valorVenda);
            ps.executeUpdate();
        }
    }
}
