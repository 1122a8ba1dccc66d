-- the database and user that src/main/resources/config/system.properties names
CREATE DATABASE IF NOT EXISTS garvalio_framework DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'garvalio'@'127.0.0.1' IDENTIFIED BY 'garvalio';
GRANT ALL ON garvalio_framework.* TO 'garvalio'@'127.0.0.1';
