package com.garvalio.framework.persistent.dialect;

import java.sql.Types;

import org.hibernate.dialect.MySQL57InnoDBDialect;

/**
 * MySQL and MariaDB, with InnoDB tables. A varchar holds at most 16383 utf8mb4 characters, so a
 * longer string column (such as a memo of length 65535) is made longtext instead of a column the
 * database refuses.
 */
public class MySQLExtDialect extends MySQL57InnoDBDialect {

	public MySQLExtDialect() {
		registerColumnType(Types.VARCHAR, 65535, "longtext");
		registerColumnType(Types.VARCHAR, 16383, "varchar($l)");
	}
}
