-- the database and user that src/main/resources/config/system.properties names
CREATE DATABASE IF NOT EXISTS garvalio_framework DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'garvalio'@'localhost' IDENTIFIED BY 'garvalio';
GRANT ALL ON garvalio_framework.* TO 'garvalio'@'localhost';
