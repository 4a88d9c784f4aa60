CREATE TABLE IF NOT EXISTS book (
    id VARCHAR(32) PRIMARY KEY,
    title VARCHAR(128) NOT NULL,
    author VARCHAR(64),
    created_at DATETIME
);
