-- SalaVIP schema: people who log in, products by code, and one consumo row per scan.
CREATE TABLE IF NOT EXISTS registro (
    id INT AUTO_INCREMENT PRIMARY KEY,
    nome VARCHAR(100) NOT NULL,
    email VARCHAR(100) NOT NULL UNIQUE,
    senha VARCHAR(100) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin NOT NULL
);

CREATE TABLE IF NOT EXISTS produto (
    id INT AUTO_INCREMENT PRIMARY KEY,
    codigo VARCHAR(50) NOT NULL UNIQUE,
    nome VARCHAR(100) NOT NULL,
    arquivo_url VARCHAR(255) NOT NULL,
    valor_venda DECIMAL(10,2) NOT NULL,
    valor_compra DECIMAL(10,2) NOT NULL
);

CREATE TABLE IF NOT EXISTS consumo (
    id INT AUTO_INCREMENT PRIMARY KEY,
    registro_id INT NOT NULL,
    produto_id INT NOT NULL,
    valor_unit_compra DECIMAL(10,2) NOT NULL,
    valor_unit_venda DECIMAL(10,2) NOT NULL,
    data DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    FOREIGN KEY (registro_id) REFERENCES registro (id),
    FOREIGN KEY (produto_id) REFERENCES produto (id)
);
