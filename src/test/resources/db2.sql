CREATE TABLE IF NOT EXISTS item (id INT PRIMARY KEY, name VARCHAR(50));
MERGE INTO item KEY (id) VALUES (1, 'db2-red'), (2, 'db2-green');
