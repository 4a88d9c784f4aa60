#!/usr/bin/env bash
# Installs Debian's MariaDB server where it is missing, starts it on localhost:3306 and creates the
# database and user that the tests and the example host use (garraro / garraro / garraro).
set -e
SUDO=""
[ "$(id -u)" = 0 ] || SUDO=sudo
if ! command -v mariadbd >/dev/null 2>&1; then
  $SUDO apt-get update
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y mariadb-server
fi
if ! $SUDO mariadb-admin ping >/dev/null 2>&1; then
  $SUDO mkdir -p /run/mysqld
  $SUDO chown mysql:mysql /run/mysqld
  $SUDO sh -c 'nohup mysqld_safe --bind-address=127.0.0.1 >/dev/null 2>&1 &'
  for i in $(seq 1 60); do
    $SUDO mariadb-admin ping >/dev/null 2>&1 && break
    sleep 1
  done
fi
$SUDO mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS garraro DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'garraro'@'localhost' IDENTIFIED BY 'garraro';
CREATE USER IF NOT EXISTS 'garraro'@'127.0.0.1' IDENTIFIED BY 'garraro';
GRANT ALL ON garraro.* TO 'garraro'@'localhost';
GRANT ALL ON garraro.* TO 'garraro'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
echo "MariaDB is up: database garraro, user garraro on localhost:3306"
