CREATE TABLE IF NOT EXISTS item (id INT PRIMARY KEY, name VARCHAR(50));
MERGE INTO item KEY (id) VALUES (1, 'db1-apple'), (2, 'db1-banana'), (3, 'db1-cherry');
