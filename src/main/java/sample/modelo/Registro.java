package sample.modelo;

/**
 * The person logged in at the register; consumption rows are recorded under its id.
 */
public class Registro {

    /**
     * Fixed at login; this is the id that consumo rows reference.
     */
    private final int id;
    private final String nome;

    public Registro(int id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
